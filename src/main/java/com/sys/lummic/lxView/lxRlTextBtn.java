/*
 * A row-style text button with a label, a value text spanning the same full width, an optional
 * arrow icon at the right end and a thin underline. The row goes half transparent while pressed.
 * setLayoutParams stores the pixel width and height and calls layoutViews. layoutViews scales text
 * from the height and pads the value text so it starts after the measured label. Setters that
 * change texts or padding scales re-run layoutViews with the stored size.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.lummic.R;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxRlTextBtn extends FrameLayout {
    public static final String TAG = "lxRlTextBtn";

    public Context context = null;
    public TextView valueView = null;
    public TextView labelView = null;
    public FrameLayout backgroundView = null;
    public ImageView nextIcon = null;

    public Object tag = null;
    public int textColor = 0xFFFFFFFF;
    public float textScale = 0.33f;

    /**
     * Set only by setLayoutParams and zero before that, so layoutViews calls made by setters
     * return early until a size arrives.
     */
    public float measuredWidth = 0, measuredHeight = 0;
    public float valuePaddingScale = 0.25f;
    public float labelPaddingScale = 0.25f;
    /**
     * Read by onTouchEvent; when false, touches are swallowed with no dimming and no click.
     */
    public boolean clickable = true;

    public lxRlTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * The first colour goes to labelView and the second to valueView, as the code stands.
     */
    public void setColors(int textColor, int labelColor, int backgroundColor){
        labelView.setTextColor(textColor);
        valueView.setTextColor(labelColor);
        backgroundView.setBackgroundColor(backgroundColor);
    }
    public final void init(@NonNull Context context) {
        this.context = context;

        valueView = ViewFactory.createTextView(context, this, null, textColor, 1, null);
        labelView = ViewFactory.createTextView(this.context, this, null, 0xFF999999, -1, null);
        nextIcon = ViewFactory.createImageView(this.context, this, R.mipmap.it_nexticon_nor, true);
        backgroundView = ViewFactory.createFrameLayout(this.context, this, 0x30AAAAAA);

        nextIcon.setVisibility(GONE);
        valueView.setSingleLine(false);
    }

    /**
     * The first argument fills labelView and the second valueView. The relayout recomputes the
     * value's left padding from the new label width.
     */
    public void setTexts(String text, String label) {
        labelView.setText(text);
        valueView.setText(label);
        layoutViews(measuredWidth, measuredHeight);
    }

    /* 计算文本长度、设置文本框尺寸 */
    public final void layoutViews(float width, float height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Half the height serves as the arrow's width and as the extra right gap reserved for it.
        float radius = height/2;                    // 视图高度的一半
        int labelPadding = (int) (labelPaddingScale * height);              // 标签文本左内边距

        AppUtils.setFrameMargins(0, 0, width, height, valueView);
        AppUtils.setFrameMargins(0, 0, width, height, labelView);
        /* 方向箭头位置 */
        AppUtils.setFrameMargins(width - (radius) - labelPadding, 0, radius, height, nextIcon);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * height);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * height);
        labelView.setPadding(labelPadding, 0, 0, 0);

        // Example: a 100 px label at height 80 gives the value a left padding of 140. Its right
        // padding is 20, or 60 when the arrow is visible.
        int labelWidth = (int)(AppUtils.measureTextWidth(labelView) + height/2);
        float rightGap = (nextIcon.getVisibility() == VISIBLE) ? radius : 0;
        valueView.setPadding(labelWidth, 0, (int)(valuePaddingScale * height + rightGap), 0);
        // A 1 px underline on the bottom row, inset by labelPadding on both sides, e.g. x = 20,
        // width 560, y = 79.
        AppUtils.setFrameMargins(labelPadding, height - 1, width - labelPadding - labelPadding,1, backgroundView);
    }


    public void setValue(CharSequence text) {
        valueView.setText(text);
    }
    public String getValue(){
        return valueView.getText().toString();
    }
    public void setText(String text) {
        labelView.setText(text);
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    /**
     * Does not relayout; the new scale applies at the next layoutViews call.
     */
    public void setTscl(float scale){
        textScale = scale;
    }

    public void setIdnPdScl(float scale){
        labelPaddingScale = scale;
        layoutViews(measuredWidth, measuredHeight);
    }

    public void setValueRPdScl(float scale){
        valuePaddingScale = scale;
        layoutViews(measuredWidth, measuredHeight);
    }
    public void setNextImg(int id){
        nextIcon.setImageResource(id);
    }
    /**
     * Only visibility changes here; the value's right gap follows at the next layoutViews call.
     */
    public void setNextImgVisb(boolean show){nextIcon.setVisibility(show ? VISIBLE : GONE);}


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // true is always returned, consuming every event; a button that is not clickable
        // passes none to the normal click handling.
        //判断按钮是否可点
        if (!clickable)
            return true;
        // Calling super lets the normal press and click handling run for a clickable button.
        super.onTouchEvent(e);
        e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only down and up/cancel change the alpha; ACTION_MOVE leaves it as it is.
                this.setAlpha((float) 0.5);//点击按钮时透明度0.5
                break;
            case MotionEvent.ACTION_UP:       //绝对抬起
            case MotionEvent.ACTION_CANCEL:   //手抬起点不在按钮上，..,或手指移出按钮区域
                this.setAlpha((float) 1.0);//抬起时恢复不透明
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // super has already applied the params. Negative sizes only skip storing the size and
        // relaying out.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        measuredWidth = params.width;
        measuredHeight = params.height;
        layoutViews(measuredWidth, measuredHeight);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
