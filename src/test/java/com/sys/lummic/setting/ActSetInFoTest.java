/*
 * Runs ActSetInFo under Robolectric with an AccountFixture that owns a local HTTP server and its
 * JSON store. The tests check both what the server stored and what stayed on the device. Each test
 * first chooses login or logout, then builds the activity, so the screen reads that state at
 * setup. enter() edits a row as a user does: tapping opens the screen's shared input window, the
 * text is set and confirm is pressed.
 */
package com.sys.lummic.setting;

import static com.sys.lummic.activity.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.lxView.lxRlTextBtn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.PlayerStore;

/** ActSetInFo against the server stand-in: the profile is checked, saved there and kept locally. */
@RunWith(RobolectricTestRunner.class)
public class ActSetInFoTest {
    /**
     * A fresh folder per test holds the fixture's server data and log, so no account state carries
     * over.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;
    /**
     * Assigned in each test only after login or logout, because the screen fills its rows from the
     * login state when it is set up.
     */
    ActSetInFo a;

    @Before
    public void setUp() throws Exception {
        fx = new AccountFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Stops the server started by the fixture so its port and threads do not outlive the test.
        fx.server.stop();
    }

    // Taps the row, types into the input window and confirms.
    void enter(lxRlTextBtn row, String text) {
        row.performClick();
        // Sets the text on the input view directly, bypassing the keyboard, before confirm
        // validates it.
        a.inputWindow.inputView.setText(text);
        a.inputWindow.confirmButton.performClick();
    }

    @Test
    public void editedProfileIsSavedOnServerAndInSavedLogin() throws Exception {
        fx.login();
        a = Robolectric.buildActivity(ActSetInFo.class).setup().get();
        // After login the email row is prefilled from the logged-in account.
        assertEquals(AccountFixture.EMAIL, a.emailRow.getValue());

        // An address with no domain suffix is refused with the format toast, the window stays open
        // for correction, and after cancel the row keeps the old value.
        enter(a.emailRow, "ann@example");
        assertEquals(a.getString(R.string.EmailFormatError), ShadowToast.getTextOfLatestToast());
        assertTrue(a.inputWindow.showing);
        a.inputWindow.cancelButton.performClick();
        assertEquals(AccountFixture.EMAIL, a.emailRow.getValue());

        enter(a.nameRow, "Annie");
        enter(a.ageRow, "31");
        a.sexRow.performClick();
        // The negative answer on the sex prompt is the choice the server later stores as 2.
        a.getPromptView().negativeButton.performClick();
        enter(a.telRow, "0123456");
        enter(a.emailRow, "annie@example.org");
        a.submitButton.performClick();
        // Submit is answered on another thread; the screen finishes only after the server replies,
        // so this polls instead of asserting at once.
        waitUntil(() -> a.isFinishing());

        JSONObject saved = fx.server.db.getJSONArray("users").getJSONObject(0);
        assertEquals("Annie", saved.getString("nickName"));
        // Age is sent as text in userdata1, not as a number.
        assertEquals("31", saved.getString("userdata1"));
        assertEquals(2, saved.getInt("sex"));
        assertEquals("0123456", saved.getString("linkPhone1"));
        assertEquals("annie@example.org", saved.getString("email1"));
        // Empties the in-memory user, so the values below must come from the saved login, not from
        // memory.
        ApiClient.userInfo.parseJson("{}");
        assertTrue(ApiClient.loadLoginInfo(a));
        assertEquals("Annie", ApiClient.userInfo.getNickName());
        // Player 0 carries the new nickname both in memory and after being rebuilt from the
        // reloaded user info.
        assertEquals("Annie", PlayerStore.getInstance().getPlyItemByType(0).nickname);
        PlayerStore.getInstance().loadPlyList(ApiClient.userInfo);
        assertEquals("Annie", PlayerStore.getInstance().getPlyItemByType(0).nickname);
    }

    @Test
    public void withoutLoginNothingIsSent() throws Exception {
        fx.logout();
        a = Robolectric.buildActivity(ActSetInFo.class).setup().get();
        enter(a.nameRow, "Annie");
        a.submitButton.performClick();
        assertEquals(a.getString(R.string.withoutLogin), ShadowToast.getTextOfLatestToast());
        // The server log shows no update call, so the check happens on the device before any
        // request.
        assertFalse(fx.serverLog().contains("updateAppUser"));
        assertFalse(a.isFinishing());
    }
}
