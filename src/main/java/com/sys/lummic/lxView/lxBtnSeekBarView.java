/*
 * Builds a numeric control from a minus button, a slider, a plus button and a value label across
 * the top third. The slider holds the value, and every change path (slider drag, button tap,
 * press-and-hold repeat, setValue) ends in updateText, which shows value times scale with an
 * optional unit and suffix. A tap moves the value by the slider's step. Holding a button for
 * initialDelay starts a RepeatThread, which posts growing increments back to the UI thread until
 * the press ends. Listener callbacks report each change with an ActionType.
 */
package com.sys.lummic.lxView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;

import java.util.Locale;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 带增加/减少按钮的可调整滑块
public class lxBtnSeekBarView extends FrameLayout implements lxSlider.OnSliderListener,View.OnTouchListener
{
    public static final String TAG = "lxBtnSeekBarView";
    public Context context = null;
    public lxImg addButton = null;
    public lxImg subButton = null;
    public lxSlider slider = null;
    public TextView valueText = null;
    public OnActionListener listener = null;
    public String unit = null;
    public String suffix = null;
    public float scale = 1.0f;
    /**
     * updateText also handles modes 3 to 5, and any other value prints six decimals.
     */
    public int decimalMode = 0; // 0:整数 1:1位小数, 2:2位小数

    /**
     * Bound to the main looper so repeatRunnable fires on the UI thread, where it starts the
     * repeat thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts ACTION_MOVE events of the current press, capped at 200, and onTouch treats a release
     * below 18 as a tap. repeatRunnable forces it to 200, so a release after auto-repeat adds no
     * extra tap step.
     */
    public int pressTicks = 0;
    public long initialDelay = 1500L;//延迟触发时间
    public long repeatInterval = 100L; // 每次重复调用方法的时间间隔(毫秒)
    public int repeatDirection = 0;//按住状态重复方向值,0表示关闭,-1表示向下减,1表示向上加

    public boolean touchEnabled = true;

    /**
     * Runs initialDelay ms after a button goes down, unless the release removes it first, and
     * switches from tap mode to continuous repeat.
     */
    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            pressTicks=200;
            startRepeat();
        }
    };

    public RepeatThread repeatThread = null;
    /**
     * Background loop that posts value steps to the UI thread. running acts as a stop flag: the
     * loop continues while it is false, and stopRepeat sets it.
     */
    public class RepeatThread extends Thread
    {
        public boolean running = false;
        public long lastTime = 0;
        public long startTime = 0;
        public int seconds = 1;

        @Override
        public void run() {
            while(!running)
            {
                long thisTime = System.currentTimeMillis();
                if(startTime == 0)
                    startTime = thisTime;

                // lastTime starts at 0, so the first pass posts at once, and later passes post
                // only after more than repeatInterval ms. The step is one plus the whole seconds
                // held: 2.5 s into the repeat, seconds is 2 and each post moves the value by 3.
                if((thisTime - lastTime) > repeatInterval)
                {
                    lastTime = thisTime;
                    seconds = (int)((thisTime-startTime) / 1000);
                    // post hands the update to the view's UI thread, because setValue touches
                    // views.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Direction is read when the post runs. Once it is 0 the update is
                            // dropped and no Auto action is sent.
                            if(repeatDirection > 0)
                            {
                                setValue(getValue() + (seconds + 1));
                            }
                            else if(repeatDirection < 0)
                            {
                                setValue(getValue() - (seconds + 1));
                            }
                            else
                                return;
                            if(listener!=null)
                                listener.onAction(lxBtnSeekBarView.this,ActionType.Auto);
                        }
                    });

                }
            }
        }
    }

    public enum ActionType
    {
        Click,
        Down,
        Move,
        Up,
        Cancle,
        Auto
    }
    public interface OnActionListener
    {
        void onAction(lxBtnSeekBarView sender,ActionType action);
    }

    /**
     * changeType 1 is press, 2 is move and 0 is cancel. The text is refreshed for every type,
     * including unlisted ones.
     */
    @Override
    public void onSliderChanged(lxSlider sender, int changeType) {
        updateText();
        switch(changeType)
        {
            case 1: // 按下
                if(listener!=null)
                    listener.onAction(this,ActionType.Down);
                // Stops ancestors such as scroll containers from taking the drag away from the
                // slider until the cancel case releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case 2: // 移动
                if(listener!=null)
                    listener.onAction(this,ActionType.Move);
                break;
            case 0: // 取消
                if(listener!=null)
                    listener.onAction(this,ActionType.Cancle);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    public lxBtnSeekBarView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxBtnSeekBarView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxBtnSeekBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Adds an image button as a child of this frame and routes its touches to onTouch.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final lxImg createButton(int normal,int selected)
    {
        lxImg button = new lxImg(context);
        addView(button);
        button.setPadding(0,0,0,0);
        button.setImages(false,normal, selected);
        button.setOnTouchListener(this);
        return button;
    }
    public final TextView createLabel(String text,int gravity)
    {
        TextView textView = new TextView(context);
        addView(textView);
        textView.setText(text);
        if( gravity <0 )
            textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        else if( gravity > 0 )
            textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        else
            textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF999999);
        textView.setMaxLines(1);
        return textView;
    }
    /**
     * Registers this view as the slider's listener so slider changes arrive in onSliderChanged.
     */
    public final lxSlider createSlider(@NonNull Context context, FrameLayout parent)
    {
        lxSlider lxSldr = new lxSlider(context);
        lxSldr.listener = this;
        parent.addView(lxSldr);
        return lxSldr;
    }
    /**
     * Children are added as buttons, slider, then label, and FrameLayout draws later children on
     * top, so the label overlays the others. updateText at the end fills the label from the
     * slider's initial value.
     */
    public final void init(@NonNull Context context)
    {
        this.context = context;

        addButton = createButton(R.mipmap.sl_addbtn_nor, R.mipmap.sl_addbtn_sel);
        subButton = createButton(R.mipmap.sl_subbtn_nor, R.mipmap.sl_subbtn_sel);
        slider = createSlider(this.context, this);
        valueText = createLabel(null, 0);
        updateText();

    }
    /**
     * Returns the value as displayed: raw 25 with scale 0.1 gives 2.5.
     */
    public float getShowSclValue()
    {
        return this.getValue()*scale;
    }
    public float getShowVlScl()
    {
        return this.scale;
    }
    public float getValue()
    {
        return slider.getValue();
    }

    /**
     * Sets display format, range and repeat speed in one call. The int range is widened to float
     * for setSliderRange.
     */
    public void setup(String unit,String suffix,float scale, int decimalMode, int sliderStart, int sliderEnd, long repeatInterval)
    {
        this.unit = unit;
        this.suffix = suffix;
        this.scale = scale;
        this.decimalMode = decimalMode;
        this.repeatInterval = repeatInterval;
        this.setSliderRange(sliderStart,sliderEnd);
    }

    public void setSliderRange(float sliderStart, float sliderEnd)
    {
        slider.setRange(sliderStart, sliderEnd);
    }
    public void setUnitAndRange(String unit,int start,int end)
    {
        this.unit = unit;
        this.setSliderRange(start,end);
    }
    /**
     * stopRepeat clears repeatThread first, so the null check always passes and each call starts a
     * fresh thread.
     */
    public final void startRepeat()
    {
        stopRepeat();
        if(repeatThread == null)
        {
            repeatThread = new RepeatThread();
            repeatThread.start();
        }
    }
    /**
     * Sets the thread's stop flag and interrupts it. Dropping the reference lets startRepeat
     * create a new one.
     */
    public final void stopRepeat()
    {
        if(repeatThread != null)
        {
            repeatThread.running = true;
            repeatThread.interrupt();
            repeatThread = null;
        }
    }
    /**
     * Builds the prefix unit plus colon when unit is set, then the scaled value, then the suffix.
     * Raw 25, scale 0.1, unit T, suffix s and mode 1 give T:2.5s. Locale.ENGLISH keeps the dot as
     * the decimal separator whatever the device locale.
     */
    public final void updateText()
    {
        float value = getValue()*scale;
        String unitS = (unit==null)?"":(this.unit+":");
        String suffixS = (suffix==null)?"":suffix;
        switch(this.decimalMode)
        {
            case 0: valueText.setText(String.format(Locale.ENGLISH, "%s%.0f%s",unitS,value,suffixS)); break;
            case 1: valueText.setText(String.format(Locale.ENGLISH, "%s%.1f%s",unitS,value,suffixS)); break;
            case 2: valueText.setText(String.format(Locale.ENGLISH, "%s%.2f%s",unitS,value,suffixS)); break;
            case 3: valueText.setText(String.format(Locale.ENGLISH, "%s%.3f%s",unitS,value,suffixS)); break;
            case 4: valueText.setText(String.format(Locale.ENGLISH, "%s%.4f%s",unitS,value,suffixS)); break;
            case 5: valueText.setText(String.format(Locale.ENGLISH, "%s%.5f%s",unitS,value,suffixS)); break;
            default:valueText.setText(String.format(Locale.ENGLISH, "%s%f%s",unitS,value,suffixS)); break;
        }
    }
    /**
     * Returns false in every case, so each button's own touch handling still runs after this
     * listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (!this.touchEnabled) {
            return false;
        }

        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressTicks = 0;
                // Direction is set only while no repeat is active. With one button already held, a
                // press on the other changes neither the direction nor the timer.
                if (repeatDirection==0) {
                    repeatDirection = (view == subButton) ? -1 : ((view == addButton) ? 1 : 0);
                    handler.postDelayed(repeatRunnable, initialDelay);
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(repeatRunnable);
                // Repeat stops only when the released button matches the running direction. With
                // add held (direction 1) and sub tapped, sub's release fails this test, so adding
                // continues.
                if( (repeatDirection<0 && view==subButton) || (repeatDirection>0 && view==addButton) || (repeatDirection==0) ) {
                    repeatDirection = 0;
                    stopRepeat();
                }
                // A press with fewer than 18 move events counts as a tap and moves the value by
                // one slider step.
                if(pressTicks<18)
                {
                    float step = slider.getDxVl();
                    // Only the two buttons take a step. Any other view returns false with no
                    // Click.
                    if(view == addButton)
                        setValue(getValue() + step);
                    else if(view == subButton)
                        setValue(getValue() - step);
                    else
                        return false;
                    if(listener!=null)
                        listener.onAction(this,ActionType.Click);
                }
                break;
            // Same stop rule as a release, but a cancelled press never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                if( (repeatDirection<0 && view==subButton) || (repeatDirection>0 && view==addButton) || (repeatDirection==0) ) {
                    repeatDirection = 0;
                    stopRepeat();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressTicks < 200)
                    pressTicks++;
                break;
        }
        return false;
    }

    public void setDxVl(float step)
    {
        slider.setDxVl(step);
    }

    /**
     * Lays out only for explicit pixel sizes, since MATCH_PARENT and WRAP_CONTENT are negative. lw
     * is the width minus two height-sized squares. At 600 by 100: sub at 0, slider from 100 with
     * width 400, add at 500, and the label spans the full width, 33.3 px high with 26.7 px text.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp)
    {
        super.setLayoutParams(lp);
        if( lp.width <0 || lp.height <0)
            return;
        float h = lp.height;
        float w = lp.width;
        float lw = w-h*2;
        float lh = h/3;

        AppUtils.setFrameMargins(0,0,w,lh,valueText);
        AppUtils.setFrameMargins(0,0,h,h,subButton);
        AppUtils.setFrameMargins(h,0,lw,h,slider);
        AppUtils.setFrameMargins(h+lw,0,h,h,addButton);

        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,lh*0.8f);
        // Horizontal padding of h keeps the label text out of the two button columns.
        valueText.setPadding((int)h,0,(int)h,0);
    }

    public void setShowFloatNb(int fi)
    {
        this.decimalMode = fi;
    }
    /**
     * Converts a displayed value back to raw by dividing by scale, the inverse of getShowSclValue.
     */
    public void setShowSclValue(int vl)
    {
        this.setValue(vl/this.scale);
    }

    public void setSwQjBgColor(int color)
    {
        slider.setSwQjBgColor(color);
    }

    /**
     * Besides detaching and dimming the buttons, cancels any pending hold timer and running repeat
     * so a press in progress stops. touchEnabled is left unchanged.
     */
    public void setTouchEnable(boolean fi)
    {
        addButton.setThouchEnable(fi);
        subButton.setThouchEnable(fi);
        addButton.setOnTouchListener(fi?this:null);
        subButton.setOnTouchListener(fi?this:null);
        slider.setEnable(fi);
        addButton.setAlpha(fi?1.0f:0.3f);
        subButton.setAlpha(fi?1.0f:0.3f);
        handler.removeCallbacks(repeatRunnable);
        repeatDirection = 0;
        stopRepeat();
    }
    /**
     * Programmatic changes pass through here so the label stays in step with the slider. No
     * listener is called.
     */
    public void setValue(float value)
    {
        slider.setValue(value);
        updateText();
    }
}
