/*
 * Shows a tappable row with a square icon, a label, a right-hand text, an optional action button
 * and an optional bottom divider. A tap anywhere on the row reports index 0 to the ClickListener,
 * and a tap on the action button reports index 1. The pixel size from setLayoutParams is cached,
 * so setTvRPdScl and the other setters can lay the row out again. Text sizes and paddings all
 * scale with the row height.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import unnamed.ViewFactory;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import unnamed.AppUtils;
import androidx.annotation.StringRes;

public class lxITTView extends FrameLayout implements View.OnClickListener {


    /**
     * idx is 0 when the row itself was tapped and 1 for the action button; onClick passes no other
     * value.
     */
    public interface ClickListener { void onItemClick(lxITTView lxt, int idx); }

    public static final String TAG = "lxITTView";
    public Context         context = null;
    public ImageView       icon = null;
    public TextView        label = null;
    public TextView        rightText = null;
    public lxImg           actionButton = null;
    public ViewGroup       divider = null;

    public Object tag                  = null;
    public int    selectedIndex        = -1;
    public ClickListener listener  = null;

    public int defaultIndex            = -1;
    public int selectedColor           = 0xff00aceb;
    public float textScale             = 0.3f;
    public float btnHScale             = 1.f;

    public @StringRes int textRes      = 0;

    public float offsetX               = 0;
    public float offsetY               = 0;
    public float selectScale           = 0.6f;

    public float viewWidth             = 0;
    public float viewHeight            = 0;

    /**
     * Right padding of rightText as a fraction of the row height; at height 100, 0.25 gives 25px.
     */
    public float rightTextPaddingScale = 0.25f;


    public float itemSize              = 0.f;



    public lxITTView(@NonNull Context context) {
        super(context); init(context);
    }

    public lxITTView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); init(context);
    }

    public lxITTView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context);
    }



    /**
     * rightTextStr is shown in rightText, and defIdx and selectedColor are only stored. The
     * divider, text scale 0.25 and height scale 0.42 are set before any size is known, so they
     * apply at the first setLayoutParams.
     */
    public static lxITTView create(Context c, ViewGroup vgParent, int iconRes,
                                          int textRes,
                                          int actionIcon, int actionIconSel, int defIdx, int selectedColor,
                                          String rightTextStr)
    {
        lxITTView view = new lxITTView(c);
        view.setup(iconRes, textRes, actionIcon, actionIconSel);
        view.selectedColor = selectedColor;
        view.defaultIndex = defIdx;

        view.setRText(rightTextStr);

        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);
        if (vgParent != null) vgParent.addView(view);
        return view;
    }



    public  String   getLabelText(){

        if(this.label==null)return "";

        return   this.label.getText().toString();

    }



    public final void init(Context c) {
        context       = c;
        icon          = ViewFactory.createImageView(context, this, 0, true);
        label         = ViewFactory.createTextView(context, this, null, Color.WHITE, -1, null);
        rightText     = ViewFactory.createTextView(context, this, null, Color.WHITE, 1, null);
        actionButton  = ViewFactory.createImg(context, this, false, 0, 0, this);

        divider       = ViewFactory.createFrame(context, this, 0x30ffffff);
        divider.setVisibility( GONE );

        label.setSingleLine( false );


        // Registering the row as its own click listener makes taps on its background arrive in
        // onClick with v equal to this.
        setOnClickListener( this );

    }


    /**
     * The int argument is applied as a text colour value, not looked up as a resource.
     */
    public void setLabel(String __label, int resid ){

        if(this.label==null)return;

        this.label.setTextColor( resid );

        this.label.setText( __label );

    }

    public void addButton(String text, int id, Object tag, int buttonColor, int textColor ){

        lxBtn imgBtn = ViewFactory.createBtn(context, this, false, text, buttonColor, textColor, this);
        imgBtn.index = id;
        imgBtn.tag = tag;


        layoutChildren( viewWidth, viewHeight );
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * textRes is kept for refreshText. The action button is hidden only when both of its image ids
     * are 0.
     */
    public void setup(int iconRes, int tRes, int actionIcon, int actionIconSel) {
        textRes = tRes;
        icon.setImageResource(iconRes);
        label.setText(tRes);
        actionButton.setResIds(actionIcon, actionIconSel);
        actionButton.setVisibility( (actionIcon==0 && actionIconSel==0)? GONE : VISIBLE );
    }


    public void setOffset(float offx, float offy) {
        offsetX = offx;
        offsetY = offy;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * With width 1000, height 100 and textScale 0.25, the icon goes at (0,0,100×100) and the label
     * at (100,0,150×100). rightText goes at (250,0,650×100) and the action button at
     * (900,0,100×100). The divider goes at (25,99,950×1), and both texts are 25px.
     */
    public final void layoutChildren(float width, float height) {

        if (width<=0 || height <=0) return;

        float   nBntHeight = height * btnHScale;
        int     idn = (int)(height/4);
        itemSize = nBntHeight/2.f;


        label.setTextSize( TypedValue.COMPLEX_UNIT_PX, height*textScale );
        rightText.setTextSize( TypedValue.COMPLEX_UNIT_PX, height*textScale );

        AppUtils.setBounds( 0,
                     0,
                height,
                height,
                    icon );
        AppUtils.setBounds( height,
                     0 ,
                1.5f*height,
                height,
                    label);
        // The right text starts where the label ends, 2.5 heights in, and stops where the action
        // button begins. Its right padding keeps the text clear of that edge.
        AppUtils.setBounds( 1.5f*height + height,
                0,
                width - 3.5f*height,
                height,
                rightText);


        AppUtils.setBounds( width-height, 0, height,
                height, actionButton);

        AppUtils.setBounds( idn, height-1, width-idn*2, 1, divider);


        label.setPadding(0, 0, idn, 0);
        // The padding is recomputed from rightTextPaddingScale on every layout, so changing that
        // scale through setTvRPdScl takes effect immediately.
        rightText.setPadding(0, 0, (int)(rightTextPaddingScale*height), 0);

    }

    public void refreshText() {
        label.setText(textRes);
    }


    @Override
    public void onClick(View v) {


        // Only the row itself and its action button are reported; clicks from any other child fall
        // through and are ignored.
        if(v == this){

            if (listener != null) listener.onItemClick( this, 0);
            return;
        }


        if (v == actionButton) {


            if (listener != null) listener.onItemClick( this, 1);
            return;
        }



    }


    public void setBtnHScl(float newSize) {
        btnHScale = newSize;
    }



    public void setImgSel(float newSize) {
        selectScale = newSize;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // A negative size such as MATCH_PARENT or WRAP_CONTENT keeps the old cached size, and zero
        // is cached but produces no layout.
        int     nWidth = params.width;
        if (nWidth < 0) return;
        int     nHeight = params.height;
        if (nHeight < 0) return;

        viewWidth = nWidth;
        viewHeight = nHeight;

        layoutChildren(viewWidth, viewHeight);
    }




    public void setRText(String __rightText){

        this.rightText.setText( __rightText );
    }


    public void setText(String __label)
    {
        this.label.setText(__label);
    }


    /**
     * Only stores the scale and does not lay out again, so the new text size appears at the next
     * layoutChildren call.
     */
    public void setTscl(float __textScale) {
        textScale = __textScale;
    }


    /**
     * Only the sign matters. A negative value left-aligns and a positive one right-aligns, both
     * vertically centred, and zero centres both ways.
     */
    public void setTvGy(int __rightGy) {

        this.rightText.setGravity( __rightGy<0? (Gravity.LEFT | Gravity.CENTER_VERTICAL):
                (__rightGy>0? (Gravity.RIGHT | Gravity.CENTER_VERTICAL):
                        (Gravity.CENTER) ) );

    }


    /**
     * Unlike setTscl, this lays the row out again at once with the cached size, so the new padding
     * shows immediately once a size is known.
     */
    public void setTvRPdScl(float __nt){ rightTextPaddingScale = __nt;  layoutChildren(viewWidth, viewHeight); }




}
