/*
 * Modal input dialog: a translucent full-size overlay holding a white panel with a title, an
 * lxInputView, divider lines and cancel and confirm buttons. init builds the views and hides the
 * overlay. show fills in the title, input type, text and hint, stores the listener and makes the
 * dialog visible. Cancel calls dismiss, which also hides the soft keyboard, and setLayoutParams
 * sizes the panel from the shorter side of the given size.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * 输入对话框
 */
public class lxIptWindows extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "lxIptWindows";

    public OnConfirmListener listener = null;
    public Context context = null;
    public FrameLayout panel = null;
    public TextView titleView = null;
    public lxInputView inputView = null;
    public FrameLayout horizontalLine = null;
    public FrameLayout verticalLine = null;
    public Button cancelButton = null;
    public Button confirmButton = null;
    /**
     * Set to true by show and false by dismiss, each of which changes the visibility alongside it.
     */
    public boolean showing = false;

    public void dismiss() {
        showing = false;
        setVisibility(GONE);
        AppUtils.hideEditTextKeyboard(context, inputView.getEditView());
    }

    /**
     * icon only picks the text gravity: negative aligns left, positive aligns right and zero
     * centres; both buttons here pass 0. The button is added to panel and sends its clicks to this
     * window's onClick.
     */
    public final Button createButton(@NonNull Context context, String text, int icon, FrameLayout panel){
        Button btn = new Button(context);
        panel.addView(btn);
        btn.setGravity(icon<0? Gravity.LEFT|Gravity.CENTER_VERTICAL:icon>0? Gravity.RIGHT|Gravity.CENTER_VERTICAL:Gravity.CENTER);
        btn.setText(text);
        btn.setAllCaps(false);
        AppUtils.setTextColorState(context, btn, 0xff000000,0xff63c8e6);
        btn.setPadding(0,0,0,0);
        btn.setBackgroundColor(0);
        btn.setOnClickListener(this);
        return btn;
    }

    public final lxInputView createInputView(@NonNull Context context, FrameLayout panel){
        lxInputView iptView = new lxInputView(context);
        panel.addView(iptView);
        return iptView;
    }

    public final void init(@NonNull Context context) {

        this.context = context;
        setBackgroundColor(0x80000000);
        panel = ViewFactory.createFrameLayout(this.context, this, 0xffffffff);
        titleView = ViewFactory.createTextView(this.context, panel, null, 0xff000000, Gravity.NO_GRAVITY, null);
        inputView = createInputView(this.context, panel);
        horizontalLine = ViewFactory.createFrameLayout(this.context, panel, 0x40333333);
        verticalLine = ViewFactory.createFrameLayout(this.context, panel, 0x40333333);
        cancelButton = createButton(this.context, this.context.getString(R.string.promitview_cancel), 0, panel);
        confirmButton = createButton(this.context, this.context.getString(R.string.promitview_determine), 0, panel);
        // A clickable overlay takes the touches that land on it, so the views underneath do not
        // react while the dialog is shown.
        setClickable(true);
        // The dialog starts hidden; dismiss runs last because its keyboard call needs inputView.
        dismiss();
    }

    public lxIptWindows(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each call replaces the listener and resets the input through setup, so text typed during an
     * earlier showing is lost unless it is passed in again.
     */
    public void show(String title, com.sys.lummic.lxView.InputType type, String text, String hint, OnConfirmListener listener) {
        this.listener = listener;
        showing = true;
        cancelButton.setText(R.string.promitview_cancel);
        confirmButton.setText(R.string.promitview_determine);
        titleView.setText(title);
        inputView.setup(type, text, hint);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Confirm does not dismiss; the listener receives this window along with the typed text
        // and can dismiss it.
        if(v==confirmButton){
            if(listener !=null){
                listener.onConfirm(this, inputView.getText());
            }
        }else if(v==cancelButton){
            dismiss();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;
        float rate = 0.7F;
        // The panel width is 70% of the shorter side and its height is 60% of that width, split
        // into 30% title, 27% buttons and the middle band. For 1080 by 1920: the panel is 756 by
        // 453.6 at x 162, the title is 136.08, the buttons are 122.47 and the middle is 195.05;
        // panelY is 597.12, one title height above centre.
        float panel_w = Math.min(width, height)*rate;
        float panelH = panel_w*0.6f;

        float btn_h = panelH *0.27f;
        float title_h = panelH *0.3f;
        float line_h = panelH - title_h - btn_h;
        float line_w = 1;
        float panelX = (width - panel_w) / 2.f;
        float panelY = (height - panelH) / 2.f - title_h;

        float inputW = panel_w*0.8f;
        float inputH = title_h;

        AppUtils.setFrameMargins(panelX, panelY, panel_w, panelH, panel);
        AppUtils.setFrameMargins(0, 0, panel_w, title_h, titleView);
        // The input is 80% of the panel width and one title height tall, centred in the middle
        // band, at y 165.56 in the example above.
        AppUtils.setFrameMargins((panel_w-inputW)/2f, 0+title_h+(line_h-inputH)/2f, inputW, inputH, inputView);
        AppUtils.setFrameMargins(0,0+title_h+line_h, panel_w,line_w, horizontalLine);
        AppUtils.setFrameMargins(panel_w/2f, 0+title_h+line_h, line_w,btn_h, verticalLine);
        AppUtils.setFrameMargins(0,0+title_h+line_h, panel_w/2f,btn_h, cancelButton);
        AppUtils.setFrameMargins(panel_w/2f,0+title_h+line_h, panel_w/2f,btn_h, confirmButton);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h*0.35f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h*0.35f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h*0.35f);
        AppUtils.setRoundBackground(0xffffffff, 0, 0,
                panelH * 0.07f, panel);
    }

}
