/*
 * Sets a user's password in one of two modes, chosen by an Intent extra: resetting it with an
 * emailed code, or changing it with the old password. onSetup reads the extras and builds the
 * views. onSizeChanged places them in proportion to the screen, and onClick sends taps to a code
 * request or to one of two submit methods. Each request shows a load view, sends an async HTTP
 * call through ApiClient and handles the reply on the UI thread. Requesting a code starts a
 * CountdownThread that keeps the code button disabled for 60 seconds; the countdownThread field,
 * locked on the activity's monitor, is shared by the two.
 */
package com.sys.lummic.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxLoadView;

import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.ViewFactory;

public class ActSetPwd extends ActBasic implements View.OnClickListener{
    public static final String TAG                      = "ActSetPwd";

    /**
     * Intent extra keys. SET_PWD_TYPE_KEY selects the mode, and EMAIL_KEY and PAWD_KEY also carry
     * the email and new password back to the caller after a successful reset.
     */
    public static final String EMAIL_KEY                = "eEmailKey";
    public static final String PAWD_KEY                 = "ePawdKey";
    public static final String USER_ID_KEY              = "eUserIdKey";
    public static final String SET_PWD_TYPE_KEY         = "eSetPwdType";

    /**
     * True selects code-based reset. It decides whether accountInput holds an email or the old
     * password, whether the code row is shown, how many rows the layout has and which submit
     * method runs.
     */
    public boolean isForGetPwd                          = false;
    public String userEmail                             = null;
    /**
     * Stays -1 when the extra is missing; changePwd refuses to send while it is negative.
     */
    public long userId                                  = -1;

    public ViewGroup rootView                           = null;
    public lxImg backButton                             = null;
    public TextView titleView                           = null;

    public FrameLayout inputLayout                      = null;
    /**
     * In reset mode this field holds the email, prefilled from userEmail; in change mode it holds
     * the old password.
     */
    public lxInputView accountInput                     = null;
    public lxInputView newPwdInput                      = null;
    public lxInputView confirmPwdInput                  = null;
    public lxInputView codeInput                        = null;

    public TextView codeText                            = null;
    public Button submitButton                          = null;

    /**
     * 60 seconds in milliseconds; each countdown tick compares elapsed wall-clock time against
     * this.
     */
    public static final long COUNTDOWN_DURATION         = 60*1000;
    /**
     * Non-null exactly while a countdown runs, which is what isCountdownRunning tests, so
     * stopCountdown must reset it to null.
     */
    public CountdownThread countdownThread              = null;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onSetup() {
        rootView = getMainView(0);
        rootView.setVisibility(View.VISIBLE);
        if(rootView == null) {
            return;
        }

        Intent intent = getIntent();
        // A missing mode extra defaults to false, which gives change-with-old-password mode;
        // userEmail may be null.
        isForGetPwd = intent.getBooleanExtra(SET_PWD_TYPE_KEY, false);
        userEmail = intent.getStringExtra(EMAIL_KEY);
        userId = intent.getLongExtra(USER_ID_KEY, -1);

        rootView.setBackgroundColor(0xFFF2F2F2);
        // Tapping empty background hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppUtils.hideSoftInput(ActSetPwd.this);
            }
        });
        titleView = ViewFactory.createTextView(this, rootView, isForGetPwd?getString(R.string.actpwdcode_title):getString(R.string.actpwdold_title),
            0xFF626262, 0, null);
        backButton= ViewFactory.createImageButton(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

        inputLayout = ViewFactory.createFrameLayout(this, rootView, Color.TRANSPARENT);
        // The first row's input type, prefill and hint all switch on the mode: an email field with
        // userEmail in reset mode, or an empty password field for the old password.
        accountInput = ViewFactory.createInputView(this, inputLayout, isForGetPwd? com.sys.lummic.lxView.InputType.EMAIL:com.sys.lummic.lxView.InputType.PASW, isForGetPwd?userEmail:null, isForGetPwd?getString(R.string.actpwdcode_account):getString(R.string.actpwdold_oldpwd));
        newPwdInput = ViewFactory.createInputView(this, inputLayout, com.sys.lummic.lxView.InputType.PASW, null, getString(R.string.actpwdold_newpwd));
        confirmPwdInput = ViewFactory.createInputView(this, inputLayout, com.sys.lummic.lxView.InputType.PASW, null, getString(R.string.actpwdold_coldpwd));
        codeInput = ViewFactory.createInputView(this, inputLayout, com.sys.lummic.lxView.InputType.PASWVIS, null, getString(R.string.checkCodeTxt));

        // Passing this as the click listener routes taps to onClick; setCodeButtonEnabled later
        // removes and restores this listener.
        codeText = ViewFactory.createTextView(this, inputLayout, getString(R.string.checkCodeTxt), Color.WHITE, 0, this);
        submitButton = ViewFactory.createButton(this, rootView, getString(R.string.actpwdold_submitbtn), Color.WHITE,this);

        accountInput.setIptBackgroundColor(Color.TRANSPARENT);
        accountInput.setTextColor(0xFF626262);
        accountInput.setHintColor(0x80AAAAAA);

        newPwdInput.setIptBackgroundColor(Color.TRANSPARENT);
        newPwdInput.setTextColor(0xFF626262);
        newPwdInput.setHintColor(0x80AAAAAA);

        confirmPwdInput.setIptBackgroundColor(Color.TRANSPARENT);
        confirmPwdInput.setTextColor(0xFF626262);
        confirmPwdInput.setHintColor(0x80AAAAAA);

        codeInput.setIptBackgroundColor(Color.TRANSPARENT);
        codeInput.setTextColor(0xFF626262);
        codeInput.setHintColor(0x80AAAAAA);

        // In change mode the code row is GONE, so only the first three rows are visible.
        codeInput.setVisibility(isForGetPwd?View.VISIBLE:View.GONE);
        codeText.setVisibility(isForGetPwd?View.VISIBLE:View.GONE);
        new StringBuilder().append("onInitView: mUerId:").append(userEmail);
    }

    /**
     * Every size is a fraction of w or h. For example, with w=600 and h=1000 this gives a 65 px
     * title bar, 60 px rows, a 540 px row width, a 50 px interval, a 324×50 submit button, 21 px
     * title text and 18 px body text.
     */
    @Override public void onSizeChanged(float w, float h) {
        final float ACT_HEIGHT                  = 0.065f * h;
        final float ITEM_HEIGHT                 = 0.06f * h;
        final float ACT_WEIGHT                  = 0.9f*w;
        final float ITE_INTERVAL                = h*0.05f;

        final float BUTTON_WEIGHT               = 0.6f*ACT_WEIGHT;
        final float BUTTON_HEIGHT               = ITE_INTERVAL;

        final float TEXT_OFFSET                 = 0.5f*ITE_INTERVAL;

        final float TITLE_FONT_SIZE             = 0.35f*ITEM_HEIGHT;
        final float FONT_SIZE                   = 0.3f*ITEM_HEIGHT;

        // The font sizes are set before measuring, because the measured width of codeText depends
        // on its text size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_FONT_SIZE);

        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);

        // Width of the code button, measured after its font size is set and clamped to the row
        float txtLen = Math.max(AppUtils.measureTextWidth(codeText), 0);
        txtLen = txtLen+TEXT_OFFSET;
        // Clamped to between 2*ITE_INTERVAL and ACT_WEIGHT-2*ITE_INTERVAL, so codeInput always
        // keeps some width. In the example above, a measured 70 plus an offset of 25 gives 95,
        // which is raised to 100; the upper limit would be 440.
        if (txtLen < ITE_INTERVAL*2) {
            txtLen = ITE_INTERVAL*2;
        } else if (txtLen > ACT_WEIGHT-ITE_INTERVAL*2) {
            txtLen = ACT_WEIGHT-ITE_INTERVAL*2;
        }

        // Four rows when the code row is shown, otherwise three; the height of inputLayout and the
        // submit button's position follow from this count.
        int totalItems = isForGetPwd?4:3;
        ViewFactory.placeView(0f, 0.f, w, ACT_HEIGHT, titleView);
        ViewFactory.placeView(0f, 0.f, ACT_HEIGHT, ACT_HEIGHT, backButton);

        // The input block starts 0.4 row heights below the title bar, and the submit button sits
        // one empty row below the last input. With 4 rows, 60 px rows and a 65 px bar, the block
        // is at y=89 with a height of 240, and the button is at y=65+300+24=389.
        ViewFactory.placeView(0f, ACT_HEIGHT+ITEM_HEIGHT*0.4f, w, ITEM_HEIGHT*totalItems, inputLayout);
        ViewFactory.placeView((w-BUTTON_WEIGHT)/2, ACT_HEIGHT+ITEM_HEIGHT*(totalItems+1)+ITEM_HEIGHT*0.4f, BUTTON_WEIGHT, BUTTON_HEIGHT, submitButton);

        // Row coordinates are relative to inputLayout; the x offset centres the 0.9*w row width.
        ViewFactory.placeView((w-ACT_WEIGHT)/2, 0        , ACT_WEIGHT, ITEM_HEIGHT, accountInput);
        ViewFactory.placeView((w-ACT_WEIGHT)/2, ITEM_HEIGHT, ACT_WEIGHT, ITEM_HEIGHT, newPwdInput);
        ViewFactory.placeView((w-ACT_WEIGHT)/2, ITEM_HEIGHT*2, ACT_WEIGHT, ITEM_HEIGHT, confirmPwdInput);

        // The code button takes 0.9 of txtLen and is centred vertically in the fourth row, and
        // codeInput fills the rest of that row. With txtLen=100 the button is 90 wide at y=185,
        // and the input starts 100 px in and is 440 wide.
        ViewFactory.placeView((w-ACT_WEIGHT)/2, ITEM_HEIGHT*3+(ITEM_HEIGHT-ITE_INTERVAL)/2, 0.9f*txtLen, ITE_INTERVAL, codeText);
        ViewFactory.placeView((w-ACT_WEIGHT)/2+txtLen, ITEM_HEIGHT*3, ACT_WEIGHT-txtLen, ITEM_HEIGHT, codeInput);

        // The corner radius is 15% of the button height, shared by the code button and the submit
        // button.
        final float round = 0.15f*BUTTON_HEIGHT;
        AppUtils.setRoundBackground(0xFF00AEC7, Color.TRANSPARENT, Color.TRANSPARENT, round, codeText);
        AppUtils.setRoundBackground(0xFF00AEC7, Color.TRANSPARENT, Color.TRANSPARENT, round, submitButton);

        final int codePadding = (int)(0.1f*ITE_INTERVAL);
        codeText.setPadding(codePadding, 0, codePadding, 0);
    }

    @Override public void onUiRefresh() {

    }

    /**
     * Views are matched by identity. The submit button picks its method by mode, and taps on
     * codeText only arrive while setCodeButtonEnabled has restored its listener.
     */
    @Override public void onClick(View v) {
        if(v == backButton) {
            finish();
        } else if (v == submitButton) {
            if (isForGetPwd) {
                resetPwdByCode();
            } else {
                changePwd();
            }
        } else if (v == codeText) {
            requestEmailCode();
        }
    }

    public boolean isCountdownRunning() {
        return (countdownThread != null);
    }

    /**
     * Synchronized on the activity, the same monitor that startCountdown and stopCountdown use, so
     * the running check and the countdown start happen under the same lock. From the validator, -1
     * is treated as empty input and 0 as a bad format; any other value continues.
     */
    public final synchronized void requestEmailCode () {
        if (isCountdownRunning()) {
            return;
        }
        final String acc = accountInput.getText();
        int isLegal = AppUtils.isValidEmail(acc);
        if (isLegal == -1) {
            AppUtils.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        } else if (isLegal == 0) {
            AppUtils.showToast(this, getString(R.string.EmailFormatError));
            return;
        }

        // The button is disabled and the countdown started before the request goes out. If
        // getLoadView returns null, the method returns at that point with the countdown already
        // running.
        setCodeButtonEnabled(false);
        AppUtils.hideSoftInput(this);
        startCountdown();

        lxLoadView loadView = getLoadView();
        if (loadView == null) {
            return;
        }
        // The load view waits up to 10 s; its timeout only shows a toast and does not cancel the
        // request.
        loadView.show(getString(R.string.sendNetWorkRq), 10*1000, new com.sys.lummic.lxView.Listener() {
            @Override public void onTimeout(lxLoadView v) {
                AppUtils.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
            }
        });

        // The reply is handled through runOnUiThread, since it touches views and toasts. A retCode
        // of 0 means the code was sent; any other value shows the response's localized message,
        // and the countdown keeps running either way.
        ApiClient.httpGetAsync(ApiClient.buildSendCodeUrl(acc), 10*1000, null, new ApiClient.ResponseCallback() {
            @Override public void onResult(Object data, final String response) {
                new StringBuilder().append("onRequestCbk: ").append(response);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        lxLoadView loadView = getLoadView();
                        if (loadView != null) {
                            loadView.hide();
                        }
                        ApiClient.ApiResponse rsp = new ApiClient.ApiResponse(response);
                        if (rsp.retCode == 0) {
                            AppUtils.showToast(ActSetPwd.this, getString(R.string.rqSuccess));
                        } else {
                            AppUtils.showToast(ActSetPwd.this, rsp.getLocalizedMessage(ActSetPwd.this));
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks run in order: email empty, email format, new password empty, passwords not matching,
     * code empty. The first failure shows a toast and returns. On success, the email and new
     * password go back to the caller with RESULT_OK and the screen finishes.
     */
    public final void resetPwdByCode () {
        AppUtils.hideSoftInput(this);

        final String acc = accountInput.getText();
        final String pwd = newPwdInput.getText();
        final String pwdConfirm = confirmPwdInput.getText();
        final String pCode = codeInput.getText();

        Logger.log(TAG, "通过验证码 重置密码 acc:%s   code:%s",acc,pCode);
        if (TextUtils.isEmpty(acc)) {
            AppUtils.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        } else if (AppUtils.isValidEmail(acc) != 1) {
            AppUtils.showToast(this, getString(R.string.EmailFormatError));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(this, getString(R.string.iptPwdIsEmpty));
            return;
        } else if (!pwd.equals(pwdConfirm)) {
            AppUtils.showToast(this, getString(R.string.iptPwdUnEquTip));
            return;
        }

        if (TextUtils.isEmpty(pCode)) {
            AppUtils.showToast(this, getString(R.string.iptPCodeTip));
            return;
        }

        lxLoadView loadView = getLoadView();
        if (loadView == null) {
            return;
        }
        loadView.show(getString(R.string.sendNetWorkRq), 10*1000, new com.sys.lummic.lxView.Listener() {
            @Override public void onTimeout(lxLoadView v) {
                AppUtils.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
            }
        });

        // A POST with a 5 s network timeout, while the load view allows 10 s. acc and pwd are
        // final so the callback can put them into the result intent.
        ApiClient.httpPostAsync(ApiClient.buildUpdatePwdByCodeUrl(acc,pwd,pCode), 5*1000, null , new ApiClient.ResponseCallback() {
            @Override public void onResult(Object data, final String response) {
                new StringBuilder().append("onRequestCbk: ").append(response);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        lxLoadView loadView = getLoadView();
                        if (loadView != null) {
                            loadView.hide();
                        }
                        ApiClient.ApiResponse rsp = new ApiClient.ApiResponse(response);
                        if (rsp.retCode == 0) {
                            AppUtils.showToast(ActSetPwd.this, getString(R.string.rqSuccess));
                            newPwdInput.setText(null);
                            confirmPwdInput.setText(null);

                            Intent dataIntent = new Intent();
                            dataIntent.putExtra(EMAIL_KEY, acc);
                            dataIntent.putExtra(PAWD_KEY, pwd);
                            setResult(RESULT_OK, dataIntent);
                            finish();
                        } else {
                            AppUtils.showToast(ActSetPwd.this, rsp.getLocalizedMessage(ActSetPwd.this));
                        }
                    }
                });
            }
        });
    }

    /**
     * Here accountInput holds the old password. The checks, in order, are: a valid userId, old
     * password not empty, new password not empty, and matching confirmation. Success clears the
     * new password fields and finishes without setting a result.
     */
    public final void changePwd () {
        AppUtils.hideSoftInput(this);

        final String opwd = accountInput.getText();
        final String pwd = newPwdInput.getText();
        final String pwdConfirm = confirmPwdInput.getText();

        if (userId < 0) {
            AppUtils.showToast(this, getString(R.string.withoutLogin));
            return ;
        } else if (TextUtils.isEmpty(opwd)) {
            AppUtils.showToast(this, getString(R.string.iptOldPwdEmpty));
            return ;
        } else if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(this, getString(R.string.iptPwdIsEmpty));
            return;
        } else if (!pwd.equals(pwdConfirm)) {
            AppUtils.showToast(this, getString(R.string.iptPwdUnEquTip));
            return;
        }

        lxLoadView loadView = getLoadView();
        if (loadView == null) {
            return;
        }
        loadView.show(getString(R.string.sendNetWorkRq), 10*1000, new com.sys.lummic.lxView.Listener() {
            @Override public void onTimeout(lxLoadView v) {
                AppUtils.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
            }
        });

        // The arguments go in the order user id, new password, old password.
        ApiClient.httpPostAsync(ApiClient.buildUpdatePwdByOldPwdUrl(userId, pwd, opwd), 5*1000, null, new ApiClient.ResponseCallback() {
            @Override public void onResult(Object data, final String response) {
                new StringBuilder().append("onRequestCbk: ").append(response);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        lxLoadView loadView = getLoadView();
                        if (loadView != null) {
                            loadView.hide();
                        }
                        ApiClient.ApiResponse rsp = new ApiClient.ApiResponse(response);
                        if (rsp.retCode == 0) {
                            AppUtils.showToast(ActSetPwd.this, getString(R.string.rqSuccess));
                            newPwdInput.setText(null);
                            confirmPwdInput.setText(null);
                            finish();
                        } else {
                            AppUtils.showToast(ActSetPwd.this, rsp.getLocalizedMessage(ActSetPwd.this));
                        }
                    }
                });
            }
        });
    }

    /**
     * Disabling removes the click listener so taps do nothing, dims the button to 30% and shows
     * "60s" until the first countdown tick replaces it. Enabling restores the listener, label and
     * pressed colour state.
     */
    public final void setCodeButtonEnabled (boolean enabled) {
        codeText.setOnClickListener(enabled ? this : null);
        codeText.setAlpha(enabled ? 1.0f : 0.3f);
        codeText.setText(enabled ? getString(R.string.checkCodeTxt) : "60s");
        if (enabled) {
            AppUtils.setTextColorState(this, codeText, Color.WHITE, 0x80999999);
        } else {
            codeText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Any running thread is stopped first, so at most one countdown exists; the null check and the
     * start happen under the same lock as stopCountdown.
     */
    public void startCountdown() {
        stopCountdown();
        synchronized (this) {
            if (countdownThread == null) {
                countdownThread = new CountdownThread();
                countdownThread.start();
            }
        }
    }

    /**
     * Setting the flag ends the loop at its next check, and the interrupt wakes a sleeping thread
     * so its catch breaks out. Clearing the field is what lets requestEmailCode run again.
     */
    public void stopCountdown() {
        synchronized (this) {
            if (countdownThread != null) {
                countdownThread.stopped = true;
                countdownThread.interrupt();
                countdownThread = null;
            }
        }
    }

    // Ticks every 100 ms and shows the remaining seconds until the code can be requested again
    public class CountdownThread extends Thread {
        public boolean stopped = false;
        /**
         * Zero until the first tick, so timing starts about 100 ms after the thread starts.
         */
        public long startTime = 0;
        @Override public void run () {
            while (!stopped) {
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {break;}

                // Ticks are skipped while codeText is not yet created, and startTime is not set
                // until it exists.
                if (codeText == null) {
                    continue;
                }
                final long now = System.currentTimeMillis();
                if (startTime == 0) {
                    startTime = now;
                }
                // The check runs on the UI thread. At 60000 ms or more elapsed it stops the
                // countdown and re-enables the button; before that it shows whole seconds left.
                // For example, 12345 ms elapsed gives (60000-12345)/1000 = 47 with integer
                // division, so the label reads "47s".
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (now - startTime >= COUNTDOWN_DURATION) {
                            stopCountdown();
                            setCodeButtonEnabled(true);
                        } else {
                            codeText.setText(((COUNTDOWN_DURATION - (now - startTime)) / 1000) + "s");
                        }
                    }
                });
            }
        }
    }
}
