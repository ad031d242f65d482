/*
 * Runs the start-up and sign-in screens against the AccountFixture's server, reading which screen
 * each activity asks to start through Robolectric's shadows. Each test gets a new fixture in a
 * temporary folder and resets the shared ApiClient.userInfo, and the server is stopped after each
 * test. open() sets the preferences to language chosen and not logged in before building ActLogin,
 * so the login form shows instead of a redirect. Starts and toasts that follow a server call are
 * awaited by polling (waitUntil, waitForToast) rather than read straight after the click.
 */
package com.sys.lummic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sys.lummic.setting.ActSetPwd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import unnamed.ApiClient;
import unnamed.PrefsUtil;

/** The start-up path: splash, first run, login, registration, sign-in and going on without an account. */
@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new AccountFixture(tmp.getRoot());
        // ApiClient.userInfo is static, so it is parsed again from an empty object here so that
        // fields left by an earlier test do not carry over.
        ApiClient.userInfo.parseJson("{}");
    }

    @After
    public void tearDown() {
        // Stops the fixture's server after every test, whether it passed or failed.
        fx.server.stop();
    }

    ActLogin open() {
        // Without these two flags ActLogin goes on to the language screen, as the splash test
        // shows, or straight home, as a kept login does.
        PrefsUtil.put(fx.ctx, ActLanguage.KEY_LANGUAGE_SET, true);
        PrefsUtil.put(fx.ctx, ActLogin.IS_LOGIN_KEY, false);
        return Robolectric.buildActivity(ActLogin.class).setup().get();
    }

    /**
     * Pops the next started activity and returns its class name, or null when none was started;
     * because it pops, a second call sees the start after it.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Polls the head of the started-activity queue without removing it until it names class c,
     * then pops that start so later checks see only newer starts.
     */
    static void waitForStart(Activity a, Class<?> c) throws InterruptedException {
        AccountFixture.waitUntil(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && c.getName().equals(i.getComponent().getClassName());
        });
        shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void splashThenFirstRunGoesToTheLanguageScreen() throws Exception {
        ActStart splash = Robolectric.buildActivity(ActStart.class).setup().get();
        AccountFixture.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);   // the logo frames run on the wall clock
        assertEquals(ActLogin.class.getName(), next(splash));

        // Built without open(), so KEY_LANGUAGE_SET is unset: this first run sends the user on to
        // ActLanguage and ActLogin finishes itself.
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertEquals(ActLanguage.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerThenLogInAndTheLoginIsKept() throws Exception {
        ActLogin login = open();
        login.emailInput.setText("bob@example.com");
        login.pwdInput.setText("pw-bob");
        login.registerBtn.performClick();   // no country yet
        AccountFixture.waitForToast(login.getString(com.sys.lummic.R.string.feedbk_NationalityEmptyTip));
        // Feeds the country picker's reply in directly as JSON with a name and a code; the code is
        // what later appears in userInfo.
        login.onActivityResult(ActLogin.REQUEST_COUNTRY, Activity.RESULT_OK,
                new Intent().putExtra(ActCountry.COUNTRY_KEY, "{\"name\":\"France\",\"code\":\"FR\"}"));
        login.registerBtn.performClick();
        waitForStart(login, ActHome.class);
        assertEquals("FR", ApiClient.userInfo.getCountryCode());

        // wrong password: the server's message
        ActLogin again = Robolectric.buildActivity(ActLogin.class).setup().get();   // saved login: straight home
        assertEquals(ActHome.class.getName(), next(again));
        // open() sets IS_LOGIN_KEY back to false so the form shows again despite the login kept
        // above.
        ActLogin third = open();
        third.emailInput.setText("bob@example.com");
        third.pwdInput.setText("wrong");
        third.loginBtn.performClick();
        AccountFixture.waitForToast("Wrong account or password");
        third.pwdInput.setText("pw-bob");
        third.loginBtn.performClick();
        waitForStart(third, ActHome.class);
        // User type 0 for an email account, against 1 for Google and 2 for Facebook in the next
        // test.
        assertEquals(0, ApiClient.userInfo.getUserType());
        assertTrue(fx.serverLog().contains("POST /appUser/login"));   // the password goes in the body, not the address
    }

    @Test
    public void googleFacebookAndNoAccountReachHome() throws Exception {
        ActLogin login = open();
        login.googleBtn.performClick();
        // Takes the account-picker intent that the Google button started for a result, then pops
        // the same start from the plain queue so waitForStart does not stop at it.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        login.onActivityResult(ActLogin.REQUEST_GOOGLE, Activity.RESULT_OK, pick);   // the account picker answers
        waitForStart(login, ActHome.class);
        assertEquals(1, ApiClient.userInfo.getUserType());

        login = open();
        login.facebookBtn.performClick();
        waitForStart(login, ActHome.class);
        assertEquals(2, ApiClient.userInfo.getUserType());

        login = open();
        login.guestTxt.performClick();
        assertEquals(ActHome.class.getName(), next(login));
        // Going on without an account opens home at once with no server wait and leaves a negative
        // user id.
        assertTrue(ApiClient.userInfo.getUserId() < 0);
    }

    @Test
    public void forgotPasswordFillsTheFieldsWithTheNewPassword() {
        ActLogin login = open();
        login.emailInput.setText(AccountFixture.EMAIL);
        login.forgotTxt.performClick();
        Intent reset = shadowOf(login).getNextStartedActivityForResult().intent;
        // The reset screen is started with SET_PWD_TYPE_KEY true and with the email typed on the
        // login form.
        assertTrue(reset.getBooleanExtra(ActSetPwd.SET_PWD_TYPE_KEY, false));
        assertEquals(AccountFixture.EMAIL, reset.getStringExtra(ActSetPwd.EMAIL_KEY));
        login.onActivityResult(ActLogin.REQUEST_PWD, Activity.RESULT_OK,
                new Intent().putExtra(ActSetPwd.EMAIL_KEY, AccountFixture.EMAIL).putExtra(ActSetPwd.PAWD_KEY, "new-pw"));
        // No wait is needed here: the field is filled synchronously inside onActivityResult.
        assertEquals("new-pw", login.pwdInput.getText());
    }
}
