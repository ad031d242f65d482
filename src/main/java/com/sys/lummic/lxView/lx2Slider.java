/*
 * A two-thumb range slider built entirely in code from plain FrameLayouts: background, track,
 * range bar and two thumbs. setValues clamps, snaps and orders the value pair, and then places the
 * thumbs and range bar from the pixel geometry that setLayoutParams works out from an exact size.
 * On touch-down, the thumb nearer the touch is chosen. Moves drag that thumb and swap the active
 * thumb when it passes the other one. Each stage is reported to the listener. setSwQjBgColor picks
 * one of three colour presets, and updateColors applies them.
 */
package com.sys.lummic.lxView;

import android.annotation.SuppressLint;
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

public class lx2Slider extends FrameLayout {

    public interface OnSliderChangeListener{
        void onSliderChanged(lx2Slider sclSlider, int action); // action 0: released, 1: pressed, 2: moved
    }
    public static final String TAG = "lxSclSlider";
    public Context context = null;
    public View bgView = null;
    public FrameLayout rangeBar = null,trackBar = null;
    public FrameLayout thumb1 = null,thumb2 = null;
    public OnSliderChangeListener listener = null;

    /**
     * These defaults hold only until setLayoutParams gets an exact size. After that, trackLength
     * is the view width, trackHeight is at least 6, and thumbWidth and thumbSize are 30% of the
     * height.
     */
    public float height = 0,width = 0,thumbWidth = 40,thumbSize = 40,trackHeight = 6,trackLength = 0;
    /**
     * The thumb dragged by the current gesture: 1 or 2. It is set on touch-down and flipped when
     * the thumbs cross.
     */
    public int activeThumb = 1;
    public int thumbColor = -6618883,rangeColor = -6618883,trackColor = -4605511;
    public float maxValue = 100.f,minValue = 0.f;
    public float value1 = 0.f,value2 = 100.f,step = 1;
    public boolean enabled = true;

    public lx2Slider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lx2Slider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lx2Slider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order of the addView calls sets the drawing order: later children draw on top, so the
     * thumbs cover the range bar, which covers the track. setSwQjBgColor(0) applies the first
     * colour preset before any layout size is known.
     */
    public final void init(Context context){
        this.context = context;
        bgView = new FrameLayout(context);
        trackBar = new FrameLayout(this.context);
        rangeBar = new FrameLayout(this.context);
        thumb1 = new FrameLayout(this.context);
        thumb2 = new FrameLayout(this.context);

        addView(bgView);

        addView(trackBar);
        addView(rangeBar);

        addView(thumb1);
        addView(thumb2);
        setSwQjBgColor(0);
    }
    /**
     * Rounds to the nearest multiple of step, counted from zero rather than from minValue. A step
     * of 0 turns snapping off. Example with step 5: 12.4/5 = 2.48 rounds to 2, giving 10, and
     * 12.5/5 = 2.5 rounds to 3, giving 15.
     */
    public final float snapToStep(float value) {
        if (step == 0) return value;
        return Math.round(value / step) * step;
    }

    public boolean isSliderEnabled() {
        return enabled;
    }

    /**
     * Reversed bounds are swapped. The current values are then passed through setValues so they
     * are clamped into the new range and the views are moved.
     */
    public void setRange(float min, float max) {
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
        setValues(value1, value2);
    }
    public void setColors(int thumbCol, int rangeCol, int trackCol) {

        this.rangeColor = rangeCol;
        this.trackColor = trackCol;
        this.thumbColor = thumbCol;

        updateColors();
    }
    /**
     * Each input is clamped, the pair is ordered, and then each is snapped. Snapping can land
     * outside the range, so the result is clamped again. Example with range 0 to 100, step 10, v1
     * = 80 and v2 = 23: value1 = snap(23) = 20 and value2 = snap(80) = 80.
     */
    public void setValues(float v1, float v2) {
        if(v1<=minValue)v1 = minValue;
        else if(v1 >= maxValue)v1 = maxValue;
        if(v2<=minValue)v2 = minValue;
        else if(v2 >= maxValue)v2 = maxValue;
        value1 = Math.min(maxValue, Math.max(minValue, snapToStep(Math.min(v1, v2))));
        value2 = Math.min(maxValue, Math.max(minValue, snapToStep(Math.max(v1, v2))));
        float slLeft = 0;
        // The thumb's left edge runs from 0 to trackLength - thumbWidth, so a full-range thumb
        // ends exactly at the track end. Example: trackLength 500, thumbWidth 60 and percent 0.5
        // give 220.
        float px1 = slLeft + (trackLength-thumbWidth)*getPercent1();
        float px2 = slLeft + (trackLength-thumbWidth)*getPercent2();
        Logger.log(TAG,"setValue vl1:%6.2f/%-6.2f  vl2:%6.2f/%-6.2f   pc:%5.2f/%-5.2f   ofx:%8.2f  [%.1f~%.1f]",v1,value1,v2,value2,getPercent1(),getPercent2(),trackLength-thumbWidth,minValue,maxValue);
        // Vertical offsets are half the leftover height, which centres the bar and thumbs in the
        // view.
        AppUtils.setFrameMargins(px1+thumbWidth/2, (height - trackHeight) / 2, px2 - px1 +thumbWidth/2,  trackHeight, rangeBar);

        AppUtils.setFrameMargins(px1, (height - thumbSize) / 2, thumbWidth, thumbSize, thumb1);
        AppUtils.setFrameMargins(px2, (height - thumbSize) / 2, thumbWidth, thumbSize, thumb2);
        updateColors();
    }
    /**
     * Runs after every setValues and setColors call and reads trackHeight and thumbSize. So after
     * setLayoutParams changes the sizes, the backgrounds are applied again with the new sizes.
     */
    public final void updateColors() {

        AppUtils.setRoundBackground(trackColor,0,0,trackHeight/2.f,trackBar);
        AppUtils.setRoundBackground(rangeColor,0,0,trackHeight/2.f,rangeBar);
        AppUtils.setRoundBackground(thumbColor,0,0,thumbSize/2.f,thumb1);
        AppUtils.setRoundBackground(thumbColor,0,0,thumbSize/2.f,thumb2);
    }
    /**
     * The value's fraction of the range, from 0 to 1 while the value is in range. It needs
     * maxValue to be greater than minValue.
     */
    public float getPercent1() {
        return (value1 - minValue) / (maxValue - minValue);
    }
    public float getPercent2() {
        return (value2 - minValue) / (maxValue - minValue);
    }
    public float getValue1(){
        return value1;
    }
    public float getValue2(){
        return value2;
    }

    /**
     * When disabled, false is returned so the gesture is not kept here. Otherwise every event is
     * taken.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!enabled)return false;
        float px1,px;
        px1 = event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(listener!=null)listener.onSliderChanged(this,1);
                // grab the thumb closest to the touch point
                float libl = Math.abs(px1 -thumb1.getLeft() );
                float libr = Math.abs(px1 -thumb2.getLeft() );
                if(libl<libr){
                    activeThumb = 1;
                }
                else{
                    activeThumb = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The reverse of the pixel mapping in setValues. Half a thumb is taken off so that
                // a finger at a thumb's centre maps to that thumb's value. Example: trackLength
                // 500, thumbWidth 60, range 0 to 100, touch at x 250 gives 220/440 = 0.5, so 50.
                px = (px1-(thumbWidth/2))/(trackLength-thumbWidth);
                px = px*(maxValue-minValue) + minValue;

                new StringBuilder().append("setValue  px1: ").append(px);
                // This must be worked out before setValues, because setValues reorders the pair.
                // Example: dragging thumb 1 to 70 while value2 is 60 stores 60 and 70, and the
                // drag continues on thumb 2.
                boolean crossed = activeThumb==1 ? px > value2 : px < value1;
                setValues(activeThumb==1?px:value1, activeThumb==2?px:value2);
                // After the pair is re-sorted, the dragged value belongs to the other thumb.
                if(crossed)activeThumb = activeThumb==1 ? 2 : 1;

                if(listener!=null)listener.onSliderChanged(this,2);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The final position is applied once more and the listener gets 0. There is no
                // crossing check here because the gesture ends.
                px = (px1-(thumbWidth/2))/(trackLength-thumbWidth);
                px = px*(maxValue-minValue) + minValue;
                new StringBuilder().append("setValue  px: ").append(px);
                setValues(activeThumb==1?px:value1, activeThumb==2?px:value2);

                if(listener!=null)listener.onSliderChanged(this,0);
                break;

        }
        return true;
    }

    /**
     * Values already set are not snapped again until the next setValues call.
     */
    public void setStep(float inc){
        step = inc;
    }
    /**
     * onTouchEvent checks this flag. The lowered alpha only shows the state visually.
     */
    public void setEnable(boolean enable){
        enabled = enable;

        setAlpha(enabled? 1.f:0.3f);
        setClickable(enabled);
    }

    /**
     * Sizes are derived only for exact pixel sizes, not MATCH_PARENT or WRAP_CONTENT. Example with
     * height 100: trackHeight is max(4, 6) = 6, and each thumb is 30 px. trackLength equals width,
     * so the horizontal offset is 0. The range bar placement here is replaced by the setValues
     * call at the end.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width>=0 && params.height >=0){
            width = params.width;
            height = params.height;

            trackLength = width;

            trackHeight = Math.max(height*0.04f,6);
            thumbWidth = thumbSize = height*0.3f;
            new StringBuilder().append("setLayoutParams xxh slH: ").append(trackHeight);
            AppUtils.setFrameMargins((width-trackLength)/2, (height - trackHeight) / 2, trackLength,  trackHeight, rangeBar);
            AppUtils.setFrameMargins((width-trackLength)/2, (height - trackHeight) / 2, trackLength-2.f,  trackHeight, trackBar);
            setValues(value1,value2);
        }
    }

    /**
     * Preset 0 gives the thumb and range bar one colour and the track another. Preset 1 gives all
     * three the same colour. Any other value gives the range bar and track each other's colours
     * from preset 0.
     */
    public void setSwQjBgColor(int bgColor){

        //rangeColor和trackColor互换颜色
        if(bgColor==0)
            setColors(0xFF9B00FD,0xFF9B00FD,0xFFB9B9B9);
        else if(bgColor==1){
            setColors(0xFFB9B9B9,0xFFB9B9B9,0xFFB9B9B9);
        }else{
            setColors(0xFF9B00FD,0xFFB9B9B9,0xFF9B00FD);
        }
    }
}
