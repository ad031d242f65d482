/*
 * An icon stacked over a centered text label in one FrameLayout, with the icon resource and text
 * color switching between a normal set and a selected set. Its size is taken only from explicit
 * layout params, and layoutChildren splits the content square into an icon band and a label band
 * by imgRatio. While a finger is down the selected look is shown; on release the stored state
 * comes back, and OnTapListener fires only when fewer than 18 move events came between down and
 * up.
 */
package com.sys.lummic.lxView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * lxVTextBtn
 */

public class lxVTextBtn extends FrameLayout {

    /** logcat tag */
    public final static String TAG = "lxVTextBtn";

    /** Context instance */
    public Context context = null;

    /** Views */
    public ImageView icon = null;
    public TextView label = null;

    /** Optional tag & index */
    public Object tag = null;
    public int index = -1;

    /** Styles */
    public boolean selected = false;                              // current appearance
    /**
     * Resource ids and colors stay 0 until setup or setStateStyles stores them, and applyStyle
     * passes them straight to the views.
     */
    public int normalIconRes = 0;
    public int selectedIconRes = 0;
    public int normalTextColor = 0;
    public int selectedTextColor = 0;

    /** Callback */
    public OnTapListener listener = null;

    /** Layout sizing */
    public float padX = 0.0f;                                     // inset subtracted from the content size
    public float padY = 0.0f;                                     // inset subtracted from the content size
    /**
     * Fraction of the content size given to the icon, with the rest going to the label; at 0.6 a
     * 100 px content gives a 60 px icon and a 40 px label.
     */
    public float imgRatio = 0.6f;                                 // icon share of the content height
    /**
     * Stored by setLayoutParams so that setInnerPadding and setImgSel can lay out again later;
     * while either is 0, layoutChildren does nothing.
     */
    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;

    /** Behavior */
    public boolean enabled = true;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN and stops at 200; ACTION_UP compares it
     * with 18 to tell a tap from a drag.
     */
    public int pressCount = 0;



    /** Constructors */
    public lxVTextBtn(@NonNull Context context) { super(context); initViews(context); }
    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); initViews(context); }
    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) { super(context, attrs, defStyleAttr); initViews(context); }

    /**
     * Creates a button and adds it to the parent when one is given
     * */
    public static lxVTextBtn create(@NonNull Context context, ViewGroup parent, int iconN, int iconS, String title, int textColorN, int textColorS, OnTapListener callback) {
        lxVTextBtn btn = new lxVTextBtn(context);
        btn.setup(iconN, iconS, title, textColorN, textColorS);
        btn.listener = callback;
        // Without a parent the caller must add the button; the listener is set before it joins the
        // tree.
        if(parent != null) parent.addView(btn);
        return btn;
    }

    public String getText() {

        return (label == null) ? "" : label.getText().toString();

    }


    /**
     * Initialize views
     *
     * */
    public final void initViews(Context context) {

        this.context = context;

        // Instantiate views
        addView(icon = new ImageView(this.context));
        // Label is added after the icon, so where the two overlap it draws on top.
        addView(label = new TextView(this.context));

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        label.setGravity(Gravity.CENTER);

    }

    /**
     * Select / deselect appearance
     *
     * */
    public void setBtnSelected(boolean BselS) {

        this.selected = BselS;
        // applyStyle reads the stored resources, so they must be set before this is called for the
        // right look to show.
        applyStyle(selected);

    }

    /**
     * Assign state styles at runtime
     *
     * */
    public void setStateStyles(int iconN, int iconS, int textColorN, int textColorS) {

        if(icon == null || label == null) return;
        this.normalIconRes = iconN;
        this.selectedIconRes = iconS;
        this.normalTextColor = textColorN;
        this.selectedTextColor = textColorS;
        // Re-applies the current selection so the new styles appear at once without changing the
        // state.
        setBtnSelected(selected);

    }


    /**
     * Same as setStateStyles, plus the label text; it keeps the current selection state.
     */
    public void setup(int iconN, int iconS, String title, int textColorN, int textColorS) {

        // Validation
        if(icon == null || label == null) return;

        this.normalIconRes = iconN;
        this.selectedIconRes = iconS;
        this.normalTextColor = textColorN;
        this.selectedTextColor = textColorS;
        label.setText(title);
        setBtnSelected(selected);

    }

    /**
     * Query current selection
     *
     * */
    public boolean isBtnSelected() { return selected; }

    /**
     * Apply style for the current state
     *
     * */
    public final void applyStyle(boolean BselS) {
        // The argument decides here, not the field, so touch feedback can show the selected look
        // without changing `selected`.
        icon.setImageResource(BselS ? selectedIconRes : normalIconRes);
        label.setTextColor(BselS ? selectedTextColor : normalTextColor);
    }

    /**
     * Inset config: both values shrink the content size
     * */
    public void setInnerPadding(float padH, float padV) {

        this.padX = padH;
        this.padY = padV;
        // Uses the last stored size, so this has no visible effect until setLayoutParams has given
        // a real size.
        layoutChildren(viewWidth, viewHeight);

    }

    /**
     * Layout children according to ratio and padding
     *
     * */
    public final void layoutChildren(float viewWidth, float viewHeight) {

        // Validation
        if(viewWidth <= 0 || viewHeight <= 0) return;

        // Flex layout by ratio
        float imgSize = Math.min(viewWidth, viewHeight) - (padX + padY);
        // Example: 200 x 120 view with padX 10 and padY 10 gives imgSize 100, a 60 px icon and a
        // 40 px label; padding is (120 - 100) / 2 = 10, so the icon spans y 10 to 70 and the label
        // y 70 to 110, with text at 40 / 1.5 ≈ 26.7 px.
        float imgA_H = imgSize * imgRatio;  // icon height
        float imgB_H = imgSize - imgA_H;    // label height
        float padding = (viewHeight - imgSize) / 2.0f;
        AppUtils.setFrameMargins(0, padding, viewWidth, imgA_H, icon);
        AppUtils.setFrameMargins(0, padding + imgA_H, viewWidth, imgB_H, label);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgB_H / 1.5f);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);
        // A disabled button returns false, so the gesture is not kept by this view.
        if(!enabled) return false;
        switch(event.getAction()) {
            // Each press resets the move count and shows the selected look while held.
            case MotionEvent.ACTION_DOWN: pressCount = 0; applyStyle(true); break;
            case MotionEvent.ACTION_MOVE: if(pressCount < 200) pressCount++; break;
            case MotionEvent.ACTION_UP: applyStyle(selected);  // simple visual feedback
                                        // The stored state is restored first; a release after 18
                                        // or more moves counts as a drag and does not call the
                                        // listener.
                                        if(pressCount < 18 && listener != null) listener.onTap(this); break;
            case MotionEvent.ACTION_CANCEL: applyStyle(selected); break;
        }
        // Consuming every event while enabled keeps the MOVE and UP events of the gesture coming
        // here.
        return true;

    }


   /**
     * [Optional] Set sub-item size ratio
     *
     * */
    public void setImgSel(float imgSel) {

       this.imgRatio = imgSel;
       layoutChildren(viewWidth, viewHeight);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes are stored and
        // trigger layout.
        if(params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            layoutChildren(viewWidth, viewHeight);
        }

    }

    /**
     * Replace label text
     *
     * */
    public void setText(CharSequence chaSel) {

        label.setText(chaSel);

    }

}
