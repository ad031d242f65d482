/*
 * Tests the feedback screen against the server from AccountFixture, which is started on a new
 * temporary folder for each test and stopped after it. enter fills a row through the screen's
 * input window. pickCountry starts the country picker as its own activity, clicks the named
 * country, and delivers the picker's result to the feedback screen with receiveResult. The first
 * test fills every field, checks the empty-text tip and the 500-character cap, then reads the
 * stored record from the server's data. The second checks that, when logged out, the submit shows
 * the login tip and the server log has no feedback request.
 */
package com.sys.lummic.activity;

import static com.sys.lummic.activity.AccountFixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.sys.lummic.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** ActFeedbk with ActCountry against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActFeedbkTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;
    ActFeedbk a;

    @Before
    public void setUp() throws Exception {
        // A new fixture per test gives a fresh data file with one registered user.
        fx = new AccountFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and threads before the next test starts another.
        fx.server.stop();
    }

    // Taps the row, types into the input window and confirms.
    void enter(com.sys.lummic.lxView.lxRlTextBtn row, String text) {
        row.performClick();
        a.ipt.inputView.setText(text);
        a.ipt.confirmButton.performClick();
    }

    // Opens ActCountry from the nationality row, taps the country named name and hands its result back.
    void pickCountry(String name) {
        a.nativeItem.performClick();
        // The nationality row must start the picker for a result under REQUEST_COUNTRY, the same
        // code the result is delivered back under.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActFeedbk.REQUEST_COUNTRY, started.requestCode);
        ActCountry picker = Robolectric.buildActivity(ActCountry.class, started.intent).setup().get();
        ListView list = picker.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose text equals name is clicked; the loop goes on past a match.
            if (name.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void feedbackIsStoredByServer() throws Exception {
        long uid = fx.login();
        a = Robolectric.buildActivity(ActFeedbk.class).setup().get();
        enter(a.orderItem, "A-1001");
        pickCountry("Germany");
        assertEquals("Germany", a.nativeItem.getValue());
        enter(a.tellItem, "Pixel 7");

        a.submitTxt.performClick();
        // With only the rows filled and no feedback text, submitting shows the empty-text tip.
        assertEquals(a.getString(R.string.feedbk_feedbkEmptyTip), ShadowToast.getTextOfLatestToast());

        StringBuilder longText = new StringBuilder();
        // 60 × 10 gives 600 characters. The edit field keeps MAX_TEXT_LENGTH of them, 500, and the
        // counter reads "500/500".
        for (int i = 0; i < 60; i++) longText.append("0123456789");
        a.exprsEdt.setText(longText);
        assertEquals(ActFeedbk.MAX_TEXT_LENGTH, a.exprsEdt.getText().length());
        assertEquals("500/500", a.wordsNumTxt.getText().toString());
        a.submitTxt.performClick();
        // The submit is sent on a request thread; waitForToast pumps the main looper until the
        // success toast appears.
        waitForToast(a.getString(R.string.rqSuccess));

        JSONObject f = fx.server.db.getJSONArray("feedback").getJSONObject(0);
        assertEquals(uid, f.getLong("userId"));
        assertEquals("A-1001", f.getString("orderNo"));
        // Picking Germany in the list is stored as the country code DE.
        assertEquals("DE", f.getString("countryCode"));
        assertEquals("Pixel 7", f.getString("phone"));
        // The server holds exactly the first 500 characters that were typed.
        assertEquals(longText.substring(0, 500), f.getString("content"));
    }

    @Test
    public void withoutLoginNothingIsSent() throws Exception {
        fx.logout();
        a = Robolectric.buildActivity(ActFeedbk.class).setup().get();
        a.exprsEdt.setText("It does not light up.");
        a.submitTxt.performClick();
        assertEquals(a.getString(R.string.withoutLogin), ShadowToast.getTextOfLatestToast());
        // The server's log, not only the toast, shows that no feedback request arrived.
        assertFalse(fx.serverLog().contains("feedback"));
    }
}
