/*
 * Shows a tab-style text button: a label above a thin rounded underline that is visible only while
 * selected. setSel swaps normalColor and selectedColor into the label's color state, toggles the
 * underline, and re-runs layoutContent with the size stored by setLayoutParams. Disabling dims the
 * view, blocks selection changes and detaches the click listener. setOnClickListener keeps that
 * listener in clickListener, so enabling again restores it.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxLineBtn extends FrameLayout {
    public static final String TAG = "lxVTextBtn";

    public Context context = null;

    public TextView label = null;
    public FrameLayout underline = null;

    public Object tag = null;
    public int type = -1;

    public int normalColor = 0x00;
    public int selectedColor = 0x00;

    /**
     * While false, setSel returns at once, so the selection stays as it was.
     */
    public boolean enabled = true;

    public OnClickListener clickListener = null;
    public boolean selected = false;
    public boolean isSel() {
        return selected;
    }

    /**
     * Last non-negative size from setLayoutParams; it stays 0 until then, which makes
     * layoutContent return early.
     */
    public float width = 0f;
    public float height = 0f;

    public lxLineBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The setSel call here runs with width 0, so it applies only colors and underline visibility.
     */
    public final void init(Context context) {
        this.context = context;
        this.label = ViewFactory.createTextView(this.context, this, null, Color.BLACK, 0, null);
        this.underline = ViewFactory.createFrameLayout(this.context, this, Color.BLACK);

        label.setBackgroundColor(Color.TRANSPARENT);
        label.setPadding(0, 0, 0, 0);

        setSel(selected);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setColors(int textColor, int selectedColor) {
        this.normalColor = textColor;
        this.selectedColor = selectedColor;
        setSel(selected);
    }

    public void setText2(String text, int textColor, int selectedColor) {
        this.normalColor = textColor;
        this.selectedColor = selectedColor;
        setText(text);
        setSel(selected);
    }

    /**
     * Example: w=300, h=100 and text 60 px wide give an underline of min(80, 270)=80 by 5,
     * starting at x 110 under a label 95 high. The label's text size is 31.35 px.
     */
    public final void layoutContent(float w, float h) {
        if (w <= 0 || h <= 0)
            return;

        float fw = AppUtils.measureTextWidth(label);
        float lineWidth = Math.min(fw + h * 0.2f, w * 0.9f);
        float lineHeight = h * 0.05f;
        float labelHeight = h - lineHeight;

        AppUtils.setFrameMargins(0, 0,  w, labelHeight, label);
        AppUtils.setFrameMargins((w - lineWidth) / 2, labelHeight,  lineWidth, lineHeight, underline);
        // A corner radius of half the line height gives the underline rounded ends in
        // selectedColor.
        AppUtils.setRoundBackground(selectedColor, 0, 0, lineHeight / 2, underline);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.33f);
    }

    public void setSel(boolean isSelected) {

        if (!this.enabled) {
            return;
        }

        this.selected = isSelected;
        // When selected the pair is swapped, so selectedColor becomes the label's base color and
        // normalColor its alternate.
        int normalColor = this.selected ? this.selectedColor: this.normalColor;
        int selColor = this.selected ? this.normalColor: this.selectedColor;
        AppUtils.setTextColorState(context, label, normalColor, selColor);
        underline.setVisibility(selected ? VISIBLE : GONE);

        layoutContent(width, height);
    }

    public void setIsEnable(boolean isEnable) {
        this.enabled = isEnable;
        setAlpha(this.enabled ? 1.0f : 0.3f);
        // When disabled, setSel would do nothing, so a fixed color matching the current selection
        // is set directly.
        if (this.enabled) {
            setSel(selected);
        } else {
            label.setTextColor(this.selected ? selectedColor : normalColor);
        }

        // Calls super directly, so clickListener keeps the listener for re-enabling.
        super.setOnClickListener(this.enabled ? clickListener : null);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Zero is accepted and stored, but layoutContent then returns without laying anything out.
        if (params.width < 0 || params.height < 0)
            return;

        this.width = params.width;
        this.height = params.height;
        layoutContent(this.width, this.height);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.clickListener = l;
    }
}
