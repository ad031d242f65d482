/*
 * A FrameLayout row with an icon, a label, a numeric input, a single-value seek bar, a range seek
 * bar and an image button, all created in init. The showRange, showSeekBar and showInput methods
 * choose which widgets are visible and then call layoutChildren, which places them using the width
 * and height stored by setLayoutParams. A tap on the row is reported to listener as action 0 and a
 * button click as action 1, while seek bar changes reach valueListener with the bar's value.
 * Selection swaps the icon image and turns touch on the seek bars on or off.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.lummic.R;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImgTxtIptView extends FrameLayout implements View.OnClickListener, lxBtnSeekBarView.OnActionListener {
    public static final String TAG = "lxNumberView";
    public ActionListener listener = null;
    public ValueListener valueListener = null;
    static public interface ActionListener{
        void onAction(lxImgTxtIptView view, int action);
    }
    static public interface ValueListener{
        void onValueChanged(lxImgTxtIptView view, float value);
    }
    public Context context = null;
    public ImageView icon =  null;
    public TextView label = null;
    public lxInputView input = null;
    public lxBtnSeekBarView seekBar = null;
    public lxT2SeekBarView rangeSeekBar = null;
    public lxImg button = null;
    /**
     * Caller-assigned identifier; each show method overwrites it with its first argument.
     */
    public int mid = -1;
    /**
     * Share of the row width given to the seek bars in layoutChildren before the button's square
     * is subtracted.
     */
    public float barScale = 0.5f;
    public static final int STEP = 5;
    public int normalRes = R.mipmap.select_nor;
    public int selRes = R.mipmap.select_sel;
    public boolean selected=false;
    /**
     * Pixel size taken from the last non-negative layout params; while either value is 0,
     * layoutChildren does nothing.
     */
    public float width = 0;
    public float height = 0;
    public int pressCount = 0;
    public boolean enabled = true;

    public lxImgTxtIptView(@NonNull Context context) {
        super(context);
        this.init(context);

    }
    /**
     * Forwards every seek bar action, whatever its type, as a value change carrying the bar's
     * current value.
     */
    @Override
    public void onAction(lxBtnSeekBarView view, lxBtnSeekBarView.ActionType actionType) {
        if(valueListener!=null)
            valueListener.onValueChanged(this,view.getValue());
    }


    public lxImgTxtIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxImgTxtIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
    public final lxInputView createInputView(@NonNull Context context ,com.sys.lummic.lxView.InputType inputType,String text,String hint, FrameLayout frameLayout) {
        lxInputView v = new lxInputView(context);
        frameLayout.addView(v);
        v.setup(inputType,text, hint);
        return v;
    }

    /**
     * Registers this row as the bar's listener so the bar's actions arrive in onAction.
     */
    public final lxBtnSeekBarView createSeekBar(){
        lxBtnSeekBarView sb = new lxBtnSeekBarView(context);
        sb.listener = this;
        this.addView(sb);
        return sb;
    }
    public final void init(Context context) {
        this.context  = context;

        icon= new ImageView(this.context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(icon);
        label = createLabel(null,-1,this);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setMaxLines(2);

        input =createInputView(this.context, com.sys.lummic.lxView.InputType.NUMBER,null,null,this);


        seekBar = createSeekBar();
        seekBar.setShowFloatNb(1);

        button = createButton();

        rangeSeekBar = new lxT2SeekBarView(this.context);
        this.addView(rangeSeekBar);
        rangeSeekBar.setShowFloatNb(1);


        // Calling setSel with the initial false value sets the icon and disables touch on both
        // seek bars until the row is selected.
        highlightLabel(false);
        setSel(selected);
    }

    public boolean isSel() {
        return selected;
    }

    public final TextView createLabel(String s, int gr, FrameLayout f) {
        int ggr = Gravity.CENTER;
        // A negative gr aligns the text left, a positive one right, and 0 centres it; all three
        // keep it vertically centred.
        if(gr<0) ggr = Gravity.CENTER_VERTICAL|Gravity.LEFT;
        else if(gr>0) ggr = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        TextView label = new TextView(context);
        label.setText(s);
        label.setTextColor(0xFF939598);
        label.setMaxLines(1);
        label.setGravity(ggr);
        f.addView(label);
        return label;
    }

    public final lxImg createButton() {
        lxImg btv = new lxImg(context);
        btv.setImages(false, R.mipmap.addbtn_nor,R.mipmap.addbtn_sel);
        btv.setOnClickListener(this);
        btv.setPadding(0,0,0,0);
        btv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(btv);
        return btv;
    }
    public String getIptText(){
        if(input!=null)
            return input.getText();
        return null;
    }
    public int getMid() {
        return mid;
    }
    public String getText(){
        return  label.getText().toString();
    }


    public float getValue() {

        return seekBar.getValue();
    }
    public float getValue1() {return  rangeSeekBar.getValue1();}
    public float getValue2() {return rangeSeekBar.getValue2();}

    public final void highlightLabel(boolean highlightColor) {
        label.setTextColor(highlightColor ? 0xFF0080FF : 0xFF939598);
    }

    public final void layoutChildren(){
        if(width<=0||height<=0) return;

        // The button's visibility decides whether a height-wide square is kept free at the right
        // edge.
        boolean canDel = button.getVisibility()==VISIBLE;
        input.getVisibility();
        boolean ssBar = seekBar.getVisibility()==VISIBLE;

        float vsH = width-height/2;

        float ipX0 = width/2;

        float ipW = width/2-height;

        // With width 600, height 100, barScale 0.5 and a visible button, sbW is 300 - 100 = 200
        // and sbX0 is 600 - 200 - 100 = 300, so sbX0 + sbW equals width - height, the value passed
        // first for the button.
        float sbW = width*barScale-(canDel?height:0);
        float sbX0 = width-sbW-(canDel?height:0);
        new StringBuilder().append("setLayoutParams: kkkkk1:").append(sbW).append("  ").append(label.getText()).append("  ").append(barScale);
        AppUtils.setFrameMargins(0, 0, height/2,height, icon);
        AppUtils.setFrameMargins(0+height/2, 0,vsH ,height, label);
        AppUtils.setFrameMargins(width-height, 0, height,height, button);

        // The input gets x = width/2 and width/2 - height, e.g. 300 and 200 for a 600 by 100 row.
        AppUtils.setFrameMargins(ipX0, 0, ipW ,height, input);
        AppUtils.setFrameMargins(sbX0, 0, sbW ,height, seekBar);
        AppUtils.setFrameMargins(sbX0, 0, sbW ,height, rangeSeekBar);

        // Label text is a third of the row height, e.g. 33 px for a 100 px row.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,height*0.33f);
        // Keep the label text clear of the widgets drawn over its right side.
        float off = 0;
        if(canDel) off = height;
        float off2 = 0;
        if(ssBar) off2 = width/2;
        float off3 = 0;
        if(ssBar) off3 = sbW;
        // The right padding is the largest of the three widths, e.g. max(100, 300, 200) = 300 px
        // for the row above, so the label still reserves space when the seek bar is hidden but the
        // button is shown.
        float off4 =  (Math.max(Math.max(off,off2),off3));
        label.setPadding(0,0,(int)off4,0);
    }

    public void showRange(int m, String s, int start, int en) {
        mid = m;
        label.setText(s);
        input.setVisibility(GONE);
        rangeSeekBar.setVisibility(VISIBLE);
        button.setVisibility(GONE);
        seekBar.setVisibility(GONE);
        layoutChildren();

        // The range values are applied after the row has been laid out for range mode.
        rangeSeekBar.setValues(start,en);
    }

    public void showSeekBar(int m, String s, boolean canDel) {
        mid = m;
        label.setText(s);
        input.setVisibility(GONE);
        rangeSeekBar.setVisibility(GONE);
        button.setVisibility(canDel?VISIBLE:GONE);
        seekBar.setVisibility(VISIBLE);
        layoutChildren();
    }

    /**
     * canClear decides only whether the input is visible; canDel does the same for the button.
     */
    public void showInput(int m, String s, boolean canClear, boolean canDel) {
        mid = m;
        label.setText(s);
        input.setVisibility(canClear?VISIBLE:GONE);
        rangeSeekBar.setVisibility(GONE);
        button.setVisibility(canDel?VISIBLE:GONE);
        seekBar.setVisibility(GONE);
        layoutChildren();
    }



    public void setRangeValues(float val1, float val2) {
        rangeSeekBar.setValues(val1,val2);
    }
    public void setStepRange(int min,int max,float unit) {
        rangeSeekBar.setDxVl(unit);
        rangeSeekBar.setRawValues(min,max);
    }

    public void setInputTextAndHint(String text,String hint){
        input.setText(text);
        input.setHint(hint);
    }
    @Override
    public void onClick(View view) {
        if(view==button){
            if(listener!=null)
                listener.onAction(this,1);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs before the enabled check, so a disabled row still gets default
        // touch handling but no highlight and no callback.
        super.onTouchEvent(event);
        if (!enabled)return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressCount = 0;
                highlightLabel(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The count stops at 200 so a long drag never overflows it; only its comparison
                // with 18 is used.
                if(pressCount<200) ++pressCount;
                break;
            case MotionEvent.ACTION_CANCEL:
                highlightLabel(false);
                break;
            case MotionEvent.ACTION_UP:
                highlightLabel(false);
                // Only a release after few move events counts as a tap.
                if (pressCount < 18) {
                    if (listener != null) {
                        listener.onAction(this, 0);
                    }
                }
                break;
        }
        // Returning true for every event keeps the whole gesture on this view, so the UP event
        // always arrives here.
        return true;
    }

    public void setSeekRange(float min, float max, float unit) {
        seekBar.setDxVl(unit);
        seekBar.setSliderRange(min,max);
    }
    public void setButtonImages(int normalRes, int selectedRes) {
        button.setImages(false,normalRes,selectedRes);
    }

    public void setSeekParams(String preFix, String lab, float showLabel, int color, int defColor, int textSize, long animDur) {
        seekBar.setup(preFix,  lab, showLabel,  color,  defColor,  textSize,  animDur);

    }

    public void setSelectedValue(boolean selected, int value) {
        setSel(selected);
        setValue(value);
    }

    public void setBarWScl(float barW) {
        this.barScale = barW;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params keep the stored size and skip
        // relayout.
        if(params.width>=0&&params.height>=0){
            width = params.width;
            height = params.height;
            layoutChildren();
        }
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setSeekBarEnable(boolean enable) {
        seekBar.setTouchEnable(enable);
        rangeSeekBar.setTouchEnable(enable);
    }

    public void setSekbViewVsb(boolean b) {
        seekBar.setVisibility(b?VISIBLE:GONE);
    }

    /**
     * Selection drives both the icon image and seek bar touch, so an unselected row cannot be
     * dragged.
     */
    public void setSel(boolean sel) {
        this.selected = sel;
        icon.setImageResource(selected?selRes:normalRes);
        setSeekBarEnable(selected);
    }

    public void setSwQjBgColor(int color) {
        seekBar.setSwQjBgColor(color);
    }

    public void setText(String s) {
        label.setText(s);
    }

    public void setTextGr(int gr) {
        int ggr = Gravity.CENTER;
        if(gr<0) ggr = Gravity.CENTER_VERTICAL|Gravity.LEFT;
        else if(gr>0) ggr = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        label.setGravity(ggr);
    }

    /**
     * Only this row's own tap handling and alpha change; seek bar and button touch are controlled
     * separately.
     */
    public void setTouchEnable(boolean enable) {
        this.enabled = enable;
        this.setAlpha(enable?1.0f:0.3f);
    }

    public void setValue(float v) {
        seekBar.setValue(v);
    }

    public void setImageRes(int normalRes, int selectedRes) {
        this.normalRes = normalRes;
        this.selRes = selectedRes;
        setSel(selected);
    }

    public boolean toggleSel() {
        setSel(!selected);
        return selected;
    }
}
