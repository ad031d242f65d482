/*
 * A settings row: a label that spans the full width, a toggle image pinned to the right edge, and
 * a one-pixel divider along the bottom that is hidden by default. The checked flag picks which of
 * two drawable ids the image shows. Touching the row does not change checked; it only tells the
 * listener, with state 1 when the image is clicked and 0 when the row is tapped. The caller then
 * decides whether to call toggle or setChecked. Sizes come from setLayoutParams, which runs
 * layoutChildren.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.AppUtils;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import unnamed.ViewFactory;

public class lxTSwitchView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "lxTSwitchView";

    public Context context = null;
    public TextView textView = null;
    public ViewGroup divider = null;
    public ImageView toggleImage = null;
    public Object tag = null;

    public int cachedResId = -1;
    public boolean checked = false; // 当前选中状态
    public int offResId = -1;//非选中状态图片
    public int onResId = -1; //选中状态图片
    public SwitchListener listener = null;//监听

    public float marginX = 0F;
    public float marginY = 0F;
    public float imageScale = 1.0F;
    public float width = 0F;
    public float height = 0F;

    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN, capped at 200. It is used to tell a
     * tap from a drag.
     */
    public int pressCount = 0;

    public lxTSwitchView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    /**
     * Sets the image scale to 1.5, so the toggle image is one and a half times as wide as the row
     * is tall. parent may be null, in which case the caller must add the view itself.
     */
    public static lxTSwitchView create(@NonNull Context ctx, ViewGroup parent, String str, int textColor, int offResId, int onResId, SwitchListener listener) {
        lxTSwitchView view = new lxTSwitchView(ctx);
        view.setupItem(offResId, onResId, str, textColor);
        view.setImgSel(1.5F);
        view.listener = listener;
        if (parent != null) {
            parent.addView(view);
        }

        return view;

    }

    public String getText() {
        return this.textView == null ? "" : this.textView.getText().toString();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.updateImage(this.checked);
    }

    public void setupItem(int offResId, int onResId, String str, int textColor) {
        // Does nothing when either child view is missing. Every constructor runs init, which
        // creates both of them.
        if (this.toggleImage == null || this.textView == null) return;
        this.offResId = offResId;
        this.onResId = onResId;
        this.textView.setTextColor(textColor);
        this.textView.setText(str);
        // Re-applies the current checked state so the image switches to the newly given drawables.
        boolean checked = this.checked;
        this.setChecked(checked);
    }

    /**
     * 设置是否显示分割线
     *
     * @param visible
     */
    public void setDividerVisible(boolean visible) {
        this.divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public final void init(Context context) {
        this.context = context;

        this.toggleImage = new ImageView(this.context);
        this.addView(this.toggleImage);

        this.textView = new TextView(this.context);
        this.addView(this.textView);

        this.divider = ViewFactory.createFrameLayout(this.context, this, 0x30FFFFFF);

        this.toggleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.toggleImage.setOnClickListener(this);

        this.divider.setVisibility(GONE);
    }

    /**
     * Any id of 0 or below, including the default -1, counts as "no image" and clears the
     * ImageView with id 0.
     */
    public final void updateImage(boolean value) {
        int resId = value ? this.onResId : this.offResId;
        if (resId > 0) {
            this.toggleImage.setImageResource(resId);
        } else {
            this.toggleImage.setImageResource(0);
        }

    }

    public void setMargins(float margin1, float margin2) {
        this.marginX = margin1;
        this.marginY = margin2;
        this.layoutChildren(this.width, this.height);
    }

    public void setLabel(String str, int color) {
        this.textView.setText(str);
        this.textView.setTextColor(color);
    }

    /**
     * Flips the state, refreshes the image, and returns the new state.
     */
    public boolean toggle() {
        this.setChecked(!this.checked);
        return this.checked;
    }

    /**
     * For example, with width 600, height 100 and imageScale 1.5: the image is 150 wide starting
     * at x 450, pad is 20, the text size is 35 px, and the divider runs along y 99 from x 20 to x
     * 580. The text view covers the whole row, so the image lies over its right part.
     */
    public final void layoutChildren(float width, float height) {
        if (width <= 0F || height <= 0F) {
            return;
        }
        float w_img = height * this.imageScale;
        int pad = (int) (height * 0.2F);
        this.textView.setTextSize(0, height * 0.35F);
        AppUtils.setFrameMargins(0.0F, 0.0F, width, height, this.textView);
        AppUtils.setFrameMargins(width - w_img, 0.0F, w_img, height, this.toggleImage);
        AppUtils.setFrameMargins(pad, height - 1.0F, width - pad * 2, 1.0F, this.divider);
        this.textView.setPadding(pad, 0, pad, 0);
    }

    /**
     * Only the image has this view as its click listener. State 1 therefore always means "the
     * image was clicked".
     */
    @Override
    public void onClick(View view) {
        if (view == this.toggleImage && this.listener != null) {
            this.listener.onSwitch(this, 1);
        }
    }

    /**
     * Returns true so the row receives the whole gesture. Because the image is clickable, touches
     * that land on it go to onClick instead of here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.pressCount = 0;

        } else if (action == MotionEvent.ACTION_MOVE) {
            if (this.pressCount < 200) {
                ++this.pressCount;
            }

        } else if (action == MotionEvent.ACTION_UP && this.pressCount < 18 && this.listener != null) {
            this.listener.onSwitch(this, 0);
        }

        return true;
    }

    public void setImgSel(float scale) {
        this.imageScale = scale;
        this.layoutChildren(this.width, this.height);
    }

    /**
     * Negative sizes such as MATCH_PARENT are not stored, so the previous width and height stay in
     * effect.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        if (layoutParams.width >= 0 && layoutParams.height >= 0) {
            this.width = (float) layoutParams.width;
            this.height = (float) layoutParams.height;
            this.layoutChildren(this.width, this.height);
        }
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * state is 1 for a click on the toggle image and 0 for a tap on the rest of the row.
     */
    public interface SwitchListener {

        void onSwitch(lxTSwitchView switchView, int state);
    }

}
