/*
 * Shows the logged-in user's profile (nickname, age, sex, phone, email and a hidden country row)
 * as tappable rows, lets each one be edited through a shared input window or a two-choice prompt,
 * and sends the values to the server. onSetup builds every view and then fills the rows from
 * ApiClient.userInfo through loadUserInfo. onSizeChanged reads the views created in onSetup, so
 * onSetup must run first. onClick routes taps by comparing the view against the stored fields.
 * submitInfo shows a load view and passes the entered values to a SubmitResponseCallback, which
 * applies them once the server replies.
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
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxLoadView;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxRlTextBtn;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.LocaleUtils;
import unnamed.Logger;
import unnamed.ViewFactory;

public class ActSetInFo extends ActBasic  implements View.OnClickListener {
    public static final String TAG = "ActSetInFo";

    public static final int DELAY_MS = 2000;

    /*  0  */ public ViewGroup rootView = null;
    /*  1  */ public lxImg backButton = null;
    /*  2  */ public TextView titleView = null;
    /*  3  */ public FrameLayout nameGroup = null;
    /*  4  */ public FrameLayout contactGroup = null;
    /*  5  */ public lxRlTextBtn nameRow = null;
    /*  6  */ public lxRlTextBtn ageRow = null;
    /*  7  */ public lxRlTextBtn sexRow = null;
    /*  8  */ public lxRlTextBtn telRow = null;
    /*  9  */ public lxRlTextBtn emailRow = null;
    /*  10 */ public lxRlTextBtn countryRow = null;
    /*  11 */ public Button submitButton = null;
    /*  12 */ public Button cancelButton = null;
    /*  13 */ public ViewGroup inputContainer = null;
    /*  14 */ public lxIptWindows inputWindow = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSetup() {
        rootView = getMainView(0);
        inputContainer = getMainView(1);
        // If either base container is absent, setup stops here and every view field stays null.
        if (rootView == null || inputContainer == null) return;
        rootView.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);

        // This one window is shared by the name, age, phone and email editors; onSizeChanged sizes
        // it to the full screen so it can cover the form.
        inputWindow = new lxIptWindows(this);
        inputContainer.addView(inputWindow);
        rootView.setBackgroundColor(0xFFF2F2F2);
        //点击空白处隐藏软键盘
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(ActSetInFo.this);
            }
        });

        titleView = ViewFactory.addTitleView(this, rootView, getString(R.string.actsetinfo_title), 0xFF626262, 0, null);
        // The back button goes on rootView with the title; onSizeChanged puts it in the top-left
        // square of the title bar.
        backButton = ViewFactory.addImageButton(this , rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel , this );
        nameGroup = ViewFactory.addFrameLayout(this, rootView, 0);
        contactGroup = ViewFactory.addFrameLayout(this, rootView, 0);
        // 基础信息
        nameRow = ViewFactory.addTextRow(this, nameGroup, getString(R.string.actsetinfo_niker) + ":", null, this);
        // The rows are added to the two group layouts, so the frames that onSizeChanged gives them
        // are measured from the top of their own group.
        ageRow = ViewFactory.addTextRow(this, nameGroup, getString(R.string.actsetinfo_age) + ":", null, this);
        sexRow = ViewFactory.addTextRow(this, nameGroup, getString(R.string.actsetinfo_sex) + ":", null, this);
        // 联系信息
        telRow = ViewFactory.addTextRow(this, contactGroup, getString(R.string.actsetinfo_tel) + ":", null, this);
        emailRow = ViewFactory.addTextRow(this, contactGroup, getString(R.string.actsetinfo_email) + ":", null, this);
        countryRow = ViewFactory.addTextRow(this, contactGroup, getString(R.string.actsetinfo_contry) + ":", null, this);
        // The country row starts hidden; onSizeChanged checks its visibility and makes
        // contactGroup two rows tall instead of three.
        countryRow.setVisibility(View.GONE);

        //统一色调
        nameRow.setColors(0xFF626262, 0xFF626262, 0x80666666);
        ageRow.setColors(0xFF626262, 0xFF626262, 0x80666666);
        sexRow.setColors(0xFF626262, 0xFF626262, 0x80666666);

        telRow.setColors(0xFF626262, 0xFF626262, 0x80666666);
        emailRow.setColors(0xFF626262, 0xFF626262, 0x80666666);
        countryRow.setColors(0xFF626262, 0xFF626262, 0x80666666);

        submitButton = ViewFactory.addButton(this, rootView, getString(R.string.actsetinfo_submit), Color.WHITE, this);
        cancelButton = ViewFactory.addButton(this, rootView, getString(R.string.actsetinfo_cancel), Color.WHITE, this);

        // This must stay after the rows are created, because loadUserInfo writes straight into
        // them.
        loadUserInfo();
    }

    @Override
    public void onUiRefresh() {

    }

    @Override
    public void onSizeChanged(float width, float height) {
        // All sizes are fractions of the screen. For example, with width 600 and height 1000:
        // topHeight 65, rowHeight 60, bottomHeight 50, gap 24, and btnWidth 600*0.9/2*0.75 =
        // 202.5.
        float topHeight = height * 0.065f;
        float rowHeight = height * 0.06f;
        float bottomHeight = height * 0.05f;
        float gap = rowHeight * 0.4f;
        float btnWidth = (width * 0.9f / 2.0f) * 0.75f;

        //输入框位置大小
        ViewFactory.setFrame(0, 0, width, height, inputWindow);

        //字体大小
        Locale l = LocaleUtils.getSavedLocale(this, Locale.ENGLISH);
        // Titles in a German locale use 0.33 of the row height instead of 0.35; with rowHeight 60
        // that is 19.8px instead of 21px.
        final float titleScale = (l != null && !TextUtils.isEmpty(l.getLanguage()) && l.getLanguage().startsWith("de"))
                ? 0.33f : 0.35f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * titleScale);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);

        //计算框体高度
        float containerOneHeight = rowHeight * 3.0f;       //第一个框体只有3栏高
        // With the country row hidden the multiplier is 2, so with rowHeight 60 the height is 120
        // rather than 180.
        float containerTwoHeight = rowHeight * ((countryRow.getVisibility() == View.VISIBLE ? 3.0f : 2.0f));
        //位置大小
        ViewFactory.setFrame(0, 0, width, topHeight, titleView);
        ViewFactory.setFrame(0, 0, topHeight, topHeight, backButton);

        // The blocks stack downward from below the title bar. With the example numbers, nameGroup
        // sits at 89 with height 180, contactGroup at 293 with height 120, and the buttons at 473,
        // one full row below.
        float top = topHeight + gap;
        ViewFactory.setFrame(0, top, width, containerOneHeight, nameGroup);
        top += containerOneHeight + gap;
        ViewFactory.setFrame(0, top, width, containerTwoHeight, contactGroup);
        top += containerTwoHeight + rowHeight;
        // The buttons sit on either side of the centre, each one gap away from it. With width 600,
        // submit starts at 300-202.5-24 = 73.5 and cancel starts at 324.
        ViewFactory.setFrame(width / 2 - btnWidth - gap, top, btnWidth, bottomHeight, submitButton);
        ViewFactory.setFrame(width / 2 + gap, top, btnWidth, bottomHeight, cancelButton);

        //基础信息行
        top = 0;
        // top restarts at 0 because these frames are relative to nameGroup, not to rootView.
        ViewFactory.setFrame(0, top, width, rowHeight, nameRow);
        top += rowHeight;
        ViewFactory.setFrame(0, top, width, rowHeight, ageRow);
        top += rowHeight;
        ViewFactory.setFrame(0, top, width, rowHeight, sexRow);

        //联系信息行
        top = 0;
        // The contact rows are stacked the same way inside contactGroup. The country row still
        // gets a frame while it is hidden, so showing it later only needs the group height to
        // change.
        ViewFactory.setFrame(0, top, width, rowHeight, telRow);
        top += rowHeight;
        ViewFactory.setFrame(0, top, width, rowHeight, emailRow);
        top += rowHeight;
        ViewFactory.setFrame(0, top, width, rowHeight, countryRow);


        //按钮风格
        float radius = bottomHeight * 0.15f;
        final int btnFillNom = 0xFF5C5C5C;
        final int btnFillSel = 0xFF00AEC7;
        // The corner radius is 15% of the button height, which is 7.5 for a height of 50. Cancel
        // gets the grey fill and submit gets the teal fill.
        AppUtils.setRoundRectBackground(btnFillNom, 0, 0, radius, cancelButton);
        AppUtils.setRoundRectBackground(btnFillSel, 0, 0, radius, submitButton);
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by reference, so each row must be the exact instance stored in its
        // field. Back and cancel both close the screen without saving.
        if (v == backButton) {
            finish();
        } else if (v == submitButton) {
            submitInfo();
        } else if (v == cancelButton) {
            finish();
        } else if (v == nameRow) {
            showNameInput();
        } else if (v == ageRow) {
            showAgeInput();
        } else if (v == sexRow) {
            showSexPicker();
        } else if (v == telRow) {
            showTelInput();
        } else if (v == emailRow) {
            showEmailInput();
        } else if (v == countryRow) {
            onCountryClick();
        }
    }

    private void onCountryClick() {

    }

    /**
     * The name editor opens filled with the row's current value. Empty input shows a toast and
     * leaves the window open, so the row is never set to blank.
     */
    public final void showNameInput() {
        inputWindow.show(
            getString(R.string.actsetinfo_niker)
            , com.sys.lummic.lxView.InputType.TEXT
            , nameRow.getValue()
            , getString(R.string.actsetinfo_niker)
            , new com.sys.lummic.lxView.OnConfirmListener() {
                @Override
                public void onConfirm(lxIptWindows win, String input) {
                    if (TextUtils.isEmpty(input)) {
                        AppUtils.showToast(ActSetInFo.this, getString(R.string.setinfo_iptnameEmpty));
                        return;
                    }
                    nameRow.setValue(input);
                    win.dismiss();
                }
        });
    }

    /**
     * The age, phone and email editors open empty. Age and phone store whatever is confirmed,
     * including an empty string.
     */
    public final void showAgeInput() {
        inputWindow.show(
                getString(R.string.actsetinfo_age)
                , com.sys.lummic.lxView.InputType.NUMBER
                , null
                , getString(R.string.actsetinfo_age)
                , new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows window, String input) {
                        ageRow.setValue(input);
                        window.dismiss();
                    }
                }
        );
    }

    public final void showSexPicker() {
        // The prompt comes from the base class; without it, the tap does nothing.
        lxPromitView promitView = getPromptView();
        if (promitView == null) return;
        //性别选择器
        promitView.showDefault(
                getString(R.string.actsetinfo_sex)     // 显示标题
                , null
                , getString(R.string.actsetinfo_female) // 选项 A
                , getString(R.string.actsetinfo_male)   // 选项 B
                , 0
                , new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView hostView) {

                    }
                    @Override
                    public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) promitView.dismiss();
                        // Ok maps to sex code 1 and any other result maps to code 2. setSex writes
                        // both the label and the code that is read back at submit time.
                        setSex(result == com.sys.lummic.lxView.PromitResult.Ok ? 1 : 2);
                    }
                }
        );
    }

    private void showTelInput() {
        inputWindow.show(
            getString(R.string.actsetinfo_tel)
            , com.sys.lummic.lxView.InputType.PHONE
            , null
                , getString(R.string.actsetinfo_tel)
                , new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows win, String input) {
                        telRow.setValue(input);
                        win.dismiss();
                    }
        });
    }

    public final void showEmailInput() {
        inputWindow.show(
            getString(R.string.actsetinfo_email)
            , com.sys.lummic.lxView.InputType.EMAIL
            , null
            , getString(R.string.actsetinfo_email)
            , new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows win, String input) {
                        // Only a result other than -1 or 0 stores the address and closes the
                        // window; on either error the window stays open for another try.
                        int result = AppUtils.isValidEmail(input);
                        if (result == -1) {       // 空的
                            AppUtils.showToast(ActSetInFo.this, getString(R.string.iptEmailEmptyTip));
                            return;
                        }
                        if (result == 0) {       // 邮箱格式错误
                            AppUtils.showToast(ActSetInFo.this, getString(R.string.EmailFormatError));
                            return;
                        }
                        emailRow.setValue(input);
                        win.dismiss();
                    }
        });
    }

    private void submitInfo() {
        // The values sent come from the rows on screen, not from userInfo, so unconfirmed edits
        // are never submitted.
        long userId = ApiClient.userInfo.getUserId();
        final String nickName = nameRow.getValue();
        final String email = emailRow.getValue();
        final String age = ageRow.getValue();
        final int sex = getSexTag();
        final String tel = telRow.getValue();
        Logger.log(TAG, "个人信息: \n昵称:%s \n年龄:%s \n性别:%d.%s  \n电话:%s  \n邮件:%s  \n国籍:%s(%s)"
                , nickName
                , ageRow.getValue()
                , sex
                , sexRow.getValue()
                , tel
                , email
                , countryRow.getValue()
                , null);

        // A negative user id means no login; this returns before any load view or request is
        // started.
        if (userId < 0) {
            AppUtils.showToast(this, getString(R.string.withoutLogin));
            return;
        }
        // The same 10000 ms value is passed both as the load view timeout and to the HTTP call.
        final int delayMs = 10000;
        final lxLoadView loadView = getLoadView();
        // Without a load view, no request is sent.
        if (loadView == null) return;
        loadView.show(getString(R.string.sendNetWorkRq), delayMs, new com.sys.lummic.lxView.Listener() {
                    @Override
                    public void onTimeout(lxLoadView loadView) {
                        AppUtils.showToast(ActSetInFo.this, getString(R.string.rqTimeOut));
                    }
                }
        );

        // The null slots appear in the same positions in the URL builder and in the callback, so
        // on success userInfo receives exactly the set of values that was sent.
        String url = ApiClient.buildUpdateAppUserUrl(userId
            , nickName
            , null
            , email
            , null
            , sex
            , null
            , tel
            , null
            , age
            , null
            , null);

        // The reply is handled by SubmitResponseCallback, which hides the load view and updates
        // userInfo only when the server returns code 0.
        ApiClient.httpGetAsync(url, delayMs, null, new SubmitResponseCallback(this
                , nickName
                , null
                , email
                , null
                , sex
                , null
                , tel
                , null
                , age
                , null
                , null));
    }

    /**
     * The email shown is the first non-empty value among the account, email1 and email2. For
     * example, an empty account with email1 set shows email1.
     */
    public final void loadUserInfo() {
        ApiClient.UserInfo ui = ApiClient.userInfo;
        String email = ui.getAccount();
        if (TextUtils.isEmpty(email)) email = ui.getEmail1();
        if (TextUtils.isEmpty(email)) email = ui.getEmail2();

        nameRow.setValue(ui.getNickName());
        // Age is read from userdata1 and is sent back in the age slot on submit.
        ageRow.setValue(ui.getUserdata1());
        setSex(ui.getSex());
        telRow.setValue(ui.getLinkPhone1());
        emailRow.setValue(email);
        countryRow.setValue(formatCountry(ui.getCountryCode()));
    }

    public String formatCountry(String key) {
        return null;
    }

    /**
     * Code 1 shows the male label and code 2 the female label. Any other code leaves the row text
     * empty but is still stored as the tag; for example, setSex(0) shows a blank row and getSexTag
     * then returns 0.
     */
    public final void setSex(int sex) {
        String value = null;
        switch (sex) {
            case 1:
                value = getString(R.string.actsetinfo_male);
                break;
            case 2:
                value = getString(R.string.actsetinfo_female);
                break;
        }
        sexRow.setValue(value);
        sexRow.setTag(sex);
    }

    /**
     * A missing or non-Integer tag reads as 0, so submitting before any sex is set sends 0.
     */
    public final int getSexTag() {
        Object value = sexRow.getTag();
        if (value instanceof Integer) return (int) value;
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
