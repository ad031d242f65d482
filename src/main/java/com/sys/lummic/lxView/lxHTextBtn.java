/*
 * Implements a button that draws an icon and a label side by side inside a FrameLayout. It
 * switches the icon, text colour and optionally the background between a normal and a selected
 * look. The selected field holds the lasting state set through setBtnSelected. Touches only show
 * the selected look while pressed, restore the stored state on release, and then report a tap to
 * OnTapListener. setLayoutParams stores width and height, and every geometry setter calls
 * layoutChildren with them; layoutChildren does nothing until a positive size is known.
 */
package com.sys.lummic.lxView;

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
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

public class lxHTextBtn extends FrameLayout {

    public final static String TAG = "lxVTextBtn";

    public Context context = null;
    public ImageView iconView = null;
    public TextView labelView = null;
    public Object tag = null;
    public int index = -1;
    /**
     * Lasting selected state. Touch feedback never changes it; only setBtnSelected sets it, and
     * the style setters reapply its current value.
     */
    public boolean selected = false;
    public int normalImgRes=0, selImgRes=0;
    public int normalTextColor=0, selTextColor=0;
    public int normalBgRes=0, selBgRes=0;
    /**
     * When true, updateState also swaps the background resource. setStyleWithBg turns it on and
     * setStyle turns it off.
     */
    public boolean useBg = false;

    public OnTapListener listener = null;
    public boolean textOnLeft = false;
    public float sizeW=0, sizeH=0;
    /**
     * Icon height and width are both fractions of the button height; on a 100 px tall button the
     * icon is 40 tall and 55 wide.
     */
    public float iconHeightScl= 0.40F;
    public float iconWidthScl= 0.55F;
    public float textSizeScl= 0.30F;

    /**
     * The last non-negative size from setLayoutParams, used by every relayout.
     */
    public float width=0, height=0;
    public int gravityMode = 0;
    public boolean touchEnabled = true;

    /**
     * Move events counted since the last ACTION_DOWN, capped at 200.
     */
    public int moveCount = 0;


    public lxHTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Creates a button with the icon left of the text and no background switching. It is attached
     * to container only when one is given.
     */
    public static lxHTextBtn create( @NonNull Context context,
                                     ViewGroup container,
                                     int  mNorId, int mSedId,
                                     String text,
                                     int normalTextColor, int selectedTextColor,
                                     OnTapListener listener
    ){
       lxHTextBtn b = new lxHTextBtn(context);
        b.listener = listener;
        b.setStyle(mNorId, mSedId,text, normalTextColor, selectedTextColor, false);
        if(container!=null){
            container.addView(b);
        }

       return b;
    }

    /**
     * Same as create, except texton chooses whether the label is placed left of the icon.
     */
    public static lxHTextBtn createWithTextLeft(
                                     @NonNull Context context,
                                     ViewGroup container,
                                     int  mNorId, int mSedId,
                                     String text,
                                     int normalTextColor, int selectedTextColor, boolean texton,
                                     OnTapListener listener
    ){
        lxHTextBtn b = new lxHTextBtn(context);
        b.listener = listener;
        b.setStyle(mNorId, mSedId,text, normalTextColor, selectedTextColor, texton);
        if(container!=null){
            container.addView(b);
        }

        return b;
    }

    public String getText(){
        if(labelView == null){
            return "";
        }

        return labelView.getText().toString();
    }



    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor. The icon is added before the label, and the label may wrap to
     * two lines.
     */
    public final void init( @NonNull Context context){
      this.context = context;

      iconView = new ImageView(this.context);
      labelView = new TextView(this.context);

      addView(iconView);
      addView(labelView);

       iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(false);
        labelView.setMaxLines(2);

    }

    /**
     * Stores the state and immediately redraws the matching icon, colour and, if enabled,
     * background.
     */
    public void setBtnSelected(boolean state){
        selected = state;
        updateState(state);
    }

    /**
     * Reapplies the current selected state so the new resources show at once. It leaves useBg and
     * the layout unchanged.
     */
    public void setStyles( int norImgRes, int selImgRes, int normalTextColor, int selTextColor){

        this.normalImgRes = norImgRes;
        this.selImgRes = selImgRes;
        this.normalTextColor = normalTextColor;
        this.selTextColor = selTextColor;
        setBtnSelected(selected);
    }

    /**
     * Turns on background switching. Unlike setStyle it does not relayout, so the new label's
     * width is measured only at the next layout call.
     */
    public void setStyleWithBg( int norImgRes,
                       int selImgRes,
                       int normalBgRes,
                       int selBgRes,
                       String mTxt,
                       int normalTextColor,
                       int selTextColor){

        if(iconView == null || labelView== null){
            return;
        }
        useBg = true;
        this.normalImgRes = norImgRes;
        this.selImgRes = selImgRes;
        this.normalBgRes = normalBgRes;
        this.selBgRes = selBgRes;

        this.normalTextColor = normalTextColor;
        this.selTextColor = selTextColor;
        this.labelView.setText(mTxt);
        setBtnSelected(selected);

    }

    /**
     * Turns off background switching and sets the text side. It then relays out so the new label's
     * width is measured.
     */
    public void setStyle( int norImgRes, int selImgRes, String mTxt, int normalTextColor, int selTextColor, boolean texton){
        if(iconView == null || labelView== null){
            return;
        }
        useBg = false;
        this.textOnLeft = texton;
        this.normalImgRes = norImgRes;
        this.selImgRes = selImgRes;

        this.normalTextColor = normalTextColor;
        this.selTextColor = selTextColor;
        this.labelView.setText(mTxt);
        setBtnSelected(selected);
        layoutChildren(width, height);

    }

    public boolean isBtnSelected(){
        return selected;
    }

    /**
     * Changes only the appearance, never the selected field.
     */
    public final void updateState(boolean sed){
        iconView.setImageResource(sed?selImgRes:normalImgRes);
        labelView.setTextColor(sed?selTextColor:normalTextColor);
        if(useBg){
            setBackgroundResource(sed?selBgRes:normalBgRes);
        }
    }

    public void setIconScl(float hscl, float vscl){
        this.iconHeightScl = vscl;
        this.iconWidthScl = hscl;
         layoutChildren(width, height);
    }

    public void setSize(float wf, float hf){
        sizeW = wf;
        sizeH = hf;
        layoutChildren(width, height);
    }

    public void setTextColors(int norColor, int selColor){
        this.normalTextColor = norColor;
        this.selTextColor = selColor;
        setBtnSelected(selected);
    }

    /**
     * Sizes the label text first, because the measured text width depends on it. It then fits icon
     * plus label into the width and positions the pair by gravityMode. Example: a 300 by 100
     * button with the defaults gives a 40 by 55 icon and 30 px text. A measured text width of 150
     * becomes 156, for 211 of content, so ksX is 44.5 when centred, 0 for left and 89 for right;
     * the icon top is 30.
     */
    public final void layoutChildren(float vWidth, float vHeight){

        if(vWidth<=0 || vHeight<=0){
            return;
        }

        float ivHeight =  iconHeightScl *vHeight;
        float ivWidth = iconWidthScl * vHeight;

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeScl *vHeight);



        // Adds 6 px of slack to the measured width. If icon plus text exceed the button, the text
        // gets whatever width the icon leaves; 280 measured on a 300-wide button becomes 245.
        float textWidth = 6 +AppUtils.measureTextWidth(labelView) ;
          if((textWidth + ivWidth) > vWidth){
              textWidth = vWidth - ivWidth;
          }

        float btnConWidth = textWidth + ivWidth;

        float ksY = 0;
        float ksX = (vWidth - btnConWidth)/2;

        // -1 aligns the content left, 1 aligns it right, anything else centers it
        if(gravityMode == -1){
            ksX = 0;
        }
        else if(gravityMode == 1){
            ksX = vWidth - btnConWidth;
        }

        if(textOnLeft){
            AppUtils.setFrameMargins(ksX,  ksY,  textWidth, vHeight, labelView);
            AppUtils.setFrameMargins(ksX+textWidth,  (vHeight-ivHeight)/2,  ivWidth, ivHeight, iconView);
        }else{
            AppUtils.setFrameMargins(ksX,  (vHeight-ivHeight)/2,  ivWidth, ivHeight, iconView);
            AppUtils.setFrameMargins(ksX+ivWidth,  ksY, textWidth, vHeight, labelView);
        }



    }

    /**
     * super.onTouchEvent still runs first. Every event is reported as handled, even with touch
     * disabled, so touches are never passed on by returning false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!touchEnabled){
            return true;
        }

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Pressing resets the move counter and shows the selected look without storing it.
                moveCount = 0;
                updateState(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The cap keeps the counter bounded during long drags.
                if(moveCount<200){
                    moveCount+=1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel restores the stored look and reports no tap.
                updateState(selected);
                break;
            case MotionEvent.ACTION_UP:
                updateState(selected);
                // only a release after few move events counts as a tap
                if(moveCount<18){
                    if(listener!=null){
                        listener.onTap(lxHTextBtn.this);
                    }
                }
                break;


        }
        return true;
    }

    /**
     * Also dims the button to 30% opacity when disabled.
     */
    public void setEnable(boolean sed){
        this.touchEnabled = sed;
        setClickable(sed);
        setAlpha(sed?1.0F:0.30F);
    }

    /**
     * Only gates touch handling; unlike setEnable, it leaves clickability and opacity alone.
     */
    public void setEnableTouch(boolean enable){
        touchEnabled = enable;
    }

    /**
     * Label gravity follows the sign of g, but layoutChildren moves the content only for exactly
     * -1 or 1. For example, g = 2 right-aligns the label text while keeping the icon-and-text
     * block centred.
     */
    public void setGy(int g){
        gravityMode =g;

        if(g == 0){
            labelView.setGravity(Gravity.CENTER);
        }
        else{
            if(g<0){
                labelView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
            else
            {
                labelView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }


        layoutChildren(width, height);
    }

    /**
     * Negative sizes such as MATCH_PARENT or WRAP_CONTENT are ignored, keeping the last stored
     * size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float vw = params.width;
        float vh = params.height;
        if(vw>=0 && vh>=0){

            width = vw;
            height = vh;
            layoutChildren(width, height);
        }
    }

    public void setTScl(float scl){
        this.textSizeScl = scl;
        layoutChildren(width, height);
    }


    /**
     * Relays out because the label's width is measured from its text.
     */
    public void setText(CharSequence textStr){
        labelView.setText(textStr);
        layoutChildren(width, height);
    }
    public void setText(int textId){
       labelView.setText(textId);
        layoutChildren(width, height);
    }
}
