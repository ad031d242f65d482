/*
 * A modal two-button prompt. It covers its parent with a translucent dark backdrop and centres a
 * rounded panel with a title, an optional scrollable tip text and a negative/positive button row.
 * The show methods fill the texts, colour the title, store the PromitListener, optionally arm a
 * timeout on a main-thread handler and make the view visible. dismiss cancels that timeout and
 * hides the view. Button taps and the timeout report a PromitResult to the listener. Every panel
 * size, padding and text size is derived in layoutViews from the size given to setLayoutParams.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import unnamed.ViewFactory;

public class lxPromitView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "lxPromitView";

    /**
     * Replaced on every show call; it receives onShow before the prompt appears and onResult for
     * buttons and timeout.
     */
    public PromitListener listener = null;

    public lxPromitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /* 界面相关 */
    public Context context = null;                     // 运行环境
    public LinearLayout contentLayout = null;          // 内容布局
    public TextView titleView = null;                  // 标题
    public TextView tipView = null;                    // 提示文本
    public FrameLayout buttonArea = null;              // 按钮区域
    public TextView negativeButton = null;             // 否定按钮
    public TextView positiveButton = null;             // 肯定按钮

    public FrameLayout topDivider = null;
    public FrameLayout middleDivider = null;

    /* 默认配色 */
    public int accentColor = 0xFFFFFFFF;               // 窗口背景色
    public int textColor = 0xFF303030;                 // 文本颜色
    public int dividerColor = 0x80999999;

    /**
     * Set by showWithColor and cleared by dismiss, so a second dismiss does nothing.
     */
    public boolean showing = false;                    // 是否在显示状态
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread called show.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports TimOut before hiding, so the prompt is still visible while the listener runs.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onResult(lxPromitView.this, PromitResult.TimOut);
            }
            dismiss();
        }
    };

    public lxPromitView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;

        // A vertical panel that this layout's centre gravity places in the middle of the backdrop.
        contentLayout = createLinearLayout(Color.TRANSPARENT, true, this);
        titleView = createTextView(null, textColor, 0, contentLayout);
        tipView = createTextView(null, textColor, 0, contentLayout);
        buttonArea = createFrame(Color.TRANSPARENT, contentLayout);
        negativeButton = createTextView(null, textColor, 0, buttonArea);
        negativeButton.setOnClickListener(this);
        positiveButton = createTextView(null, textColor, 0, buttonArea);
        positiveButton.setOnClickListener(this);                    // 按钮事件
        // The dividers are added after the buttons, so the FrameLayout draws them on top of the
        // button areas.
        topDivider = createFrame(dividerColor, buttonArea);        // 上下分割线
        middleDivider = createFrame(dividerColor, buttonArea);      // 左右分割线

        // Lets the tip scroll when its text is taller than the maximum height set in layoutViews.
        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setNegativeButtonColors(textColor, 0xFF999999);
        setPositiveButtonColors(0xFFDD5555, 0xFF999999);   // 红色

        // Being clickable, the backdrop consumes touches so they do not reach views beneath it.
        setClickable(true);
        setBackgroundColor(0x80000000);
        // Stays hidden until a show method makes it visible.
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
    }

    public final FrameLayout createFrame(int background, ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(background);
        parent.addView(frameLayout);

        return frameLayout;
    }

    public final LinearLayout createLinearLayout(int background, boolean vertical, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(background);
        layout.setOrientation(vertical ? VERTICAL : HORIZONTAL);
        parent.addView(layout);
        return layout;
    }

    /* 创建文本靠左靠右 */
    public final TextView createTextView(String text, int textColor, int gy, ViewGroup parent) {
        int gravity = Gravity.CENTER;
        if (gy < 0) {
            gravity = Gravity.CENTER | Gravity.LEFT;
        } else if (gy > 0) {
            gravity = Gravity.CENTER | Gravity.RIGHT;
        }

        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setPadding(0, 0, 0, 0);
        textView.setAllCaps(false);
        textView.setSingleLine(false);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setGravity(gravity);                // 文本框对齐方式
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);               // 文本内对齐
        parent.addView(textView);
        return textView;
    }


    /* tipView无边距 */
    public TextView getTipV(){
        return tipView;
    }

    /**
     * Affects only the tip. showWithColor resets the tip to centred, so call this after showing,
     * for example from onShow.
     */
    public void setTextGy(int gy) {
        int gravity = Gravity.CENTER;
        if (gy < 0) {
            gravity = Gravity.CENTER | Gravity.LEFT;
        } else if (gy > 0) {
            gravity = Gravity.CENTER | Gravity.RIGHT;
        }
        tipView.setGravity(gravity);
    }

    /**
     * Example with 1080×1920: the shorter side is 1080, so the panel is 756 wide. Buttons are
     * min(118.8, 110) = 110 high and 378 wide. The tip is 220 to min(550, 1536) = 550 high,
     * padding is 27 px, text is 38.5 px and the corner radius is 27.5.
     */
    public final void layoutViews(float width, float height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float screenWidth = Math.min(width, height);
        float contentWidth = screenWidth * 0.7f;
        float buttonHeight = Math.min(Math.min(width, height) * 0.11f, 110);

        // -2 is the WRAP_CONTENT value, so the panel and the tip take the height of their content.
        float contentHeight = -2;                                   // 包裹内容
        float buttonWidth = contentWidth / 2;
        float tipMaxHeight = buttonHeight * 5;
        // Caps the tip at 80% of the available height, so on short screens the five-button-height
        // limit does not push the panel off screen.
        float hMaxHeight = height * 0.8f;
        tipMaxHeight = Math.min(tipMaxHeight, hMaxHeight);

        tipView.setMinHeight((int)(2*buttonHeight));
        tipView.setMaxHeight((int)(tipMaxHeight));

        /* 设置各组件大小 */
        ViewFactory.setViewSize(contentWidth, contentHeight, contentLayout);
        ViewFactory.setViewSize(contentWidth, buttonHeight, titleView);
        ViewFactory.setViewSize(contentWidth, contentHeight, tipView);

        ViewFactory.setViewSize(contentWidth, buttonHeight, buttonArea);
        ViewFactory.setViewBounds(0, 0, buttonWidth, buttonHeight, negativeButton);
        ViewFactory.setViewBounds(buttonWidth, 0, buttonWidth, buttonHeight, positiveButton);
        ViewFactory.setViewBounds(0, 0, contentWidth, 1, topDivider);
        // A 1 px vertical line at the midpoint separates the two buttons.
        ViewFactory.setViewBounds(buttonWidth, 0, 1, buttonHeight, middleDivider);


        int pixelPadding = (int)(buttonHeight / 4);
        titleView.setPadding(pixelPadding, 0, pixelPadding, 0);
        tipView.setPadding(pixelPadding, 0, pixelPadding, pixelPadding);

        float textSize = buttonHeight * 0.35f;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        AppUtils.setRoundBackground(accentColor, 2, 0x80FFFFFF, buttonHeight / 4, contentLayout);
    }

    public void setNegativeButtonColors(int textColor, int pressedTextColor) {
        AppUtils.setTextColorState(context, negativeButton, textColor, pressedTextColor);
    }

    public void setPositiveButtonColors(int textColor, int pressedTextColor) {
        AppUtils.setTextColorState(context, positiveButton, textColor, pressedTextColor);
    }

    /**
     * Replaces any earlier state: a pending timeout is removed before a new one is armed, so only
     * the latest show can time out. A timeout of zero or less arms none.
     */
    public void showWithColor(int bgColor, String title, String tipText, String negativeText, String positiveText, long timeout, PromitListener listener) {
        this.listener = listener;

        titleView.setText(title);
        titleView.setTextColor(bgColor);
        tipView.setText(tipText);

        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        handler.removeCallbacks(timeoutTask);
        tipView.setGravity(Gravity.CENTER);
        if (listener != null) {
            // Runs before the tip's visibility is decided, so text the listener writes into
            // tipView counts toward showing it.
            listener.onShow(this, tipView);
        }

        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }

        showing = true;
        // Raises the prompt above its siblings so the backdrop covers them.
        bringToFront();

        /* 没有提示文本时隐藏tipView */
        tipView.setVisibility(TextUtils.isEmpty(tipView.getText()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    // 默认：文本颜色
    public void showDefault(String title, String tipText, String negativeText, String positiveText, long timeout, PromitListener listener){
        int defaultColor = textColor;
        showWithColor(defaultColor, title, tipText, negativeText, positiveText, timeout, listener);
    }

    //高亮：黄色
    public void showHighlight(String title, String tipText, String negativeText, String positiveText, long timeout, PromitListener listener){
        int highlightColor = 0xFFFFF000;
        showWithColor(highlightColor, title, tipText, negativeText, positiveText, timeout, listener);
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        handler.removeCallbacks(timeoutTask);       // 停止任务
        showing = false;
        setVisibility(GONE);
    }

    public void show(String title, String tip, String no,
                     String yes, long timeout, PromitListener l) {
        // The plain show colours the title red.
        showWithColor(0xFFDD5555, title, tip, no, yes, timeout, l);
    }

    // 触摸事件处理：取消、确定
    @Override
    public void onClick(View v) {
        // No hides the prompt before reporting. Ok only reports, leaving the prompt visible and
        // its timeout armed until the listener calls dismiss.
        if (v == negativeButton) {
            dismiss();
            if (listener != null) {
                listener.onResult(this, PromitResult.No);
            }
        } else if (v == positiveButton) {
            if (listener != null) {
                listener.onResult(this, PromitResult.Ok);
            }
        }
    }

    /**
     * The last size passed to setLayoutParams, including negative values that layoutViews ignores.
     */
    public float lastWidth = 0, lastHeight = 0;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The params are always applied. layoutViews then returns early for MATCH_PARENT or
        // WRAP_CONTENT, because those values are negative.
        super.setLayoutParams(params);
        lastWidth = params.width;
        lastHeight = params.height;
        layoutViews(params.width, params.height);
    }


}
