/*
 * Draws a horizontal slider as four stacked child frames: a background, a full-width track, a
 * progress bar and a square thumb, in that drawing order. setLayoutParams derives track and thumb
 * sizes from the height, and setValue clamps and snaps the value to step, then moves the thumb and
 * stretches the progress bar to the thumb centre. onTouchEvent maps the touch x to a value through
 * the same geometry and reports press, move and release to the listener with status 1, 2 and 0.
 * Colors are kept in fields and reapplied by updateColors after every setValue, because the corner
 * radii depend on sizes.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 自定义滑动条控件【lxSclSlider】
 * 支持水平滑动条，显示轨道、进度条和滑块
 */
public class lxSlider extends FrameLayout {
    public static final String TAG = "lxSclSlider";

    // 子视图
    public Context context = null;
    public View background = null;
    public FrameLayout progressBar = null;
    public FrameLayout trackBar = null;
    public FrameLayout thumb = null;
    public OnSliderListener listener = null;

    // 尺寸与配置
    public float viewHeight = 0;
    public float viewWidth = 0;
    /**
     * Defaults used until setLayoutParams replaces them with 30% of the view height.
     */
    public float thumbWidth = 40;
    public float thumbHeight = 40;
    public float trackHeight = 6;

    /**
     * Horizontal extent used for value mapping; setLayoutParams sets it equal to the view width,
     * so thumb travel is trackWidth minus thumbWidth.
     */
    public float trackWidth = 0;

    public int thumbColor = 0xff9b00fd;
    public int progressColor = 0xff9b00fd;
    public int trackColor = 0xffb9b9b9;

    // 数值范围
    public float maxValue = 1.0f;
    public float minValue = 0.0f;
    public float value = 0.0f;

    // 状态
    public boolean enabled = true;
    /**
     * With the default step 1 and the default range 0 to 1, every value snaps to either 0 or 1.
     */
    public float step = 1.0f;

    /**
     * 滑动事件监听器
     * status: 1 按下, 2 移动, 0 抬起或取消
     */
    public interface OnSliderListener {
        void onSliderChanged(lxSlider slider, int status);
    }

    public lxSlider(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化视图
     */
    public final void initViews(Context context) {
        this.context = context;

        background = new FrameLayout(context);
        addView(background);

        trackBar = new FrameLayout(this.context);
        addView(trackBar);

        progressBar = new FrameLayout(this.context);
        addView(progressBar);

        thumb = new FrameLayout(this.context);
        addView(thumb);

        // Applies the default color theme before any layout, so the radii use the default track
        // and thumb heights until layout runs.
        setSwQjBgColor(0);
    }

    public boolean isSliderEnabled() {
        return enabled;
    }

    /**
     * 设置数值范围
     */
    public void setRange(float v1, float v2) {
        minValue = Math.min(v1, v2);
        maxValue = Math.max(v1, v2);
        // Re-clamps and repositions the current value against the new bounds; the two bounds may
        // be passed in either order.
        setValue(value); // 重新校正当前值
    }

    /**
     * 设置自定义颜色
     */
    public void setColors(int thumbColor, int progressColor, int trackColor) {
        this.progressColor = progressColor;
        this.trackColor = trackColor;
        this.thumbColor = thumbColor;
        updateColors();
    }

    public final void updateColors() {
        AppUtils.setRoundBackground(trackColor, 0, 0, trackHeight / 2, trackBar);
        AppUtils.setRoundBackground(progressColor, 0, 0, trackHeight / 2, progressBar);
        AppUtils.setRoundBackground(thumbColor, 0, 0, thumbHeight / 2, thumb);
    }

    public float getDxVl() {
        return step;
    }

    public float getPercent() {
        // Fraction of the range covered by value; assumes maxValue differs from minValue.
        return (value - minValue) / (maxValue - minValue);
    }

    public float getValue() {
        return value;
    }

    /**
     * 吸附到最近的步进值
     */
    public final float snapToStep(float value) {
        if (step == 0) return value;
        // Rounds to the nearest multiple of step: value 0.6 with step 0.5 gives round(1.2) = 1, so
        // 0.5.
        return Math.round(value / step) * step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!isSliderEnabled()) {
            // Returning false while disabled means the gesture is not consumed and its later
            // events are not delivered here.
            return false;
        }

        float xpx = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                xpx -= thumbWidth / 2.0f;
                // The touch is taken as the thumb centre, so half a thumb is subtracted before
                // dividing by the travel; with trackWidth 500, thumbWidth 60 and x 250, percent is
                // 220/440 = 0.5, which on range 0 to 10 gives 5.
                float percent = xpx / (trackWidth - thumbWidth);
                float newValue = (percent * (maxValue - minValue)) + minValue;
                new StringBuilder().append("setValue  px: ").append(newValue);
                setValue(newValue);

                if (listener != null) {
                    listener.onSliderChanged(this, 2);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Pressing only notifies; the value changes on the first move or on release.
                if (listener != null) {
                    listener.onSliderChanged(this, 1);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                xpx -= thumbWidth / 2.0f;
                float percent1 = xpx / (trackWidth - thumbWidth);
                float newValue1 = (percent1 * (maxValue - minValue)) + minValue;
                new StringBuilder().append("setValue  px: ").append(newValue1);
                setValue(newValue1);

                if (listener != null) {
                    listener.onSliderChanged(this, 0);
                }
                break;
        }

        // Consuming every accepted event keeps the move and up events of this gesture coming to
        // this view.
        return true;
    }

    /**
     * 设置步进值
     */
    public void setDxVl(float step) {
        this.step = step;
    }

    /**
     * 设置启用状态
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
        // Touches are refused through the enabled flag checked in onTouchEvent; the alpha only
        // dims the control.
        setAlpha(enabled ? 1.0f : 0.3f);
        setClickable(enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (params.width < 0 || params.height < 0) {
            return;
        }

        viewWidth = trackWidth = params.width;
        viewHeight = params.height;

        float barHeight = 0.04f;
        // Example: height 200 gives a track 8 px high and a 60 px square thumb; below 150 px the 6
        // px floor applies.
        trackHeight = Math.max(viewHeight * barHeight, 6);
        thumbWidth = thumbHeight = viewHeight * 0.3f;

        new StringBuilder().append("setLayoutParams xxh slH: ").append(trackHeight);

        AppUtils.setFrameMargins(
                (viewWidth - trackWidth) / 2.0f, (viewHeight - trackHeight) / 2.0f,
                trackWidth, trackHeight,
                progressBar
        );

        AppUtils.setFrameMargins(
                (viewWidth - trackWidth) / 2.0f, (viewHeight - trackHeight) / 2.0f,
                trackWidth - 2, trackHeight,
                trackBar
        );

        // Repositions thumb and progress for the new geometry and reapplies the colors with the
        // new radii.
        setValue(value);
    }

    /**
     * 设置背景颜色主题
     */
    public void setSwQjBgColor(int color) {
        // Index 0 is the default theme, 1 gives all three parts one color, and any other index
        // swaps the progress and track colors of the default.
        if (color == 0) {
            setColors(0xff9b00fd, 0xff9b00fd, 0xffb9b9b9);
        } else if (color == 1) { // 灰色主题
            setColors(0xffb9b9b9, 0xffb9b9b9, 0xffb9b9b9);
        } else {
            setColors(0xff9b00fd, 0xffb9b9b9, 0xff9b00fd);
        }
    }

    /**
     * 设置当前值
     */
    public void setValue(float pxValue) {
        // 限制在范围内
        if (pxValue <= minValue) {
            pxValue = minValue;
        } else if (pxValue >= maxValue) {
            pxValue = maxValue;
        }

        // 吸附到步进值
        value = Math.min(maxValue, Math.max(minValue, snapToStep(pxValue)));

        // Left edge of the thumb; the progress bar below ends half a thumb further, at the thumb
        // centre.
        float thumbX = (trackWidth - thumbWidth) * getPercent();

        Logger.d(TAG, "setValue vl: %10.2f/%10.2f  pc:%5.2f   ofx:%8.2f/%8.2f  [%.1f~%.1f]",
                pxValue, value, getPercent(), thumbX, trackWidth - thumbWidth, minValue, maxValue);

        AppUtils.setFrameMargins(
                0, (viewHeight - trackHeight) / 2.0f,
                thumbWidth / 2.0f + thumbX, trackHeight,
                progressBar
        );

        AppUtils.setFrameMargins(
                thumbX, (viewHeight - thumbHeight) / 2.0f,
                thumbWidth, thumbHeight,
                thumb
        );

        updateColors();
    }
}
