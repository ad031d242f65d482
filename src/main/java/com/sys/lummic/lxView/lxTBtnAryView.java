/*
 * Shows a title row with lxHTextBtn buttons laid over its right part and keeps at most one button
 * selected. Buttons added with addButton get this view as their tap listener, so a tap reaches
 * onTap and then setSelItem, which marks only that button and notifies the listener. Sizes come
 * from setLayoutParams and are stored in viewWidth and viewHeight, so adding buttons or changing
 * offsets can rerun layoutChildren. setSelItem by index selects without notifying.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * 文本按钮组合控件【lxTBtnAryView】
 * 包含标题文本和多个可选按钮，支持单选功能
 */
public class lxTBtnAryView extends FrameLayout implements com.sys.lummic.lxView.OnTapListener {
    public static final String TAG = "lxTBtnAryView";

    /**
     * 选择变更监听器
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(lxTBtnAryView sender,lxHTextBtn newSlect);
    }

    // ==================== 成员变量 ====================
    public Context context = null;
    public TextView titleText = null;
    public ViewGroup divider = null; // 分隔线
    /**
     * List order is the left-to-right layout order.
     */
    public final List<lxHTextBtn> buttons = new ArrayList<>();
    public Object itemData = null;
    public int selectedIndex = -1;
    public OnSelectionChangeListener listener = null;

    // 尺寸控制参数
    public float textScale = 0.3f;
    public float btnHeightScale = 1.0f;
    public float offsetX = 0;
    public float offsetY = 0;
    public float selectedScale = 0.6f; // 选中按钮大小比例
    public float viewWidth = 0;
    public float viewHeight = 0;

    // 选中状态
    public lxHTextBtn selectedBtn = null;
    // ==================== 构造函数 ====================
    public lxTBtnAryView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxTBtnAryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxTBtnAryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public void onTap(lxHTextBtn view) {
        setSelItem(view);
    }

    /**
     * 获取标题文本
     * @return 标题文本
     */
    public String getText() {
        return titleText == null ? "" : titleText.getText().toString();
    }

    /**
     * 初始化视图
     */
    public final void initViews(Context context) {
        this.context = context;

        // 标题文本
        titleText = new TextView(this.context);
        addView(titleText);
        // Buttons are laid over the title from the second third onward, so the title is
        // left-aligned to stay clear of them.
        titleText.setGravity(Gravity.CENTER | Gravity.LEFT);

        // 分隔线
        divider = ViewFactory.addColorLayout(this.context, this, 0x30ffffff);
        // Hidden until setDividerVisible(true).
        divider.setVisibility(GONE);
    }

    /**
     * 设置视图标题
     * @param title 标题文本
     * @param textColor 文本颜色
     */
    public void setTitle(String title, int textColor) {
        if (titleText == null) {
            return;
        }

        titleText.setTextColor(textColor);
        titleText.setText(title);
    }

    /**
     * 添加按钮
     */
    public void addButton(String title, int index, Object tag, int normalDrawable, int selectedDrawable,
                          int normalTextColor, int selectedTextColor, boolean autoSelect) {
        lxHTextBtn btn = new lxHTextBtn(context);
        btn.setStyle(normalDrawable, selectedDrawable, title,normalTextColor, selectedTextColor, autoSelect);
        addView(btn);
        // Matched by setSelItem(int) to select this button.
        btn.index = index;
        btn.tag = tag;
        buttons.add(btn);
        btn.listener = this;

        // 重新布局子视图
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * 设置是否显示分隔线
     * @param show 是否显示
     */
    public void setDividerVisible(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置子视图偏移
     * @param x X轴偏移
     * @param y Y轴偏移
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;

        // 重新布局子视图
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * 布局子视图
     */
    public final void layoutChildren(float width, float height) {
        // Zero or negative sizes mean no layout yet; callers pass the stored size, which starts at
        // 0.
        if (width <= 0 || height <= 0) {
            return;
        }

        float internalHeight = height * btnHeightScale;
        int padding = (int) (height * 0.25f);
        // Example: width 600, height 60 and scale 1 give 200 px button cells, padding 15, 18 px
        // title text and a 1 px divider at y 59 that is 570 px wide; buttons start at x 200 and
        // 400, and a third would start at 600, the right edge.
        float sWidth = width / 3.0f;

        // 标题设置
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale);
        AppUtils.setFrameMargins(0, 0, width, height, titleText);

        // 分隔线设置
        AppUtils.setFrameMargins(padding, height - 1, width - padding * 2, 1, divider);
        titleText.setPadding(padding, 0, padding, 0);

        // 按钮布局：从第二个三分之一宽度开始依次排列
        float currentX = sWidth;

        for (lxHTextBtn button : buttons) {
            AppUtils.setFrameMargins(
                    currentX, (height - internalHeight) / 2, sWidth,
                    internalHeight, button
            );
            currentX += sWidth;
        }
    }

    /**
     * 设置按钮高度比例
     * @param scale 高度比例
     */
    public void setBtnHScl(float scale) {
        // Stored only; it applies on the next layoutChildren call.
        btnHeightScale = scale;
    }

    /**
     * 设置选中图片大小比例
     * @param scale 大小比例
     */
    public void setImgSel(float scale) {
        selectedScale = scale;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * 设置布局参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative and are skipped; the stored size keeps its
        // previous value.
        if (params.width < 0 || params.height < 0) {
            return;
        }

        viewWidth = params.width;
        viewHeight = params.height;

        layoutChildren(viewWidth,viewHeight);
    }

    /**
     * 选择按钮
     * @param btn 要选择的按钮
     */
    public void setSelItem(lxHTextBtn btn) {
        // 如果已经是选中状态，直接返回
        if (selectedBtn == btn) {
            // Re-tapping the selected button neither resets the button states nor notifies the
            // listener.
            return;
        }

        selectedBtn = btn;

        // 遍历所有按钮，更新选中状态
        for (lxHTextBtn button : buttons) {
            // Identity comparison, so only btn itself is marked; a null btn after a selection
            // clears every button and is reported to the listener as null.
            button.setBtnSelected((button == btn));
        }

        // 触发选择变更事件
        if (listener != null) {
            listener.onSelectionChanged(this,btn);
        }
    }

    public void setText(String text){
        titleText.setText(text);
    }

    public void setTscl(float tscl){
        // Stored only; it is used at the next layoutChildren call.
        this.textScale = tscl;
    }

    public void setSelItem(int index){
        // Does not notify the listener; selectedBtn ends as the last button that reports selected,
        // or null when no index matches.
        selectedBtn = null;
        for (lxHTextBtn button : buttons) {
            button.setBtnSelected(button.index==index);
            if (button.isBtnSelected()) {
                selectedBtn = button;
            }
        }
    }
}
