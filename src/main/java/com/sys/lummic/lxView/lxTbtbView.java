/*
 * A labelled integer stepper row: a title across the full width, then minus, value and plus
 * controls at the right, each a square as tall as the row, plus an optional bottom divider. Values
 * are clamped to [minValue, maxValue], and bounds given in reverse order are swapped. There are
 * two listener modes. A ClickListener is told the ClickType after the view has already stepped its
 * value. A ValueChangeListener is asked first, and the view steps only when it returns true. If
 * both are set, the ClickListener wins. When touchEnabled is true, short taps on the row are
 * reported as ViewClick, or split into left and right halves when splitTapEnabled is set.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;

import androidx.annotation.AttrRes;
import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxTbtbView extends FrameLayout implements View.OnClickListener
{
    public static final String TAG = "lxTbtbView";

    public Context           context        = null;
    public TextView          titleView      = null;
    public FrameLayout       divider        = null;
    public lxImg addButton     = null;
    public lxImg subButton     = null;
    public TextView          valueView      = null;

    public Object       tag         = null;
    public int           tagIndex     = -1;
    public ClickListener clickListener = null;
    public ValueChangeListener valueListener  = null;

    public float textScale  = 0.3F;//字体/文字 缩放尺寸
    public int   value      = 0;
    public int   minValue   = 0;
    public int   maxValue   = 100;
    public float viewWidth  = 0F;  //容器更新尺寸
    public float viewHeight = 0f;  //容器更新尺寸
    public float paddingScale = 0.25F;//间距/填充间距缩放尺寸

    /**
     * When true, a row tap reports TleClick on the left half and TxtClikc on the right half
     * instead of ViewClick.
     */
    public boolean splitTapEnabled = false;//分离标题/数值选择器点击功能
    /**
     * False by default. In that case onTouchEvent consumes touches on the row without reporting
     * them.
     */
    public boolean touchEnabled    = false;//触摸、按钮等需要触摸的控件响应的功能
    public long    pressTime       = 0L;

    /**
     * The view is added to the parent before setup. Its layoutChildren call has no effect until
     * setLayoutParams provides a positive size.
     */
    public static lxTbtbView create(Context context, ViewGroup parent, String title, boolean isBtLineVsb, int value, int min, int max, ClickListener listener) {
        lxTbtbView view = new lxTbtbView(context);
        if (parent != null) {
            parent.addView(view);
        }
        view.clickListener = listener;
        view.setup(title, value, min, max);
        view.setBtLineVsb(isBtLineVsb);
        return view;
    }

    // The screens call create under this name.
    public static lxTbtbView createWithClickListener(Context context, ViewGroup parent, String title, boolean isBtLineVsb, int value, int min, int max, ClickListener listener) {
        return create(context, parent, title, isBtLineVsb, value, min, max, listener);
    }

    public static lxTbtbView createWithValueListener(Context context, ViewGroup parent, String title, boolean isBtLineVsb, int value, int min, int max, ValueChangeListener listener) {
        lxTbtbView view = new lxTbtbView(context);
        if (parent != null) {
            parent.addView(view);
        }
        view.valueListener = listener;
        view.setup(title, value, min, max);
        view.setBtLineVsb(isBtLineVsb);
        return view;
    }

    public void setColors(int titleColor, int valueColor, int dividerColor) {
        titleView.setTextColor(titleColor);
        valueView.setTextColor(valueColor);
        divider.setBackgroundColor(dividerColor);
    }


    //初始化控件
    public lxTbtbView(@NonNull Context context) {
        super(context);
        this.init(context);
    }


    public final void init(Context context)
    {
        this.context = context;
        //标题
        this.titleView = ViewFactory.createTextView(this.context, this, null, 0xff999999, -1, null);

        //加减控制按钮及显示区域
        this.addButton = ViewFactory.createImageButton(this.context, this, false, R.mipmap.it_add_nor, R.mipmap.it_add_sel, this);
        this.subButton = ViewFactory.createImageButton(this.context, this, false, R.mipmap.it_sub_nor, R.mipmap.it_sub_sel, this);
        this.valueView = ViewFactory.createTextView(this.context, this, null, 0xff999999, 0, null);

        this.divider = ViewFactory.createFrameLayout(this.context, this, 0x80666666);
    }

    //设置选项
    public void setup(String title, int value, int min, int max) {
        // Reversed bounds are swapped. For example, min 10 and max 0 give a range of 0 to 10.
        this.minValue = min < max ? min : max;//最小值
        this.maxValue = min < max ? max : min;//最大值

        this.titleView.setText(title);
        this.setValueClamped(value);
        this.layoutChildren(this.viewWidth, this.viewHeight);
        return;
    }

    //范围检测
    public int compareToRange(int value) {
        // Returns -1 below the range, 1 above it and 0 inside it, without storing anything.
        return value < this.minValue ? -1 : (value > this.maxValue ? 1 : 0);
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue < maxValue ? minValue : maxValue;
        this.maxValue = minValue < maxValue ? maxValue : minValue;
        // The value is first capped at the new maximum, and setValueClamped then raises it to the
        // new minimum if needed.
        this.setValueClamped(Math.min(this.value, this.maxValue));
        this.layoutChildren(this.viewWidth, this.viewHeight);
        return;
    }

    public int getValue() { return this.value; }

    //设置数据并检测异常
    public int setValueClamped(int newValue) {
        int state = 0;
        if (newValue < this.minValue) {
            newValue = this.minValue;
            state = -1;
        } else if (newValue > this.maxValue) {
            newValue = this.maxValue;
            state = 1;
        }
        this.value = newValue;
        //设置文字
        this.valueView.setText(""+newValue);

        return state;
    }

    //重绘
    public final void layoutChildren(float width, float height) {
        if (width <= 0f || height <= 0f) return;
        // The three controls overlap by half their width, and the plus button ends at width - pad.
        // For example, with width 600, height 80 and paddingScale 0.25: pad is 20, minus starts at
        // x 420, the value at 460, and plus at 500. All three are 80 wide, so plus ends at 580.
        int pad = (int)(height * this.paddingScale);

        this.valueView.setTextSize(0, height * this.textScale);
        this.titleView.setTextSize(0, height * this.textScale);//设置文字尺寸

        AppUtils.setFrameMargins(width - pad - (height * 2F), 0.0F, height, height, this.subButton);//右侧区域

        AppUtils.setFrameMargins((float) (width - pad - (height * 2F) + (height * 0.5D)), 0.0F, height, height, this.valueView);//右侧区域

        AppUtils.setFrameMargins((float) ((float) (width - pad - (height * 2F) + (height * 0.5D)) + (height * 0.5D)), 0.0F, height, height, this.addButton);//右侧区域

        AppUtils.setFrameMargins(0.0F, 0.0F, width, height, this.titleView);//全尺寸区域
        // The right padding is 2 × height + pad + height, which keeps the title text clear of the
        // controls at the right.
        this.titleView.setPadding(pad, 0, (int)((height * 2F) + pad + height), 0);

        AppUtils.setFrameMargins(pad, height - 1.0F, width - pad * 2, 1.0F, this.divider);//区域分割线
    }

    @Override
    public void onClick(View v) {
        // In ClickListener mode the step happens first, and the result maps to a ClickType. A
        // result of 0 gives AddBtn or SubBtn, -1 gives SubErr, and 1 gives AddErr. So pressing
        // minus at the minimum reports SubErr, and pressing plus at the maximum reports AddErr.
        int state = 1;
        if (this.clickListener != null) {

            if (v == this.addButton) {
                state = this.setValueClamped(this.value + 1);

                this.clickListener.onClickType(this, state == 0 ? ClickType.AddBtn : (state == -1 ? ClickType.SubErr : ClickType.AddErr));

            } else if (v == this.subButton) {
                state = this.setValueClamped(this.value - 1);
                this.clickListener.onClickType(this, state == 0 ? ClickType.SubBtn : (state == -1 ? ClickType.SubErr : ClickType.AddErr));
            }

        } else if (this.valueListener != null) {//触发监听回调

            // The listener receives the value from before the step. Returning false cancels the
            // step, and a step past a bound is clamped without any error being reported.
            if (v == this.addButton && this.valueListener.onValueChanging(this, this.getValue(), ClickType.AddBtn)) {

                this.setValueClamped(this.value + 1);

            } else if (v == this.subButton && this.valueListener.onValueChanging(this, this.getValue(), ClickType.SubBtn)) {

                this.setValueClamped(this.value - 1);
            }
        }

    }

    //判断点击位置判断控件分离状态
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!this.touchEnabled) {
            return true;
        }

        float currentX = event.getX();
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            this.setAlpha(0.5F);//设置透明度
            this.pressTime = System.currentTimeMillis();//按压时间

        } else if(action == MotionEvent.ACTION_CANCEL) {
            this.setAlpha(1.0F);//设置透明度

        } else if(action == MotionEvent.ACTION_UP){
            this.setAlpha(1.0F);//设置透明度
            if(System.currentTimeMillis() - this.pressTime < 400L){
                ClickType clickType = ClickType.ViewClick;
                if(this.splitTapEnabled) {
                    clickType = currentX < (this.viewWidth / 2.0F) ? ClickType.TleClick : ClickType.TxtClikc;
                }

                if(this.clickListener != null){
                    this.clickListener.onClickType(this, clickType);
                }else if(this.valueListener != null){
                    // The listener's boolean result is ignored for row taps.
                    this.valueListener.onValueChanging(this, this.getValue(), clickType);
                }
            }
        }
        return true;
    }

    //设置隔条
    public void setBtLineVsb(boolean isVisible) {
        this.divider.setVisibility(isVisible ? VISIBLE : GONE);
    }

    //设置缩放比例
    public void setIdnPdScl(float paddingScale) {
        this.paddingScale = paddingScale;
        this.layoutChildren(this.viewWidth, this.viewHeight);
    }

    //重置数值框控件
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if(layoutParams.width >= 0 && layoutParams.height >= 0) {
            this.viewWidth = layoutParams.width;
            this.viewHeight = layoutParams.height;
            this.layoutChildren(this.viewWidth, this.viewHeight);
        }
    }

    //设置标题显示
    public void setText(String text) {
        this.titleView.setText(text);
    }

    //设置文字缩放尺寸
    public void setTscl(float scale) {
        this.textScale = scale;
    }

    /**
     * For AddBtn and SubBtn, returning true lets the one-step change happen. For row taps the
     * return value is not used.
     */
    public interface ValueChangeListener {
        boolean onValueChanging(lxTbtbView view, int value, ClickType clickType);
    }

    /**
     * Like the other constructors, this runs init, so the child views exist before any setter is
     * called.
     */
    public lxTbtbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxTbtbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

}
