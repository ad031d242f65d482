/*
 * Runs ActSetPwd in its two modes against the local server built by AccountFixture. The boolean
 * SET_PWD_TYPE_KEY picks the mode: false changes the password of a user id using the old password,
 * true resets it for an email with a code the server sends. Server replies arrive off the main
 * thread, so results are awaited with waitForToast or waitUntil. Every change is then confirmed by
 * logging in with the new password. A countdown thread started by the code button is stopped in
 * tearDown.
 */
package com.sys.lummic.setting;

import static com.sys.lummic.activity.AccountFixture.waitForToast;
import static com.sys.lummic.activity.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiClient;

/** ActSetPwd against the server stand-in: change with the old password, reset with a mailed code. */
@RunWith(RobolectricTestRunner.class)
public class ActSetPwdTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;
    ActSetPwd a;

    @Before
    public void setUp() throws Exception {
        fx = new AccountFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // a is null when a test fails before building the screen; otherwise the countdown thread
        // is stopped so it does not run into the next test.
        if (a != null) a.stopCountdown();
        fx.server.stop();
    }

    // As the more tab opens it.
    ActSetPwd changeScreen(long uid) {
        // Change mode takes the user id, reset mode the email.
        Intent i = new Intent(fx.ctx, ActSetPwd.class).putExtra(ActSetPwd.SET_PWD_TYPE_KEY, false).putExtra(ActSetPwd.USER_ID_KEY, uid);
        return a = Robolectric.buildActivity(ActSetPwd.class, i).setup().get();
    }

    // As the login screen opens it for a forgotten password.
    ActSetPwd resetScreen() {
        Intent i = new Intent(fx.ctx, ActSetPwd.class).putExtra(ActSetPwd.SET_PWD_TYPE_KEY, true).putExtra(ActSetPwd.EMAIL_KEY, AccountFixture.EMAIL);
        return a = Robolectric.buildActivity(ActSetPwd.class, i).setup().get();
    }

    /**
     * The first field holds the old password in change mode and the email in reset mode.
     */
    void fill(String first, String pwd, String confirm) {
        a.accountInput.setText(first);
        a.newPwdInput.setText(pwd);
        a.confirmPwdInput.setText(confirm);
    }

    @Test
    public void changeRefusesWrongOldPasswordThenChanges() throws Exception {
        // fx.login() returns the user id that change mode needs.
        changeScreen(fx.login());
        fill("wrong", "newpass", "newpass");
        a.submitButton.performClick();
        // The refusal arrives asynchronously as a toast, and the screen stays open for another
        // try.
        waitForToast("Wrong password");
        assertFalse(a.isFinishing());

        fill(AccountFixture.PWD, "newpass", "newpass");
        a.submitButton.performClick();
        waitUntil(() -> a.isFinishing());
        // A fresh login with the new password returning 0 proves the server changed it.
        assertEquals(0, AccountFixture.call(ApiClient.buildLoginUrl(AccountFixture.EMAIL, "newpass")).retCode);
        // The password goes in the POST body, so the request line names only the path.
        assertTrue(fx.serverLog().contains("POST /appUser/updatePwdByOldPwd"));   // not in the address
    }

    @Test
    public void resetWithCodeFromServerLog() throws Exception {
        resetScreen();
        // Asks the server to send a code; the server writes it to its log, and the six digits are
        // read from there.
        a.codeText.performClick();
        waitForToast(a.getString(R.string.rqSuccess));
        Matcher m = Pattern.compile("reset code for " + AccountFixture.EMAIL + ": (\\d{6})").matcher(fx.serverLog());
        assertTrue(m.find());

        fill(AccountFixture.EMAIL, "newpass", "newpass");
        a.codeInput.setText(m.group(1));
        a.submitButton.performClick();
        waitUntil(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Reset mode finishes with RESULT_OK and passes the new password back under PAWD_KEY to
        // the screen that opened it.
        assertEquals("newpass", shadowOf(a).getResultIntent().getStringExtra(ActSetPwd.PAWD_KEY));
        assertEquals(0, AccountFixture.call(ApiClient.buildLoginUrl(AccountFixture.EMAIL, "newpass")).retCode);
    }

    @Test
    public void codeButtonWaitsSixtySeconds() throws Exception {
        resetScreen();
        // An invalid email is refused before any request, and no countdown starts.
        a.accountInput.setText("not-an-email");
        a.codeText.performClick();
        assertEquals(a.getString(R.string.EmailFormatError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(a.isCountdownRunning());

        a.accountInput.setText(AccountFixture.EMAIL);
        a.codeText.performClick();
        // While counting, the label shows the seconds left and the click listener is removed, so
        // no second code can be requested.
        assertEquals("60s", a.codeText.getText().toString());
        assertFalse(a.codeText.hasOnClickListeners());
        // Moving startTime back by the whole duration makes the thread see the time as used up,
        // ending the countdown without a 60 s wait.
        a.countdownThread.startTime = System.currentTimeMillis() - ActSetPwd.COUNTDOWN_DURATION;
        waitUntil(() -> !a.isCountdownRunning());
        // When it ends, the original label and the click listener come back.
        assertEquals(a.getString(R.string.checkCodeTxt), a.codeText.getText().toString());
        assertTrue(a.codeText.hasOnClickListeners());
    }

    @Test
    public void withoutLoginNothingIsSent() throws Exception {
        fx.logout();
        changeScreen(ApiClient.userInfo.getUserId());
        fill(AccountFixture.PWD, "newpass", "newpass");
        a.submitButton.performClick();
        assertEquals(a.getString(R.string.withoutLogin), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(fx.serverLog().contains("updatePwdByOldPwd"));
        // After logout the password is unchanged, so logging in with the new one still fails.
        assertNotEquals(0, AccountFixture.call(ApiClient.buildLoginUrl(AccountFixture.EMAIL, "newpass")).retCode);
    }
}
