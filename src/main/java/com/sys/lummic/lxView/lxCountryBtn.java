/*
 * A horizontally centred pill-shaped label with an image at its left end that reports a tap to a
 * SelectListener. Its size comes only from setLayoutParams, which stores width and height and
 * calls layoutViews. setText and setContent run the layout again, so the pill's width follows the
 * new text. onTouchEvent tints the label while a press that began over it is held, and calls
 * onSelected on release if the finger barely moved.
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

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxCountryBtn extends FrameLayout {
    public static final String TAG = "lxCountryBtn";

    public SelectListener listener = null;
    public Context context = null;
    public ImageView imageView = null;
    public TextView textView = null;

    public float width = 0.0f, height = 0.0f;
    /**
     * ARGB colours that setTextState switches the label between: normal when idle, selected while
     * a press over the label is held.
     */
    public int normalTextColor = 0xFF333333, selectedTextColor = 0xFFAA0000;
    /**
     * Set on each ACTION_DOWN when the touch x lies within the label's left and right edges; y is
     * not checked.
     */
    public boolean textHit = false;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN and stops at 200. A release after fewer
     * than 8 moves counts as a tap.
     */
    public int moveCount = 0;


    //region constructer
    public lxCountryBtn(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    //endregion

    //region usual function
    //region initviews function
    public final void initViews(@NonNull Context context) {
        this.context = context;
        this.imageView = ViewFactory.createImageView(this.context, this, 0, true);
        // The label starts in the normal colour, so it shows as unselected until a press lands on
        // it.
        this.textView = ViewFactory.createTextView(this.context, this, null, this.normalTextColor, 0, null);
    }
    //endregion

    public final void layoutViews(float width, float height) {
        // Does nothing until setLayoutParams has stored a positive size, so setText before that
        // only changes the text.
        if (this.width <= 0 || this.height <= 0) return;

        float itemh = height;
        // Horizontal padding is 20% of the height and the text size is 40%; a height of 50 gives
        // 10 px padding and 20 px text.
        int hspd = (int) (itemh * 0.2f);
        float txth = itemh * 0.4f;

        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txth);
        // Measured after the new text size is applied, so the width matches the size actually
        // drawn.
        float mtw = AppUtils.measureTextWidth(this.textView);

        // keep the text width between 3 item heights and (width - 3 item heights)
        float tw = mtw + itemh + hspd * 2;
        // The upper limit is tested first. With width 400, height 50 and text measuring 100, tw =
        // 100 + 50 + 20 = 170, which fits between 150 and 250, so tx = 115. Text measuring 300 is
        // cut to 250.
        if (tw > width - itemh * 3) tw = width - itemh * 3;
        else if (tw < itemh * 3) tw = itemh * 3;
        float tx = (width - tw) / 2.0f;
        ViewFactory.setViewMargins(tx, 0.0f, tw, itemh, this.textView);
        // The image is a square as tall as the item and shares the label's left edge, so it sits
        // over the label's left end.
        ViewFactory.setViewMargins(tx, 0.0f, itemh, itemh, this.imageView);

        // The left padding equals the gap plus the image width, so the text starts to the right of
        // the image.
        this.textView.setPadding((int) (hspd + itemh), 0, hspd, 0);

        float tr = itemh / 2.0f;
        // A corner radius of half the height turns both ends of the label into semicircles.
        AppUtils.setRoundBackground(0, 1, 0x80333333, tr, this.textView);
    }
    //endregion

    //region methods
    //region tips
    public void setContent(int imgrsc, String str) {
        setImg(imgrsc);
        setText(str);
    }
    //endregion

    //region touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action regardless of what super does, so this view keeps getting
        // the rest of the gesture.
        super.onTouchEvent(event);

        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // getLeft and getWidth are in this view's coordinates, the same space as
                // event.getX().
                float lft = this.textView.getLeft();
                float rt = lft + this.textView.getWidth();
                this.textHit = x >= lft && x <= rt;

                this.moveCount = 0;
                if (this.textHit) setTextState(true);
            } break;
            case MotionEvent.ACTION_UP:
                // The tap fires whether or not the press began over the label; only the move count
                // decides.
                if (this.moveCount < 8) {
                    if (this.listener != null) this.listener.onSelected(this);
                }
                // falls through to reset the text color
            case MotionEvent.ACTION_CANCEL: {
                // A cancel puts the colour back but never notifies the listener.
                setTextState(false);
            } break;
            case MotionEvent.ACTION_MOVE: {
                // The cap keeps the counter bounded during long drags.
                if (this.moveCount < 200) this.moveCount ++;
            } break;
            default: break;
        }

        return true;
    }
    //endregion

    private void setTextState(boolean slc) {
        this.textView.setTextColor(slc ? this.selectedTextColor : this.normalTextColor);
    }

    public void setImg(int imgrsc) {
        this.imageView.setImageResource(imgrsc);
    }
    //endregion

    //region rewrite
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative values such as MATCH_PARENT or WRAP_CONTENT are skipped, because the layout
        // needs exact pixel sizes.
        if (params.width >= 0 && params.height >= 0)
            layoutViews(this.width = params.width, this.height = params.height);
    }
    //endregion

    //region textset
    public void setText(String str) {
        this.textView.setText(str);
        // Layout runs again so the pill's width and position follow the new text length.
        this.layoutViews(this.width, this.height);
    }

    //endregion

    //region interface
    public interface SelectListener {
        void onSelected(lxCountryBtn view);
    }
    //endregion
}
