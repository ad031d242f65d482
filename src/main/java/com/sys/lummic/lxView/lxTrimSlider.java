/*
 * A trim control whose value runs from 0 to 64 with its centre at 32. The label shows the value
 * minus 32, so it reads from -32 to +32. The thumb and label come from an inflated layout and are
 * repositioned by setValue. The thumb width and side padding are fixed fractions of the width set
 * in setLayoutParams. Each ACTION_DOWN steps the value by one toward the touched half. It plays
 * one sound id when the value lands on the centre and another otherwise. The listener receives the
 * final value on ACTION_UP or ACTION_CANCEL.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.activity.lxApplication;

import java.util.Locale;

import unnamed.ViewFactory;

public class lxTrimSlider extends FrameLayout {
    /**
     * Clamps to 0..64 but does not round, so fractional values are kept. The thumb's x is padding
     * plus value / 64 of the span width - thumbWidth - 2 × padding. For example, with a span of
     * 800 and padding of 100, a value of 16 puts the thumb at 300.
     */
    public void setValue(float value) {
        if (value < 0F) {
            value = 0F;
        } else if (value > 64F) {//MAX_VALUE
            value = 64F;
        }
        this.value = value;

        float max_value = viewWidth - thumbWidth;
        float w_value = (value - MIN_VALUE) / 64F * (max_value - padding * 2.0F) + padding;
        // The label is as wide as the view is tall and one third as tall. It is centred on the
        // thumb's x at the top of the view.
        ViewFactory.setViewFrame(w_value - viewHeight / 2.0F, 0F, viewHeight, viewHeight / 3F, valueView);

        //thumb
        ViewFactory.setViewFrame(w_value, 0, thumbWidth, viewHeight, thumbView);

        new StringBuilder().append("offsetX: ").append(w_value).append("  ").append(this.value).append(" ").append(viewWidth);

        //显示刻度文字
        valueView.setText(String.format(Locale.ENGLISH, "%.0f", this.value - getMidValue()));
    }

    public Context context;
    /**
     * When false, touches are still consumed but change nothing and notify no one.
     */
    public boolean enabled = true;// 禁用

    public float padding = 0F;                   // 内边距
    public float viewWidth = 1.0F;               // 控件宽度
    public float viewHeight = 1.0F;              // 控件高度
    public float thumbWidth = 1.0F;              // 滑块宽度
    /**
     * The default of 32 is the centre, so the label first reads "0".
     */
    public float value = 32.0F;                  // 当前滑块值

    public TrimValueListener listener;
    public FrameLayout thumbView = null;         // 滑块视图
    public TextView valueView = null;            // 显示滑块视图

    /**
     * 回调偏移比例
     *
     * @param offsetX
     */
    private void setValueOffsetX(float offsetX) {
        float offsetWidth = viewWidth - thumbWidth - padding * 2.0F;
        if (offsetWidth <= 0F) {
            new StringBuilder().append("OffsetWidth \u5f02\u5e38: ").append(offsetWidth);
            return;
        }

        if (offsetX < thumbWidth / 2.0F + padding) {
            offsetX = thumbWidth / 2.0F + padding;
        } else if (offsetX > viewWidth - thumbWidth / 2.0F - padding) {
            offsetX = viewWidth - thumbWidth / 2.0F - padding;
        }

        this.value = (offsetX - thumbWidth / 2.0F - padding) / offsetWidth * (MAX_VALUE) + MIN_VALUE;
        setValue(this.value);
    }

    /**
     * 初始化布局
     *
     * @param context
     */
    public void init(Context context) {
        // With attachToRoot true the inflater returns this view itself, so both lookups search
        // this control's own children.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_car_slider, this, true);
        this.thumbView = (FrameLayout) view.findViewById(R.id.sliderth_layout);

        //显示刻度文字
        this.valueView = (TextView) view.findViewById(R.id.slidertext);
        valueView.setText(String.format(Locale.ENGLISH, "%.0f", this.value - getMidValue()));
    }

    /**
     * 刷新，重绘
     *
     * @param layoutParams
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Non-positive sizes, including MATCH_PARENT and WRAP_CONTENT, are ignored. The thumb
        // width and padding scale with the width. The text size is 0.7 of the label's height.
        super.setLayoutParams(layoutParams);
        int w = layoutParams.width;
        int h = layoutParams.height;
        if (w > 0 && h > 0) {
            this.viewHeight = h;
            this.viewWidth = w;
            thumbWidth = viewWidth * 0.006814310051104996F;
            padding = viewWidth * 0.12606473594500456F;

            //文字大小
            this.valueView.setTextSize(0, (viewHeight / 3F) * 0.7F);

            //重设值
            setValue(this.value);
        }
    }

    //比例
    public float getSeekPrecent() {
        return (this.value - MIN_VALUE) / MAX_VALUE;
    }

    public float getValue() {
        return this.value;
    }

    /**
     * 接收触摸
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!enabled) return true;

        float currentX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The direction depends on which half of the whole view is touched, not on where
                // the thumb is.
                if (currentX < viewWidth / 2.0F) {
                    setValue(this.value - 1.0F);
                } else {
                    setValue(this.value + 1.0F);
                }

                // Compares whole parts, so a fractional value set from outside, such as 32.4,
                // still counts as the centre.
                if ((int) this.value == (int) getMidValue()) {
                    lxApplication.playSound(2, 0);
                } else {
                    lxApplication.playSound(1, 0);
                }

                break;
            // Reports once per gesture, at its end, rather than on each step.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.listener != null) {
                    this.listener.onValueChanged(this, getValue());
                }
                break;

        }
        return true;
    }


    public static final float MIN_VALUE = 0F;
    public static final float MAX_VALUE = 64F;
    /**
     * Always 32: half of MAX_VALUE, the neutral trim point.
     */
    public float getMidValue() {
        return MAX_VALUE/2F;
    }

    public interface TrimValueListener {
        void onValueChanged(lxTrimSlider slider, float value);
    }

    public lxTrimSlider(Context context) {
        super(context);
        this.init(context);
    }

    public lxTrimSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxTrimSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
}
