/*
 * onCreate decides whether this screen is needed at all; onSetup builds the views and the Google
 * and Facebook hooks, onSizeChanged lays them out, and onUiRefresh fills every label from string
 * resources. Each way in ends in login(url), which posts the request, stores the returned user in
 * ApiClient.userInfo, saves it with IS_LOGIN_KEY, and calls goHome. Country, password reset,
 * language and Google sign-in come back through onActivityResult, which refreshes the labels
 * afterwards.
 */
package com.sys.lummic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.sys.lummic.R;
import com.sys.lummic.lxView.InputType;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.other.ActHtml;
import com.sys.lummic.setting.ActSetPwd;

import java.util.Arrays;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

/**
 * Login screen. On the first run it hands over to ActLanguage; a saved login goes straight to ActHome.
 * Otherwise: email/password login or registration (with a country), Google (user type 1) or Facebook
 * (user type 2) sign-in, or going on without an account (user id -1).
 */
public class ActLogin extends ActBasic implements View.OnClickListener {
    public static final String TAG = "ActLogin";
    /**
     * Set only after a successful login; onCreate needs it and a readable saved login before it
     * skips this screen.
     */
    public static final String IS_LOGIN_KEY = "IsLoginKey1";
    /**
     * Request codes that tell apart the four results handled in onActivityResult.
     */
    public static final int REQUEST_COUNTRY = 2000;
    public static final int REQUEST_PWD = 2001;
    public static final int REQUEST_LANGUAGE = 2002;
    public static final int REQUEST_GOOGLE = 2003;

    public ViewGroup root = null;
    public TextView titleTxt, countryBtn, loginBtn, registerBtn, forgotTxt, guestTxt, googleBtn, facebookBtn, languageTxt, privacyTxt, termsTxt;
    public lxInputView emailInput = null;
    public lxInputView pwdInput = null;
    /**
     * Stays null until ActCountry returns a readable country; registration is refused while it is
     * null.
     */
    public ActCountry.Country country = null;
    public GoogleSignInClient googleClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language check comes first, so a first run goes to ActLanguage even if a login is
        // saved, and finish keeps Back from returning here.
        if (!(Boolean) PrefsUtil.get(this, ActLanguage.KEY_LANGUAGE_SET, false)) {
            AppUtils.startActivityClearTop(this, ActLanguage.class, null);
            finish();
        } else if ((Boolean) PrefsUtil.get(this, IS_LOGIN_KEY, false) && ApiClient.loadLoginInfo(this)) {
            goHome();
        }
    }

    @Override
    public void onSetup() {
        root = getMainView(0);
        if (root == null) return;
        root.setVisibility(View.VISIBLE);
        root.setBackgroundColor(0xFFF2F2F2);
        titleTxt = ViewFactory.createText(this, root, null, 0xFF626262, 0, null);
        emailInput = ViewFactory.createInputView(this, root, InputType.EMAIL, null, null);
        pwdInput = ViewFactory.createInputView(this, root, InputType.PASW, null, null);
        countryBtn = ViewFactory.createText(this, root, null, 0xFF626262, 0xFF00AEC7, -1, this);
        loginBtn = ViewFactory.createText(this, root, null, 0xFFFFFFFF, 0xFFB0E8F0, 0, this);
        registerBtn = ViewFactory.createText(this, root, null, 0xFF00AEC7, 0xFF626262, 0, this);
        forgotTxt = ViewFactory.createText(this, root, null, 0xFF00AEC7, 0xFF626262, 1, this);
        googleBtn = ViewFactory.createText(this, root, null, 0xFF626262, 0xFF00AEC7, 0, this);
        facebookBtn = ViewFactory.createText(this, root, null, 0xFF626262, 0xFF00AEC7, 0, this);
        guestTxt = ViewFactory.createText(this, root, null, 0xFF00AEC7, 0xFF626262, 0, this);
        languageTxt = ViewFactory.createText(this, root, null, 0xFF00AEC7, 0xFF626262, -1, this);
        privacyTxt = ViewFactory.createText(this, root, null, 0xFF00AEC7, 0xFF626262, -1, this);
        termsTxt = ViewFactory.createText(this, root, null, 0xFF00AEC7, 0xFF626262, 1, this);
        privacyTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);   // the outer edges, in a right-to-left language too
        termsTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        loginBtn.setBackgroundColor(0xFF00AEC7);
        googleBtn.setBackgroundColor(0xFFFFFFFF);
        facebookBtn.setBackgroundColor(0xFFFFFFFF);

        // Email is requested so the account read in onActivityResult can pass it to the
        // third-party login.
        googleClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build());
        LoginManager.getInstance().registerCallback(new LoginManager.Callback() {
            @Override
            public void onSuccess(String userId, String name) {
                // Facebook success becomes a third-party login with user type 2 and no email,
                // using the id and name from the callback.
                login(ApiClient.buildThirdLoginUrl(2, userId, null, name));
            }
        });
    }

    @Override
    public void onSizeChanged(float width, float height) {
        // Row height comes from the longer side and padding from the shorter: at 1080 x 2400, rowH
        // is 144, pad 86.4 and the row width 907.2; the title sits at y 216, the nine rows start
        // at 432 and step 180, so guestTxt spans 1872 to 2016, above languageTxt at 2040 and the
        // links at 2220.
        float rowH = Math.max(width, height) * 0.06f;
        float pad = Math.min(width, height) * 0.08f;
        float w = width - pad * 2;
        float y = rowH * 1.5f;
        ViewFactory.placeView(0, y, width, rowH, titleTxt);
        y += rowH * 1.5f;
        for (View v : new View[]{emailInput, pwdInput, countryBtn, loginBtn, registerBtn, forgotTxt, googleBtn, facebookBtn, guestTxt}) {
            ViewFactory.placeView(pad, y, w, rowH, v);
            y += rowH * 1.25f;
        }
        ViewFactory.placeView(pad, height - rowH * 2.5f, w, rowH, languageTxt);
        ViewFactory.placeView(pad, height - rowH * 1.25f, w / 2, rowH, privacyTxt);
        ViewFactory.placeView(pad + w / 2, height - rowH * 1.25f, w / 2, rowH, termsTxt);
        // The title uses half the row height, the other labels 38%; the two input views are not in
        // this array.
        for (TextView t : new TextView[]{titleTxt, countryBtn, loginBtn, registerBtn, forgotTxt, googleBtn, facebookBtn, guestTxt, languageTxt}) {
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * (t == titleTxt ? 0.5f : 0.38f));
        }
        // The two links share a row: each shrinks to fit its half on one line, in every language.
        for (TextView t : new TextView[]{privacyTxt, termsTxt}) {
            t.setMaxLines(1);
            // Text sizes from 1 px up to 38% of the row in 1 px steps; Math.max keeps the maximum
            // above the minimum, which the autosize setup requires, e.g. rowH 144 gives a 54 px
            // maximum.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(t, 1, Math.max(2, (int) (rowH * 0.38f)), 1, TypedValue.COMPLEX_UNIT_PX);
        }
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
        // The views are null until onSetup has run and found a main view, so a refresh before that
        // does nothing.
        if (titleTxt == null) return;
        titleTxt.setText(getString(R.string.login_title));
        emailInput.setHint(getString(R.string.actsetinfo_email));
        pwdInput.setHint(getString(R.string.ipthint_paswd));
        // Shows the picked country's name, as ActCountry named it when it was picked.
        countryBtn.setText(country == null ? getString(R.string.register_selCountry) : country.getName());
        loginBtn.setText(getString(R.string.login_btn));
        registerBtn.setText(getString(R.string.login_register));
        forgotTxt.setText(getString(R.string.login_forgot));
        googleBtn.setText(getString(R.string.login_google));
        facebookBtn.setText(getString(R.string.login_facebook));
        guestTxt.setText(getString(R.string.login_guest));
        languageTxt.setText(getString(R.string.ActLanguage_title));
        privacyTxt.setText(getString(R.string.ActPtf_privacy));
        termsTxt.setText(getString(R.string.ActPtf_condit));
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(this);
        // Email is trimmed but the password is not, so spaces in a password are sent as typed;
        // both are read for every tap because forgotTxt passes the email on.
        String email = emailInput.getText().trim();
        String pwd = pwdInput.getText();
        // Checks run in order: email, password, then, for registration only, a country; each
        // failure shows one toast and sends nothing.
        if (v == loginBtn || v == registerBtn) {
            if (TextUtils.isEmpty(email)) {
                AppUtils.showToast(this, getString(R.string.iptEmailEmptyTip));
            } else if (TextUtils.isEmpty(pwd)) {
                AppUtils.showToast(this, getString(R.string.iptPwdIsEmpty));
            } else if (v == loginBtn) {
                login(ApiClient.buildLoginUrl(email, pwd));
            } else if (country == null) {
                AppUtils.showToast(this, getString(R.string.feedbk_NationalityEmptyTip));
            } else {
                login(ApiClient.buildRegisterUrl(email, pwd, country.getCode()));
            }
        } else if (v == countryBtn) {
            AppUtils.startActivityForResultClearTop(this, ActCountry.class, null, REQUEST_COUNTRY);
        } else if (v == forgotTxt) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ActSetPwd.SET_PWD_TYPE_KEY, true);
            // Passes whatever is typed, even an empty string, to ActSetPwd.
            bundle.putString(ActSetPwd.EMAIL_KEY, email);
            AppUtils.startActivityForResult(this, ActSetPwd.class, bundle, REQUEST_PWD);
        } else if (v == googleBtn) {
            startActivityForResult(googleClient.getSignInIntent(), REQUEST_GOOGLE);
        } else if (v == facebookBtn) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else if (v == guestTxt) {
            // An empty user object gives user id -1; IS_LOGIN_KEY is not set, so the next start
            // shows this screen again.
            ApiClient.userInfo.parseJson("{}");
            goHome();
        } else if (v == languageTxt) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ActLanguage.EXTRA_IS_RETURN, true);
            AppUtils.startActivityForResult(this, ActLanguage.class, bundle, REQUEST_LANGUAGE);
        } else if (v == privacyTxt || v == termsTxt) {
            Bundle bundle = new Bundle();
            // Both links open ActHtml; the flag is true for the terms link and false for the
            // privacy link.
            bundle.putBoolean(ActHtml.KEY_IS_TERMS, v == termsTxt);
            AppUtils.startActivity(this, ActHtml.class, bundle);
        }
    }

    /** Sends a login (or registration) request; the user the server returns is kept and saved. */
    public void login(String url) {
        // The query of the built URL goes in the POST body, with a 5000 ms timeout; the callback
        // arrives on the request thread, so the toast and activity start are posted to the UI
        // thread.
        ApiClient.httpPostAsync(url, 5000, null, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(Object tag, final String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.ApiResponse rsp = new ApiClient.ApiResponse(body);
                        // parseJson is skipped when retCode is non-zero, and a failed parse leaves
                        // userInfo unchanged; an empty body from a failed request keeps retCode -1
                        // and a null message, so the rqFail string is shown.
                        if (rsp.retCode != 0 || ApiClient.userInfo.parseJson(rsp.data) != 0) {
                            AppUtils.showToast(ActLogin.this, rsp.getLocalizedMessage(ActLogin.this));
                            return;
                        }
                        // This saved JSON is what loadLoginInfo reads back in onCreate on the next
                        // start.
                        ApiClient.saveLoginInfo(ActLogin.this, ApiClient.userInfo.toJson());
                        PrefsUtil.put(ActLogin.this, IS_LOGIN_KEY, true);
                        goHome();
                    }
                });
            }
        });
    }

    public void goHome() {
        AppUtils.startActivityClearTop(this, ActHome.class, null);
        // Finishing removes this screen, so Back from ActHome does not return to the login form.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or data-less results change nothing, so a canceled Google or country pick
        // leaves the screen as it was.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_COUNTRY) {
            ActCountry.Country c = new ActCountry.Country();
            // Parsing into a fresh Country means an unreadable extra keeps the earlier choice
            // instead of clearing it.
            if (c.parseJson(data.getStringExtra(ActCountry.COUNTRY_KEY)) == 0) country = c;
        } else if (requestCode == REQUEST_PWD) {
            // The email and new password from ActSetPwd are filled in, ready for the login button.
            emailInput.setText(data.getStringExtra(ActSetPwd.EMAIL_KEY));
            pwdInput.setText(data.getStringExtra(ActSetPwd.PAWD_KEY));
        } else if (requestCode == REQUEST_GOOGLE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed Google sign-in is dropped without a message.
            if (task.isSuccessful()) {
                GoogleSignInAccount acc = task.getResult();
                login(ApiClient.buildThirdLoginUrl(1, acc.getId(), acc.getEmail(), acc.getDisplayName()));
            }
        }
        // Reloads every label, so a new country name or a new app language shows at once.
        onUiRefresh();
    }
}
