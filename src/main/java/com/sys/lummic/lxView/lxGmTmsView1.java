/*
 * Shows a panel with a title bar and, beneath it, three choices plus a confirm button: a duration
 * number row, an all-off row and a repeat-count row with a seek bar. The rows act as one exclusive
 * group, because whichever row reports action type 0 becomes the only selected one. create
 * attaches the panel and calls setup to preselect a row from a mode number. Confirm passes the
 * panel to OnConfirmListener, whose code reads the selection and values through the getters.
 * Layout runs only after setLayoutParams supplies non-negative sizes.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import unnamed.ViewFactory;

public class lxGmTmsView1 extends FrameLayout implements
        View.OnClickListener, lxImgTxtIptView.ActionListener, lxImgTxtNbrView.ActionListener {

    public final static String TAG = "lxGmTmsView";

    public Context context = null;
    public TextView titleView = null;
    public ViewGroup container = null;

    public lxImgTxtNbrView durationInput = null;
    /**
     * Only countInput's value is read back through a getter; allOffInput is consulted just for its
     * selection.
     */
    public lxImgTxtIptView countInput = null, allOffInput = null;

    public TextView confirmBtn = null;
    public Object tag = null;
    public int mode = -1;

    public OnConfirmListener listener = null;

    public float textScl = 0.30f;
    public float titleHeight = 0;
    public int gap = 0;

    public float viewWidth = 0, viewHeight=0;
    public float padScl = 0.25f;


    public lxGmTmsView1(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    /**
     * Adds the panel to container only when one is given. The listener is assigned before setup
     * preselects a row.
     */
    public static lxGmTmsView1 create(Context context,
                                      ViewGroup container,
                                      String title,
                                      int mode, int goalCount, int goalTouts,
                                      OnConfirmListener listener){

        lxGmTmsView1 tv =  new lxGmTmsView1(context);

        if(container!=null){
            container.addView(tv);
        }

        tv.listener = listener;
        tv.setup(title, mode,
                goalCount, goalTouts);

        return tv;
    }
    /**
     * Handles both text rows. Type 0 clears duration and selects exactly the row that fired, which
     * gives radio-button behaviour across all three rows.
     */
    @Override
    public void onAction(lxImgTxtIptView v, int type) {
        new StringBuilder().append("onlxImgTxtIptViewCbk: ").append(type);
        if(type ==0){
            durationInput.setSel(false);
            allOffInput.setSel(v == allOffInput);
            countInput.setSel(v == countInput);
        }
    }

    /**
     * When the duration row fires type 0, it selects itself and clears the other two rows.
     */
    @Override
    public void onAction(lxImgTxtNbrView v, int type) {
        new StringBuilder().append("onlxImgTxtNbrViewCbk: ").append(type);
        if(type ==0){
            durationInput.setSel(true);
            allOffInput.setSel(false);
            countInput.setSel(false);
        }
    }
    public void setTitleColor(int color, int pcolor, int icon){
        titleView.setTextColor(color);
    }

    /**
     * Called from every constructor. this.context is set first because the factory calls below
     * read it. All rows and the confirm button are placed in container.
     */
    public final void initViews(Context context){
        this.context = context;
        titleView = ViewFactory.createTextView(this.context, this, null, 0xffffffff,0,null);
        container = ViewFactory.createFrame(this.context, this, 0x80333333);

       durationInput = lxImgTxtNbrView.create(this.context,
                container,
                this.context.getString(R.string.gmAllAtOnce_durTime),
                2,
                this);

        allOffInput = createInput(this.context,
                0,
                this.context.getString(R.string.gmAllAtOnce_allOff), true, container);
        allOffInput.setSekbViewVsb(false);

        countInput = createInput(this.context,
                1,
                this.context.getString(R.string.gmAllAtOnce_rpCount), true, container);
        countInput.setSeekParams(null, null, 1.0f,0,1,99,100L);


        confirmBtn = ViewFactory.createTextButton(this.context,
                container,
                this.context.getString(R.string.promitview_determine),
                0xffffffff,
                0x80FFFFFF,
                0,
                this);

    }

    /**
     * The three comparisons are mutually exclusive, so at most one row starts selected. Mode 0
     * selects duration, 1 all-off and 2 repeat count; any other value selects none.
     */
    public void setup(String title, int mode, int goalCount, int goalTouts){
        durationInput.setSelAndTime(mode== 0, goalTouts);
        allOffInput.setSel(mode == 1);
        countInput.setSelectedValue(mode == 2, goalCount);
        titleView.setText(title);
    }

    public boolean isAllOffEnabled(){
        return allOffInput.isSel();
    }

    public boolean isCountEnabled(){
        return countInput.isSel();
    }

    /**
     * Returns the repeat-count row's value whether or not that row is selected, so check
     * isCountEnabled first.
     */
    public float getHitCount(){
        return countInput.getValue();
    }

    public String getText(){
        return titleView.getText().toString();
    }


    public float getTimeOut(){
        return durationInput.getTims();
    }

    public boolean isDurationEnabled(){
        return durationInput.isSel();
    }

    /**
     * Builds a text input row that reports actions to this panel and adds it to container. Every
     * call here passes useSeekBar as true.
     */
    public final lxImgTxtIptView createInput(@NonNull Context context, int mIndex, String text, boolean useSeekBar, ViewGroup container){
        lxImgTxtIptView iv = new lxImgTxtIptView(context);

        if(useSeekBar){
            iv.showSeekBar(mIndex, text, false);
            iv.setBarWScl(0.6f);
        }
        else{
            iv.showInput( mIndex, text,false,false);
        }

        iv.listener = lxGmTmsView1.this;
        container.addView(iv);
        return iv;
    }


    /**
     * Affects only the next layout, so call it before setLayoutParams. gap is truncated to an int.
     */
    public void setTitleAndGap(float titleH, float gap){
        this.titleHeight = titleH;
        this.gap = (int)gap;
    }

    /**
     * Lays out five input heights of rows, with four batY spacings shared around them and the
     * confirm row. titleHeight defaults once to a fifth of the height and then sticks. Example
     * with setTitleAndGap(60, 10) on a 600 by 600 view: inputHeight is 54, container height 530,
     * and batY is (530 - 64 - 270) / 4 = 49. Duration sits at 49 and is 162 tall, all-off follows
     * directly at 211, repeat count is at 314, and confirm is at 466.
     */
    public final void layoutChildren(float vww, float vhh){
        if(vww<=0 || vhh<=0){
            return;
        }

        int gapw = gap;
        int gaph = gap;
        if(titleHeight == 0){
            titleHeight = (0.2f * vhh);
        }

        float inputHeight = titleHeight *0.9f;

        float otherH = vhh -titleHeight - gaph;
        float itemContentH = inputHeight * 5f;

        float leftoffset = gap/2;
        float textW = vww-gapw;
        float  batY = (otherH - (inputHeight + gaph) - itemContentH)
                /4f;

        AppUtils.setFrameMargins(0, 0, vww, titleHeight, titleView);


        AppUtils.setFrameMargins(0,titleHeight+gap,  vww,otherH, container);

        AppUtils.setFrameMargins(leftoffset,   batY, textW, inputHeight*3f, durationInput);
        AppUtils.setFrameMargins(leftoffset, batY+inputHeight*3f, textW, inputHeight*1f, allOffInput);
        // The repeat-count row starts one more batY spacing plus the all-off row's height below
        // the all-off row's top.
        AppUtils.setFrameMargins(leftoffset, (batY+inputHeight*3f)+(batY+inputHeight), textW, inputHeight*1f, countInput);

        // Half the width wide at a quarter-width offset, so it is horizontally centred, and gap
        // above the container's bottom.
        AppUtils.setFrameMargins(vww/4f, otherH-inputHeight-gap, (vww/2f), inputHeight, confirmBtn);



        // Text size in pixels is titleHeight times textScl, for example 60 × 0.30 = 18 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.titleHeight*this.textScl);
        titleView.setPadding(gapw,0,0,0);
        AppUtils.setRoundBackground(0xFF333333, 0,0,(this.titleHeight*0.2f), titleView);

        AppUtils.setRoundBackground(0xFF333333, 0,0,(this.titleHeight*0.2f), container);

        AppUtils.setRoundBackground(Integer.MIN_VALUE, 0,0,(this.titleHeight*0.5f), confirmBtn);
    }

    /**
     * Only the confirm button notifies the listener; taps do nothing while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if(v == confirmBtn){
            if(listener!=null){
                listener.onConfirm(lxGmTmsView1.this);
            }
        }

    }

    /**
     * Relays out with the last stored size. It does nothing until setLayoutParams has stored a
     * positive size.
     */
    public void setIdnPdScl(float padScl){
        this.padScl = padScl;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * Negative sizes (MATCH_PARENT, WRAP_CONTENT) are ignored and the previous size is kept.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float vww = params.width;
        float vhh = params.height;
        if (vww >= 0 && vhh >= 0) {
            viewWidth = vww;
            viewHeight = vhh;
            layoutChildren(viewWidth, viewHeight);
        }
    }

    public void setText(String text){
        titleView.setText(text);
    }

    /**
     * Takes effect only at the next layout.
     */
    public void setTscl(float sy){
        this.textScl = sy;
    }

    public lxGmTmsView1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxGmTmsView1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
