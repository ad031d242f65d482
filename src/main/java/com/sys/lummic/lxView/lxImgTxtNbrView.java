/*
 * A FrameLayout row that pairs an icon and label with a minute picker and a seconds picker in
 * 5-second steps, drawn over a translucent rounded background on the right half. A time in seconds
 * is split into a minute value and a step index by setTime and recombined by getTims. The create
 * factory builds a row, attaches it and sets its label and time; selection dims and disables the
 * pickers, and a tap on the row reports action 0 to listener. layoutChildren runs only once
 * setLayoutParams has stored a non-negative size.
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
import com.shawnlin.numberpicker.NumberPicker;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxImgTxtNbrView extends FrameLayout implements View.OnClickListener, lxBtnSeekBarView.OnActionListener {
    public static final String TAG = "lxImgTxtNbrView";
    public ActionListener listener = null;
    static public interface ActionListener{
        void onAction(lxImgTxtNbrView view, int action);
    }
    public Context context = null;
    public ImageView icon =  null;
    public TextView label = null;
    public FrameLayout bg = null;
    public TextView minLabel = null;
    public TextView secLabel = null;
    public int mid = -1;
    public float barScale = 0.5f;
    public static final int STEP = 5;
    public int normalRes = R.mipmap.select_nor;
    public int selRes = R.mipmap.select_sel;
    public boolean selected=false;
    public float width = 0;
    public float height = 0;
    public int pressCount = 0;
    public boolean enabled = true;
    public NumberPicker minutePicker;
    public NumberPicker tensPicker;
    /**
     * Index i shows i × STEP seconds, so the twelve entries cover 0 to 55 within a minute.
     */
    public static final String[]  STEP_LABELS= {"0","5","10","15","20","25","30","35","40","45","50","55"};


    /**
     * The row is added to the parent before its text and time are set; with a null parent the row
     * is returned unattached.
     */
    public static lxImgTxtNbrView create(Context c, ViewGroup parent, String label, int timesInSeconds, ActionListener listener) {
        lxImgTxtNbrView view = new lxImgTxtNbrView(c);
        if (parent!= null)
            parent.addView(view);
        view.listener = listener;
        view.setTextAndTime(label,timesInSeconds);
        return view;
    }



    public lxImgTxtNbrView(@NonNull Context context) {
        super(context);
        this.init(context);

    }
    /**
     * Any seek bar action is passed on to listener as action 1.
     */
    @Override
    public void onAction(lxBtnSeekBarView view, lxBtnSeekBarView.ActionType actionType) {
        if(listener !=null)
            listener.onAction(this,1);
    }


    public lxImgTxtNbrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxImgTxtNbrView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
    private lxInputView createInputView(@NonNull Context context ,com.sys.lummic.lxView.InputType inputType,String text,String hint, FrameLayout frameLayout) {
        lxInputView v = new lxInputView(context);
        frameLayout.addView(v);
        v.setup(inputType,text, hint);
        return v;
    }

    private lxBtnSeekBarView createSeekBar(){
        lxBtnSeekBarView sb = new lxBtnSeekBarView(context);
        sb.listener = this;
        this.addView(sb);
        return sb;
    }
    private void init(Context context) {
        this.context  = context;

        icon= new ImageView(this.context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(icon);
        label = createLabel(null,-1,this);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setMaxLines(2);

        bg = ViewFactory.createFrame(this.context,this,0x80000000);
        minLabel = ViewFactory.createText(this.context,this,this.context.getString(R.string.gmOvtype_Tos_m),0x80FFFFFF,0x80FFFFFF,1,null);
        secLabel = ViewFactory.createText(this.context,this,this.context.getString(R.string.gmOvtype_Tos_s),0x80FFFFFF,0x80FFFFFF,1,null);
        // Minute picker from 0 to 60, starting at 0.
        minutePicker = createPicker(this,0x80FFFFFF,0,0,60);
        // Seconds picker over the indices of STEP_LABELS, starting at index 2, shown as "10".
        tensPicker = createValuePicker(this,0x80FFFFFF,2,STEP_LABELS);

        highlightLabel(false);
        // Calling setSel with the initial false value dims and disables both pickers until the row
        // is selected.
        setSel(selected);
    }

    public boolean isSel() {
        return selected;
    }

    private TextView createLabel(String s, int gr, FrameLayout f) {
        int ggr = Gravity.CENTER;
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

    private lxImg createButton() {
        lxImg btv = new lxImg(context);
        btv.setImages(false, R.mipmap.addbtn_nor,R.mipmap.addbtn_sel);
        btv.setOnClickListener(this);
        btv.setPadding(0,0,0,0);
        btv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(btv);
        return btv;
    }
    public int getMid() {
        return mid;
    }
    public String getText(){
        return  label.getText().toString();
    }


    /**
     * Minutes times 60 plus step index times STEP, e.g. minute 2 and index 3 give 120 + 15 = 135
     * seconds.
     */
    public int getTims() {

        return  minutePicker.getValue()*60+tensPicker.getValue()*STEP;
    }

    private void highlightLabel(boolean highlightColor) {
        label.setTextColor(highlightColor ? 0xFF0080FF : 0xFF939598);
    }

    private void layoutChildren(){
        if(width<=0||height<=0) return;

        // Icon, label and background are all icSz tall, a third of the row height, and vertically
        // centred; icMx is a fifth of that and sets the small offsets of the picker block.
        float icSz = height*0.33f;
        float icMx = icSz*0.2f;
        AppUtils.setFrameMargins(0, (height-icSz)/2, icSz/2,icSz, icon);
        AppUtils.setFrameMargins(0+icSz/2, (height-icSz)/2,width-icSz/2,icSz, label);

        // Minute and second pickers sit side by side on a rounded background in the right half.
        float bgW = width/2;
        // For a 600 by 120 row, icSz is 39.6 and icMx 7.92, so the background starts at 300 -
        // 23.76 + 7.92 = 284.16 and is 300 + 7.92 wide.
        ViewFactory.setFrameMargins(width/2-icMx*3+icMx, (height-icSz)/2, bgW+icMx,icSz, bg);
        // The pickers are 90% of the row height, centred by a top offset of 5% of it; the seconds
        // picker starts half the background width after the minute picker.
        ViewFactory.setFrameMargins(width/2-icMx*3, (height-height*0.9f)/2, bgW/2,height*0.9f, minutePicker);
        // Each unit label gets the same x as its picker, so it is drawn over that picker.
        ViewFactory.setFrameMargins(width/2-icMx*3, (height-icSz)/2, bgW/2+icMx*0.5f,icSz, minLabel);
        ViewFactory.setFrameMargins(width/2-icMx*3+bgW/2, (height-height*0.9f)/2, bgW/2,height*0.9f, tensPicker);
        ViewFactory.setFrameMargins(width/2-icMx*3+bgW/2, (height-icSz)/2, bgW/2+icMx*0.5f,icSz, secLabel);

        // The background depends on icSz, so it is reapplied on every layout.
        AppUtils.setRoundBackground(0x80000000,0,0,icSz*0.5f, bg);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,icSz*0.33f);
        minLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,icSz*0.33f);
        minLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,icSz*0.33f);
        secLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,icSz*0.33f);
        // Right padding of half the width keeps the label text out of the picker half.
        label.setPadding(0,0,(int)(width/2),0);
    }
    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The base handler runs before the enabled check, so a disabled row gets no highlight and
        // no callback.
        if (!enabled)return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressCount = 0;
                highlightLabel(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The count stops at 200 so long drags cannot overflow it; only its comparison
                // with 18 matters.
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
        // Returning true for every event keeps the gesture here so ACTION_UP always arrives.
        return true;
    }

    public void setBarWScl(float barW) {
        this.barScale = barW;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params leave the stored size and
        // skip relayout.
        if(params.width>=0&&params.height>=0){
            width = params.width;
            height = params.height;
            layoutChildren();
        }
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setSel(boolean sel) {
        this.selected = sel;
        icon.setImageResource(selected?selRes:normalRes);
        bg.setAlpha(selected?1.0f:0.3f);
        minutePicker.setAlpha(selected?1.0f:0.3f);
        tensPicker.setAlpha(selected?1.0f:0.3f);
        minLabel.setAlpha(selected?1.0f:0.3f);
        secLabel.setAlpha(selected?1.0f:0.3f);
        // Besides the 30% alpha, unselected pickers are disabled, so the time can be changed only
        // while the row is selected.
        minutePicker.setEnabled(sel);
        tensPicker.setEnabled(sel);
    }

    public final void setTime(int sec){
        // Negative input is ignored; the remainder is truncated down to a step, e.g. 137 gives
        // minute 2 and index 17 / 5 = 3, which getTims reads back as 135.
        if (sec>=0) {
            minutePicker.setValue(sec / 60);
            tensPicker.setValue((sec % 60) / STEP);
        }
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

    public void setTouchEnable(boolean enable) {
        this.enabled = enable;
        this.setAlpha(enable?1.0f:0.3f);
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

    public void setMidAndText(int mid, String text, int timesInSeconds) {
        this.mid = mid;

        setTextAndTime(text,timesInSeconds);
    }
    public void setTextAndTime(String text, int timesInSeconds) {
        label.setText(text);
        // Negative times are clamped to 0 so the pickers always get a value; the row is then laid
        // out again.
        setTime(Math.max(0,timesInSeconds));
        layoutChildren();
    }

    /**
     * Unlike setTextAndTime, this does not lay the row out again.
     */
    public void setSelAndTime(boolean sel,int timesInSeconds){
        setSel(sel);
        setTime(Math.max(0,timesInSeconds));
    }
    /**
     * The picker's value is an index into values, so it runs from 0 to values.length - 1 and shows
     * the string at that index.
     */
    public final NumberPicker createValuePicker(ViewGroup group, int textColor, int defValue, String[] values){
        NumberPicker picker = new NumberPicker(context);
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setValue(defValue);

        picker.setMaxValue(values.length-1);

        picker.setTextColor(textColor);
        picker.setSelectedTextColor(0xFFFFFFFF);
        picker.setDividerColor(0x0);
        picker.setBackgroundColor(0x0);
        if(group!=null)
            group.addView(picker);
        return picker;
    }
    /**
     * A plain numeric picker whose value is used as-is, with the same colours as the value picker.
     */
    public final NumberPicker createPicker(ViewGroup group, int textColor, int defValue, int minValue, int maxValue){

        NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(maxValue);
        picker.setValue(defValue);
        picker.setMinValue(minValue);

        picker.setTextColor(textColor);
        picker.setSelectedTextColor(0xFFFFFFFF);
        picker.setDividerColor(0x0);
        picker.setBackgroundColor(0x0);
        if(group!=null)
            group.addView(picker);
        return picker;
    }
}
