/*
 * Shows a panel with a title bar and, beneath it, a container. The container holds a hit-count row
 * with a seek bar, a timeout number row and a confirm button. create adds the panel to a parent
 * and calls setup, which maps a mode number onto which of the two rows start selected. Each row
 * flips its own selection independently when it reports action type 0. Tapping confirm hands the
 * panel to OnConfirmListener, so that code can read the enabled flags and values through the
 * getters. Children get positions only after setLayoutParams supplies non-negative sizes.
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

public class lxGmTmsView extends FrameLayout implements
        View.OnClickListener, lxImgTxtIptView.ActionListener, lxImgTxtNbrView.ActionListener {

    public final static String TAG = "lxGmTmsView";

    public Context context = null;
    public TextView titleView = null;
    public ViewGroup container = null;

    public lxImgTxtIptView hitCountInput = null;
    public lxImgTxtNbrView timeoutInput = null;

    public TextView confirmBtn = null;
    public Object tag = null;
    public int mode = -1;

    public OnConfirmListener listener = null;

    public float textScl = 0.30f;
    public float titleHeight = 0;
    public int gap = 0;

    public float viewWidth = 0, viewHeight=0;
    public float padScl = 0.25f;

    /**
     * Called from each constructor, so setup and the getters can rely on every child existing.
     * Both input rows and the confirm button go into container, not directly into this view.
     */
    private void initViews(Context context){
        this.context = context;
        titleView = ViewFactory.createTextView(this.context, this, null, 0xffffffff,0,null);
        container = ViewFactory.createFrame(this.context, this, 0x80333333);
        hitCountInput = createHitInput(this.context,
                1,
                this.context.getString(R.string.gmOvtype_countTos), true, container);
        hitCountInput.setSeekParams(null,null, 1.0f,0,1,99,100L);
        hitCountInput.setImageRes(R.mipmap.select_nor_0, R.mipmap.select_sel_0);

        timeoutInput = lxImgTxtNbrView.create(this.context,
                container,
                this.context.getString(R.string.gmOvtype_Tos),
                2,
                this);
        timeoutInput.setImageRes(R.mipmap.select_nor_0, R.mipmap.select_sel_0);


        confirmBtn = ViewFactory.createTextButton(this.context, container, this.context.getString(R.string.promitview_determine), 0xffffffff,0x80FFFFFF,0, this);

    }

    public lxGmTmsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Adds the panel to container only when one is given; otherwise the caller must attach it.
     */
    public static lxGmTmsView create(Context context,
                                     ViewGroup container,
                                     String title,
                                     int mode, int goalCount, int goalTouts,
                                     OnConfirmListener listener){

     lxGmTmsView tv =  new lxGmTmsView(context);

     if(container!=null){
         container.addView(tv);
     }

     tv.listener = listener;
     tv.setup(title, mode,
                goalCount, goalTouts);

     return tv;
    }

    /**
     * Builds an input row that reports its actions back to this panel and adds it to container.
     * Only the seek-bar branch sets a bar width scale.
     */
    private lxImgTxtIptView createHitInput( @NonNull Context context, int mIndex, String text, boolean useSeekBar, ViewGroup container){
        lxImgTxtIptView iv = new lxImgTxtIptView(context);

        if(useSeekBar){
            iv.showSeekBar(mIndex, text, false);
            iv.setBarWScl(0.6f);
        }
        else{
            iv.showInput( mIndex, text,false,false);
        }

        iv.listener = lxGmTmsView.this;
        container.addView(iv);
        return iv;
    }

    /**
     * Stacks the rows inside container below the title. titleHeight defaults to a fifth of the
     * height on the first layout and keeps that value for later sizes. Example with
     * setTitleSize(60, 10) on a 600 by 600 view: inputHeight is 54, container height 530, and batY
     * is (530 - 64 - 216) / 3 ≈ 83.3. The hit row then sits at 83.3, the three-row timeout block
     * at 220.7, and confirm at 466.
     */
    private void layoutChildren(float vww, float vhh){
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
        float itemContentH = inputHeight * 4f;

        float leftoffset = gap/2;
        float textW = vww-gapw;
        float  batY = (otherH - (inputHeight + gaph) - itemContentH)
                /3f;
        AppUtils.setFrameMargins(0, 0, vww, titleHeight, titleView);


        AppUtils.setFrameMargins(0,titleHeight+gap,  vww,otherH, container);

        AppUtils.setFrameMargins(leftoffset,   batY, textW, inputHeight*1f, hitCountInput);
        // The timeout block starts one more batY spacing plus one input height below the hit row's
        // top, and it is three input heights tall.
        AppUtils.setFrameMargins(leftoffset, batY+(batY+inputHeight), textW, inputHeight*3f, timeoutInput);



        // Offset by a quarter of the width and half the width wide, so it is horizontally centred;
        // it sits gap above the container's bottom edge.
        AppUtils.setFrameMargins(vww/4f, otherH-inputHeight-gap, (vww/2f), inputHeight, confirmBtn);



        // Text size is in pixels, titleHeight times textScl, for example 60 × 0.30 = 18 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.titleHeight*this.textScl);
        titleView.setPadding(gapw,0,0,0);
        AppUtils.setRoundBackground(0xFF333333, 0,0,(this.titleHeight*0.2f), titleView);

        AppUtils.setRoundBackground(0xFF333333, 0,0,(this.titleHeight*0.2f), container);

        AppUtils.setRoundBackground(Integer.MIN_VALUE, 0,0,(this.titleHeight*0.5f), confirmBtn);
    }

    /**
     * Type 0 flips the hit-count row's selection without touching the timeout row, so both rows,
     * one row or neither can end up enabled.
     */
    @Override
    public void onAction(lxImgTxtIptView v, int type) {
        new StringBuilder().append("onlxImgTxtIptViewCbk: ").append(type);
        if(type ==0){
            hitCountInput.toggleSel();
        }
    }

    @Override
    public void onAction(lxImgTxtNbrView v, int type) {
        new StringBuilder().append("onlxImgTxtIptViewCbk: ").append(type);
        if(type ==0){
            timeoutInput.toggleSel();
        }
    }

    public void setTitleColor(int color, int pcolor, int icon){
        titleView.setTextColor(color);
    }

    /**
     * Mode 0 enables only timeout, 1 only hit count, and 2 both. Any other value leaves both rows
     * unselected.
     */
    public void setup(String title, int mode, int goalCount, int goalTouts){
        timeoutInput.setSelAndTime((mode== 0 || mode == 2), goalTouts);
        hitCountInput.setSelectedValue((mode==1 || mode == 2), goalCount);
        titleView.setText(title);
    }

    public boolean isHitEnabled(){
        return hitCountInput.isSel();
    }

    public boolean isTimeoutEnabled(){
        return timeoutInput.isSel();
    }

    public float getHitCount(){
        return hitCountInput.getValue();
    }

    public String getText(){
        return titleView.getText().toString();
    }


    public float getTimeOut(){
        return timeoutInput.getTims();
    }

    /**
     * Takes effect only at the next layout, so call it before setLayoutParams. gap is truncated to
     * whole pixels.
     */
    public void setTitleSize(float titleH, float gap){
        this.titleHeight = titleH;
        this.gap = (int)gap;
    }

    /**
     * Only the confirm button reaches the listener, and nothing happens while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if(v == confirmBtn){
          if(listener!=null){
              listener.onConfirm(lxGmTmsView.this);
          }
        }

    }

    /**
     * Re-runs layout with the last stored size. Until setLayoutParams has stored one, both values
     * are 0 and layoutChildren returns at once.
     */
    public void setIdnPdScl(float padScl){
        this.padScl = padScl;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * Negative sizes such as MATCH_PARENT or WRAP_CONTENT are ignored, and the previously stored
     * size is kept.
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
     * Only stored here; the new scale shows at the next layout.
     */
    public void setTscl(float sy){
        this.textScl = sy;
    }

    public lxGmTmsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxGmTmsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
