/*
 * Account-deletion dialog on the lxBasicWds frame, shown in two steps. Mode 0 shows a warning with
 * confirm and cancel buttons; confirm switches to mode 1, which adds a password input, and a
 * second confirm reports action 1. Cancel reports action 0 and hides the dialog, and backdrop taps
 * are ignored. setLayoutParams computes the geometry and stores sizes (iconSize, currButtonH) that
 * showMode reads later, so the dialog should be laid out before it is shown.
 */
package com.sys.lummic.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxInputView;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.IconSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * lxExitWds
 */

public class lxExitWds extends lxBasicWds implements View.OnClickListener {

    /** Tags */
    public final static String TAG = "lxExitWds";

    /** Views */
    public FrameLayout contentLayer = null;  // content viewGroup
    public TextView messageView = null;
    public TextView confirmBtn = null, cancelBtn = null;
    public lxInputView inputView = null;

    /** window size states */
    public float iconSize = 0.0f;
    /**
     * Set by setLayoutParams from the latest explicit size.
     */
    public float contentW = 0.0f;
    public float contentH = 0.0f;
    public float inputW = 0.0f;
    /**
     * Button height from the last layout; mode 1 also uses it as the message's top padding.
     */
    public float currButtonH = 0.0f;

    /** status */
    public int mode = MODE_NONE;

    /** button click handler */
    public View.OnClickListener buttonListener = new View.OnClickListener() {

        /**
         * @override(View.OnClickListener)
         * contents switching
         *
         * **/
        @Override
        public void onClick(View v) {

            // Confirm is two-step: from mode 0 it moves to the password step, and only in mode 1
            // does it report action 1. The listener must have been set, as show does, before any
            // tap.
            if(v == confirmBtn) {
                if (mode == MODE_NONE) {
                    showMode(1);
                } else if (mode == 1) {
                    listener.onAction(lxExitWds.this, 1);
                }
            }

           // Cancel notifies first and then hides; the close button in the base class also reports
           // action 0 but does not hide.
           if(v == cancelBtn) {
               listener.onAction(lxExitWds.this, 0);
               hide();
           }

        }

    };

    /** Constructors */
    public lxExitWds(@NonNull Context context) { super(context); initViews(context); }
    public lxExitWds(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); initViews(context); }
    public lxExitWds(@NonNull Context context, @Nullable AttributeSet attrs, int styleAttr) { super(context, attrs, styleAttr); initViews(context); }

    /**
     * Static accessors for the buttons and the current mode.
     */
    public static TextView getCancelBtn(lxExitWds wds) {
        return wds.cancelBtn;
    }

    public static int getMode(lxExitWds wds) {
        return wds.mode;
    }

    public static TextView getConfirmBtn(lxExitWds wds) {
        return wds.confirmBtn;
    }

    /**
     * Creates the dialog content views
     *
     * */
    public final void initViews(@NonNull Context context) {

        // create views
        contentLayer = ViewFactory.createLayout(this.context, contentContainer, 0);
        // Uses the context the base stored. Children are added in this order, so the buttons draw
        // over the message and the message over the input.
        inputView = createInputView(this.context, contentLayer);
        messageView = ViewFactory.createTextView(this.context, contentLayer, null, Color.BLACK, 0, null);
        confirmBtn = ViewFactory.createClickableText(this.context, contentLayer, null, COLOR_WHITE, 0xFF333333, 0, buttonListener);
        cancelBtn = ViewFactory.createClickableText(this.context, contentLayer, null, COLOR_WHITE, 0xFF333333, 0, buttonListener);
        // The content stays hidden until showMode reveals it; just after this, clickable is set to
        // false, so taps outside do not dismiss the dialog.
        contentLayer.setVisibility(View.GONE);

        // taps on the backdrop do not dismiss this dialog
        clickable = false;

    }


    /** [override]
     * set text style with icon
     *
     * */
    @Override
    public void setIconText(TextView tviSel, int iconR, String chaIn, int iconSize, boolean isBottom) {

        // Same as the base version, except the icon size is given directly in pixels instead of as
        // 0.35 of a dialog height.
        String text = isBottom ? chaIn + " 1" : "1 " + chaIn;  // adding icon to the end
        SpannableString ss = new SpannableString(text);
        Bitmap iconA = BitmapFactory.decodeResource(getResources(), iconR);
        iconA = IconSpan.scaleBitmap(iconA, iconSize);
        IconSpan iconSpan = new IconSpan(context, iconA, 2);
        if(isBottom) {
            ss.setSpan(iconSpan, text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            ss.setSpan(iconSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if(tviSel != null) tviSel.setText(ss);


    }

    /**
     * Text typed into the input view
     *
     * */
    public String getIptStr() {

        // Returns whatever the input view holds, including any text left from an earlier showing.
        return inputView.getText();

    }

    /**
     * InputView instantiation
     *
     * */
    public final lxInputView createInputView(@NonNull Context context, FrameLayout parent) {

        // assign views
        lxInputView iptView = new lxInputView(context);
        // Added to the given parent and returned for the caller to keep.
        parent.addView(iptView);

        return iptView;

    }


    /**
     * Alert dialog message and button label setting
     *
     * */
    public void showMode(int mode) {

        // Everything is hidden first, so each mode shows only what it needs, and an unknown mode
        // leaves the content hidden.
        contentLayer.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
        // Stored before the switch because buttonListener decides what confirm does from it.
        this.mode = mode;

        confirmBtn.setText(context.getString(R.string.promitview_determine));
        cancelBtn.setText(context.getString(R.string.promitview_cancel));
        // Reset so mode 0 does not keep the top padding that mode 1 sets.
        messageView.setPadding(0, 0, 0, 0);
        switch(mode) {

            case 0:
                // iconSize comes from setLayoutParams and is 0 before the first layout.
                setIconText(titleView, R.mipmap.del_account_icon, context.getString(R.string.ActMyCenter_DeleteAccount_txt), (int) iconSize, false);
                messageView.setText(context.getString(R.string.ActMyCenter_DeleteAccountTip1_txt));
                messageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                contentLayer.setVisibility(View.VISIBLE);
                break;

            case 1:
                setIconText(titleView, R.mipmap.del_account_icon, context.getString(R.string.ActMyCenter_DeleteAccount_txt), (int) iconSize, false);
                // The message template is filled with the confirm button's label; Locale.ENGLISH
                // fixes the number formatting.
                messageView.setText(String.format(Locale.ENGLISH, context.getString(R.string.ActMyCenter_DeleteAccountTip2_txt), confirmBtn.getText().toString()));
                messageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                inputView.setup(com.sys.lummic.lxView.InputType.PASW, null, context.getString(R.string.ipthint_paswd));
                // The input starts at 0.25 and ends at 1.25 button heights from the top, so 1.5
                // button heights of padding pushes the message below it.
                messageView.setPadding(0, (int) (currButtonH * 1.5f), 0, 0);
                inputView.setVisibility(View.VISIBLE);
                contentLayer.setVisibility(View.VISIBLE);
                break;

            default:
                titleView.setText(null);
                break;

        }

    }

    /**
     * show
     *
     * */
    public void show(int mode, OnWdsActionListener listener) {

        // The listener is stored before showMode so the buttons report to the new caller.
        this.listener = listener;
        showMode(mode);
        setVisibility(View.VISIBLE);

    }

    /**
     * hide
     *
     * */
    @Override
    public void hide() {

        // Only hides; mode and typed text remain until the next show.
        setVisibility(GONE);

    }

    /**
     * [Override]
     * Calculate dialogs geometry
     *
     * */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // The base version runs first and places the panel at its own size; the calls below
        // replace that with this dialog's wider geometry.
        super.setLayoutParams(params);
        if(params.width >= 0 && params.height >= 0) {
            float incW = params.width;
            float incH = params.height;
            // Example at 1080 x 1920: panelH 756, contentW 982.8, unitH 75.6, contentH 680.4, and
            // iconSize 75.6.
            float panelH = Math.min(incW, incH) * 0.7f;
            float contentW = panelH * 1.3f;
            float unitH = panelH * 0.1f;
            float contentH = panelH - unitH;
            float closeW = unitH * 1.2f;
            this.iconSize = unitH;
            this.contentW = contentW;
            this.contentH = contentH;

            float fontSize = unitH * 0.45f;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            ViewFactory.placeView((incW - contentW) / 2.0f, (incH - panelH) / 2.0f, contentW, panelH, panel);
            ViewFactory.placeView(0, 0, contentW, unitH, card);
            ViewFactory.placeView(unitH, 0, contentW - (unitH * 2), unitH, titleView);
            ViewFactory.placeView(contentW - closeW, 0, closeW, unitH, closeBtn);

            ViewFactory.placeView(0, unitH, contentW, contentH, contentContainer);
            float rad = unitH * 0.5f;
            AppUtils.setRoundBackgroundCorners(0x80000000, 0, 0, new float[]{rad, rad, rad, rad, 0, 0, 0, 0}, card);
            AppUtils.setRoundBackground(BG_COLOR, 0, 0, rad, panel);
            float lableH = contentH * 0.15f;
            // Continuing the example: button height 102.06, message height 680.4 - 2 x 102.06 =
            // 476.28, buttons 343.98 wide with three equal gaps of 98.28.
            currButtonH = lableH;
            inputW = contentW * 0.4f;
            float labelH = contentH - (lableH * 2.0f);
            fontSize = lableH * 0.45f;
            float labelW = contentW * 0.8f;
            float buttonW = (contentW / 2.0f) * 0.7f;
            float dialogPadding = (contentW - (buttonW * 2)) / 3.0f;
            // The input is half the content width and centered horizontally.
            float iptWidth = contentW * 0.5f;
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, currButtonH * 0.33f);
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, currButtonH * 0.33f);

            ViewFactory.placeView(0, 0, contentW, contentH, contentLayer);
            ViewFactory.placeView((contentW - iptWidth) / 2.0f, (lableH * 1.5f - lableH) / 2.0f, iptWidth, lableH, inputView);
            ViewFactory.placeView((contentW - labelW) / 2.0f, 0, labelW, labelH, messageView);
            // Both buttons sit half a button height below the message, at y 527.31 in the example;
            // cancel starts at 98.28 + 343.98 + 98.28 = 540.54.
            ViewFactory.placeView(dialogPadding, labelH + currButtonH / 2.0f, buttonW, currButtonH, confirmBtn);
            ViewFactory.placeView(dialogPadding + (buttonW + dialogPadding), labelH + currButtonH / 2.0f, buttonW, currButtonH, cancelBtn);
            // Radius is half the button height, which gives both buttons pill-shaped ends.
            AppUtils.setRoundBackground(0xFF00AEC7, 0, 0, currButtonH * 0.5f, confirmBtn);
            AppUtils.setRoundBackground(0xFF5C5C5C, 0, 0, currButtonH * 0.5f, cancelBtn);

        }

    }




}
