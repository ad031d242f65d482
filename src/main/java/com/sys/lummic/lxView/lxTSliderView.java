/*
 * A horizontal integer slider with a title on the left, a rounded track, a round thumb, a value
 * label that follows the thumb, and evenly spaced scale labels under the track. The geometry comes
 * from the layout params' width and height: setLayoutParams calls relayout, and relayout ends by
 * calling setValue. Every value passes through setValue, which clamps it to the range, truncates
 * it to a whole number, and moves the thumb and value label to match. Once a touch moves more than
 * 5 px, it drags the value in proportion to x. A touch that never moves that far nudges the value
 * by one step toward the side of the track it lands on.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * The geometry fields stay at their defaults until a positive width and height reach relayout.
 */
public class lxTSliderView extends FrameLayout {
    public static final String TAG = "lxTSliderView";

    public Context context = null;
    public TextView titleView = null;
    public TextView valueView = null;
    public FrameLayout trackView = null;
    public FrameLayout thumbView = null;
    public final List<TextView> scaleLabels = new ArrayList<>();

    /**
     * These hold the last size from the layout params, and they stay 0 until setLayoutParams runs.
     * While they are 0, relayout returns at once, so the configure and setRange calls before that
     * point change only values and text.
     */
    public float viewWidth = 0F;
    public float viewHeight = 0F;
    public float leftWidth = 0F;
    public float currentHeight = 0F;
    public float trackInset = 0F;
    public float trackLength = 0F;
    public float barHeight = 15F;
    public float thumbSize = 30F;
    public float labelHeight = 0F;
    public float labelWidth = 0F;

    public final PointF downPoint = new PointF();
    public final PointF lastPoint = new PointF();

    /**
     * Set to 0 on ACTION_DOWN and to 1 once the pointer leaves the touch slop. While it is 1,
     * moves drag the value. An ACTION_UP while it is still 0 counts as a tap.
     */
    public int dragState = 0;
    public float minValue = 0F;
    public float maxValue = 100F;
    public float value = 0F;

    public lxTSliderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public static lxTSliderView create(@NonNull Context context, ViewGroup parent, String title, int defaultValue, int minValue, int maxValue, int stepCount) {
        lxTSliderView view = new lxTSliderView(context);
        view.configure(title, defaultValue, minValue, maxValue, stepCount);
        parent.addView(view);
        return view;
    }

    /**
     * Compares the straight-line distance from the down point against 5 px. For example, a move of
     * (3, 4) is exactly 5 and does not exceed it, but a move of (4, 4) is about 5.66 and does.
     */
    public final boolean exceedsTouchSlop(PointF start, float currentX, float currentY) {
        float dx = Math.abs(start.x - currentX);
        float dy = Math.abs(start.y - currentY);
        return Math.sqrt(Math.pow(dx, 2.0D) + Math.pow(dy, 2.0D)) > 5.0D;
    }

    public final void init(@NonNull Context context) {
        this.context = context;
        this.titleView = ViewFactory.createTextView(this.context, this, null, 0xFF000000, 0, null);
        this.valueView = ViewFactory.createTextView(this.context, this, null, 0xFF000000, 0, null);
        this.trackView = ViewFactory.createFrameLayout(this.context, this, 0xFFAAAAAA);
        this.thumbView = ViewFactory.createFrameLayout(this.context, this, 0xFFFF3333);
        this.scaleLabels.clear();
    }

    /**
     * Every measure is a fraction of the height, except the title column. For width 400 and height
     * 110: leftWidth 104, trackInset 44, trackLength 400 - 104 - 88 = 208, barHeight 10, thumbSize
     * 30, labelHeight 44, labelWidth 88.
     */
    public final void relayout(float width, float height) {
        float offset = 0F;
        if (width <= 0F || height <= 0F) {
            return;
        }

        this.leftWidth = width * 0.26F;
        this.trackInset = height * 0.4F;
        this.trackLength = width - this.leftWidth - this.trackInset * 2.0F;
        this.currentHeight = height;
        this.barHeight = height * 0.09090909F;
        this.thumbSize = this.barHeight * 3.0F;
        this.labelHeight = height / 2.0F * 0.8F;
        this.labelWidth = this.labelHeight * 2.0F;

        ViewFactory.setViewFrame(0.0F, 0.0F, this.leftWidth, height, this.titleView);
        ViewFactory.setViewFrame(this.leftWidth + this.trackInset, (height - this.barHeight) / 2.0F, this.trackLength, this.barHeight, this.trackView);

        float scaleLeft = this.leftWidth + this.trackInset;
        float scaleTop = height - this.labelHeight;

        // Needs at least two labels, because the spacing divides by count - 1. With stepCount 3
        // there are five labels, spaced 208 / 4 = 52 apart. Over a range of 0 to 100 they read 0,
        // 25, 50, 75 and 100.
        if (this.scaleLabels.size() > 1) {
            float spacing = this.trackLength / (float) (this.scaleLabels.size() - 1);
            for (int index = 0; index < this.scaleLabels.size(); ++index) {
                TextView label = this.scaleLabels.get(index);
                label.setText(String.format(Locale.ENGLISH, "%.0f", this.minValue + offset / this.trackLength * (this.maxValue - this.minValue)));
                label.setTextSize(0, this.labelHeight * 0.6F);
                ViewFactory.setViewFrame(scaleLeft + offset - this.labelWidth / 2.0F, scaleTop, this.labelWidth, this.labelHeight, label);
                offset += spacing;
            }
        }

        this.titleView.setTextSize(0, height * 0.9F * 0.4F);
        this.valueView.setTextSize(0, this.labelHeight * 0.6F);

        // The corner radii are half the bar height and half the thumb size, which makes the track
        // a pill and the thumb a circle.
        AppUtils.setRoundBackground(0xFFAAAAAA, 0, 0, this.barHeight / 2.0F, this.trackView);
        AppUtils.setRoundBackground(0xFFFF3333, 0, 0, this.thumbSize / 2.0F, this.thumbView);

        // Moves the thumb and the value label again using the new geometry.
        this.setValue(this.value);
    }

    /**
     * Clamps the current value into the new range before laying out again, so the thumb never sits
     * outside the track.
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = (float) minValue;
        this.maxValue = (float) maxValue;
        this.setValue(this.value);
        this.relayout(this.viewWidth, this.viewHeight);
    }

    /**
     * Creates stepCount + 2 scale labels, that is, stepCount marks between the two end labels. The
     * old labels are removed from the view before the list is cleared; otherwise they would stay
     * on screen with no way to reach them.
     */
    public void configure(String title, int defaultValue, int minValue, int maxValue, int stepCount) {
        this.minValue = (float) minValue;
        this.maxValue = (float) maxValue;
        this.setValue((float) defaultValue);
        this.titleView.setText(title);

        for (TextView label : this.scaleLabels) {
            this.removeView(label);
        }
        this.scaleLabels.clear();
        for (int i = 0; i < stepCount + 2; ++i) {
            this.scaleLabels.add(ViewFactory.createTextView(this.context, this, null, 0xFF999999, 0, null));
        }

        this.relayout(this.viewWidth, this.viewHeight);
    }

    public float getValue() {
        return this.value;
    }

    /**
     * Always returns true, so this view keeps every event of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.downPoint.set(currentX, currentY);
                this.lastPoint.set(currentX, currentY);
                this.dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                //移动距离
                PointF delta = new PointF(this.lastPoint.x - currentX, this.lastPoint.y - currentY);
                this.lastPoint.set(currentX, currentY);
                if (this.dragState == 0 && this.exceedsTouchSlop(this.downPoint, currentX, currentY)) {
                    this.dragState = 1;
                    new StringBuilder().append("onTouchEvent  \u6ed1\u52a8: ").append(delta);
                }
                if (this.dragState == 1) {
                    // Maps x to a fraction of the track measured from its left end. Points past
                    // either end give a fraction below 0 or above 1, which setValue then clamps.
                    // For example, with the 400 × 110 geometry above and a range of 0 to 100, x =
                    // 200 gives (200 - 148) / 208 = 0.25, so the value becomes 25.
                    float seekPrecent = (currentX - (this.leftWidth + this.trackInset)) / this.trackLength;
                    this.setValue(this.minValue + seekPrecent * (this.maxValue - this.minValue));
                }
                break;

            case MotionEvent.ACTION_UP:
                // This is a tap, because the slop was never exceeded. The side is judged against
                // the track's midpoint, which is 148 + 104 = 252 in the example above. The tap
                // changes the value by exactly one, within the range.
                if (this.dragState == 0) {
                    if (currentX < this.leftWidth + this.trackInset + this.trackLength / 2.0F) {
                        this.setValue(this.value - 1.0F);
                    } else {
                        this.setValue(this.value + 1.0F);
                    }
                }
                break;

        }
        return true;
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT arrive as negative sizes. relayout ignores those, so only
     * explicit sizes lay out this view.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        this.viewWidth = layoutParams.width;
        this.viewHeight = layoutParams.height;
        this.relayout(this.viewWidth, this.viewHeight);
    }

    /**
     * The value is clamped first and then cast to int, so 37.8 becomes 37 and -2.5 becomes -2. The
     * thumb is centred at the value's proportional spot on the track, and the value label sits
     * above it at y 0.
     */
    public void setValue(float value) {
        if (value < this.minValue) {
            value = this.minValue;
        } else if (value > this.maxValue) {
            value = this.maxValue;
        }

        this.value = (float) ((int) value);
        this.valueView.setText(String.format(Locale.ENGLISH, "%.0f", this.value));
        float thumbCenterX = this.leftWidth + this.trackInset + this.trackLength * (this.value - this.minValue) / (this.maxValue - this.minValue);
        ViewFactory.setViewFrame(thumbCenterX - this.thumbSize / 2.0F, (this.currentHeight - this.thumbSize) / 2.0F, this.thumbSize, this.thumbSize, this.thumbView);
        ViewFactory.setViewFrame(thumbCenterX - this.labelWidth / 2.0F, 0.0F, this.labelWidth, this.labelHeight, this.valueView);
    }

    public lxTSliderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxTSliderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
}
