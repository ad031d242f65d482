/*
 * Wraps a two-value lx2Slider with a value label above each end and MIN and MAX labels below, all
 * laid out from the height in setLayoutParams. The slider reports touch status to onSliderChanged,
 * which refreshes the labels, forwards a TouchAction to the listener and toggles parent touch
 * interception during the drag. Values are kept in slider units; scale converts them to display
 * units on the way out, in labels and getShowSclValue1 and getShowSclValue2, and setRawValues
 * divides by it on the way in. updateTexts builds each label from the optional prefix, the scaled
 * value with decimals places and the optional suffix.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * 上下标签式滑动条控件【lxBtnSeekBarView】
 * 整合lx2Slider滑动条与上下标签组件，支持带标题和范围的增强滑动条
 */
public class lxT2SeekBarView extends FrameLayout implements lx2Slider.OnSliderChangeListener {
    public static final String TAG = "lxBtnSeekBarView";

    /**
     * 滑动条事件监听器
     */
    public interface OnSeekBarEventListener {
        /**
         * 滑动条触摸事件回调
         * @param seekBarView 触发事件的滑动条视图
         * @param action 触摸动作类型
         */
        void onEvent(lxT2SeekBarView seekBarView, TouchAction action);
    }

    /**
     * 触摸动作类型
     */
    public enum TouchAction {
        Click,     // 点击事件
        Down,      // 按下事件
        Move,      // 移动事件
        Up,        // 抬起事件
        Cancle,    // 取消事件
        /**
         * Of these, onSliderChanged sends Down, Move and Cancle.
         */
        Auto;      // 自动操作

        /**
         * 获取所有触摸动作类型
         * @return 动作类型数组
         */
        public static TouchAction[] getAll() {
            return new TouchAction[]{Click, Down, Move, Up, Cancle, Auto};
        }
    }

    // ==================== 成员变量 ====================
    public Context context = null;
    public lx2Slider slider = null;
    public TextView valueText1 = null;
    public TextView valueText2 = null;
    public TextView minText = null;
    public TextView maxText = null;
    public OnSeekBarEventListener listener = null;
    /**
     * Label prefix, shown with a colon after it; null shows no prefix.
     */
    public String prefix = null;
    public String suffix = null;
    /**
     * Multiplies slider values for display; setRawValues divides by it.
     */
    public float scale = 1.0f;
    /**
     * Decimal places for the labels; values outside 0 to 5 fall back to the %f default of six
     * places.
     */
    public int decimals = 0;
    /**
     * Horizontal margin on each side, as a fraction of the view height.
     */
    public float marginRatio = 0.3f;

    // ==================== 构造函数 ====================
    public lxT2SeekBarView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxT2SeekBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxT2SeekBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // ==================== 滑动条变化回调实现 ====================

    /**
     * 滑动条状态变化回调
     * 处理滑动事件并更新显示，同时通知外部监听器
     * @param seekBar 触发事件的滑动条
     * @param status 触摸状态(1:按下, 2:移动, 0:抬起或取消)
     */
    @Override
    public void onSliderChanged(lx2Slider seekBar, int status) {
        // Runs for every status so the labels track the thumbs during a drag.
        updateTexts();

        switch (status) {
            case 1:
                if (listener != null) {
                    listener.onEvent(this, TouchAction.Down);
                }
                // 阻止父容器拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case 2:
                if (listener != null) {
                    listener.onEvent(this, TouchAction.Move);
                }
                break;

            case 0:
                if (listener != null) {
                    listener.onEvent(this, TouchAction.Cancle);
                }
                // 允许父容器拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    // ==================== 初始化方法 ====================
    /**
     * 初始化视图组件和布局
     * 创建滑动条、标签和范围文本，并设置相互关联
     * @param context 上下文对象
     */
    public final void initViews(@NonNull Context context) {
        this.context = context;

        // 初始化滑动条
        slider = new lx2Slider(context);
        addView(slider);
        // Routes the slider's touch status into onSliderChanged.
        slider.listener = this;

        // 初始化上下标签文本
        valueText1 = ViewFactory.addStyledTextView(
                this.context, this, null,
                0x80ffffff, 0x80ffffff, -1,
                null
        );
        minText = ViewFactory.addStyledTextView(
                this.context, this, "MIN",
                0x80ffffff, 0x80ffffff, -1,
                null
        );

        valueText2 = ViewFactory.addStyledTextView(
                this.context, this, null,
                0x80ffffff, 0x80ffffff, 1,
                null
        );
        maxText = ViewFactory.addStyledTextView(
                this.context, this, "MAX",
                0x80ffffff, 0x80ffffff, 1,
                null
        );

        // Needs all four labels to exist, so it runs after they are created.
        updateTexts();
    }

    // ==================== 配置接口 ====================

    /**
     * 配置滑动条参数
     * @param title 滑动条标题(用于前缀显示)
     * @param shortTitle 显示值后缀
     * @param scale 显示值缩放比例
     * @param decimal 小数位数(0:整数, 1:1位小数, 2:2位小数等)
     * @param min 最小值
     * @param max 最大值
     */
    public void configure(String title, String shortTitle, float scale, int decimal, int min, int max) {
        prefix = title;
        suffix = shortTitle;
        this.scale = scale;
        decimals = decimal;
        // Labels are not refreshed here; the new prefix, suffix, scale and decimals show on the
        // next updateTexts, for example from setValues or a slider event.
        setRange(min, max);
    }

    /**
     * 按缩放比例换算后设置滑动条双值
     * @param rawMin 第一个值
     * @param rawMax 第二个值
     */
    public void setRawValues(int rawMin, int rawMax) {
        // Division then truncation: raw 250 with scale 100 gives 2, which displays as 200, so
        // fractions of a slider unit are dropped.
        int displayMin = (int) (rawMin / scale);
        int displayMax = (int) (rawMax / scale);
        setValues(displayMin, displayMax);
    }

    /**
     * 设置前缀和范围
     * @param prefix 前缀文本
     * @param min 最小值
     * @param max 最大值
     */
    public void setPrefixAndRange(String prefix, int min, int max) {
        this.prefix = prefix;
        setRange(min, max);
    }

    /**
     * 设置滑动条数值范围
     * @param min 最小值
     * @param max 最大值
     */
    public void setRange(float min, float max) {
        slider.setRange(min, max);
    }

    /**
     * 设置滑动条双值
     * @param value1 第一个值
     * @param value2 第二个值
     */
    public void setValues(float value1, float value2) {
        slider.setValues(value1, value2);
        // Refreshes the labels at once, unlike setRange and configure.
        updateTexts();
    }

    // ==================== 状态获取方法 ====================

    /**
     * 获取第一个显示值(考虑缩放因子)
     * @return 缩放后的第一个值
     */
    public float getShowSclValue1() {
        return getValue1() * scale;
    }

    /**
     * 获取第二个显示值(考虑缩放因子)
     * @return 缩放后的第二个值
     */
    public float getShowSclValue2() {
        return getValue2() * scale;
    }

    /**
     * 获取当前缩放因子
     * @return 缩放因子
     */
    public float getShowVlScl() {
        return scale;
    }

    /**
     * 获取第一个原始值
     * @return 原始值1
     */
    public float getValue1() {
        return slider.getValue1();
    }

    /**
     * 获取第二个原始值
     * @return 原始值2
     */
    public float getValue2() {
        return slider.getValue2();
    }

    // ==================== 显示更新 ====================

    /**
     * 更新标签文本
     * 根据配置格式化显示值，包括前缀、小数和后缀
     */
    public final void updateTexts() {
        // 获取缩放后的显示值
        float displayValue1 = getValue1() * scale;
        // Example: prefix Gain, suffix dB, decimals 1, slider value 2.5 and scale 2 give
        // Gain:5.0dB; Locale.ENGLISH keeps the dot as the decimal separator.
        String prefix1 = this.prefix == null ? "" : this.prefix + ":";
        String suffix1 = this.suffix == null ? "" : this.suffix;

        // 根据小数位数格式化第一个值
        switch (decimals) {
            case 0: // 0位小数
                valueText1.setText(String.format(Locale.ENGLISH, "%s%.0f%s", prefix1, displayValue1, suffix1));
                break;
            case 1: // 1位小数
                valueText1.setText(String.format(Locale.ENGLISH, "%s%.1f%s", prefix1, displayValue1, suffix1));
                break;
            case 2: // 2位小数
                valueText1.setText(String.format(Locale.ENGLISH, "%s%.2f%s", prefix1, displayValue1, suffix1));
                break;
            case 3: // 3位小数
                valueText1.setText(String.format(Locale.ENGLISH, "%s%.3f%s", prefix1, displayValue1, suffix1));
                break;
            case 4: // 4位小数
                valueText1.setText(String.format(Locale.ENGLISH, "%s%.4f%s", prefix1, displayValue1, suffix1));
                break;
            case 5: // 5位小数
                valueText1.setText(String.format(Locale.ENGLISH, "%s%.5f%s", prefix1, displayValue1, suffix1));
                break;
            default: // 默认处理
                valueText1.setText(String.format(Locale.ENGLISH, "%s%f%s", prefix1, displayValue1, suffix1));
                break;
        }

        // 获取缩放后的显示值
        float displayValue2 = getValue2() * scale;
        String prefix2 = this.prefix == null ? "" : this.prefix + ":";
        String suffix2 = this.suffix == null ? "" : this.suffix;

        // 根据小数位数格式化第二个值
        switch (decimals) {
            case 0: // 0位小数
                valueText2.setText(String.format(Locale.ENGLISH, "%s%.0f%s", prefix2, displayValue2, suffix2));
                break;
            case 1: // 1位小数
                valueText2.setText(String.format(Locale.ENGLISH, "%s%.1f%s", prefix2, displayValue2, suffix2));
                break;
            case 2: // 2位小数
                valueText2.setText(String.format(Locale.ENGLISH, "%s%.2f%s", prefix2, displayValue2, suffix2));
                break;
            case 3: // 3位小数
                valueText2.setText(String.format(Locale.ENGLISH, "%s%.3f%s", prefix2, displayValue2, suffix2));
                break;
            case 4: // 4位小数
                valueText2.setText(String.format(Locale.ENGLISH, "%s%.4f%s", prefix2, displayValue2, suffix2));
                break;
            case 5: // 5位小数
                valueText2.setText(String.format(Locale.ENGLISH, "%s%.5f%s", prefix2, displayValue2, suffix2));
                break;
            default: // 默认处理
                valueText2.setText(String.format(Locale.ENGLISH, "%s%f%s", prefix2, displayValue2, suffix2));
                break;
        }
        new StringBuilder().append("upText: ").append(displayValue1).append("  ").append(displayValue2);
    }

    // ==================== 配置方法 ====================

    /**
     * 设置滑动条步进值
     * @param step 步进值
     */
    public void setDxVl(float step) {
        // Passed straight to the slider; the labels are not refreshed here.
        slider.setStep(step);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (params.width < 0 || params.height < 0) {
            return;
        }

        float height = params.height;
        float subHeight = height * 0.4f;
        // Example: width 500 and height 100 give margin 30, content width 440 and 40 px bands; the
        // slider spans the full height, the value labels the top band and MIN and MAX the bottom
        // band from y 60, all with 20 px text.
        float margin = marginRatio * height;
        float contentWidth = params.width - 2 * margin;

        AppUtils.setFrameMargins(margin, 0, contentWidth, height, slider);
        // The labels were added after the slider, so they draw above it where the bands overlap.
        AppUtils.setFrameMargins(margin, 0, contentWidth, subHeight, valueText1);
        AppUtils.setFrameMargins(margin, 0, contentWidth, subHeight, valueText2);
        AppUtils.setFrameMargins(margin, height - subHeight, contentWidth, subHeight, minText);
        AppUtils.setFrameMargins(margin, height - subHeight, contentWidth, subHeight, maxText);

        valueText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeight * 0.5f);
        valueText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeight * 0.5f);
        minText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeight * 0.5f);
        maxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subHeight * 0.5f);
    }

    /**
     * 设置显示小数位数
     * @param decimals 小数位数(0-5)
     */
    public void setShowFloatNb(int decimals) {
        // Takes effect on the next updateTexts.
        this.decimals = decimals;
    }

    /**
     * 设置滑动条背景颜色主题
     * @param index 颜色主题索引
     */
    public void setSwQjBgColor(int index) {
        slider.setSwQjBgColor(index);
    }

    /**
     * 设置滑动条触摸可用性
     * @param enable 是否可用
     */
    public void setTouchEnable(boolean enable) {
        // Only the slider and the MIN and MAX labels are dimmed; the value labels keep their
        // alpha.
        slider.setEnable(enable);
        minText.setAlpha(enable ? 1.0f : 0.3f);
        minText.setAlpha(enable ? 1.0f : 0.3f);
        maxText.setAlpha(enable ? 1.0f : 0.3f);
        maxText.setAlpha(enable ? 1.0f : 0.3f);
    }
}
