/*
 * An ImageView used as a two-image toggle: it keeps a normal and a selected drawable id plus a
 * selected flag, and setSel redraws from them. In state-drawable mode the current image is wrapped
 * in a StateListDrawable whose pressed state shows the other image; otherwise the current id is
 * set directly. configure, setResIds and toggle all go through setSel, and the enable methods
 * reuse the same pair of ids.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

public class lxImg extends ImageView {
    public static final String TAG = "lxBtn";
    public Context context = null;
    public boolean selected=false;
    public boolean stateDrawable = true;
    public int normalRes =0;
    public int selRes =0;
    /**
     * Millisecond timestamp of the last switch to selected; setSel resets it to 0 whenever the
     * selection is cleared.
     */
    public long selTime = 0;
    public int mode=0;
    public Object tag=0;
    public int extra=0;
    public lxImg(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setImages(boolean sel,int res_normal,int res_sel){
        configure( sel,res_normal,res_sel,true);
    }

    public void configure(boolean sel, int res_normal, int res_sel, boolean stateDrawable) {
        // Returns before storing anything when the selection and both ids already match, so a
        // changed stateDrawable argument on its own is ignored and nothing is redrawn.
        if( selected==sel&& normalRes ==res_normal&& selRes ==res_sel)return;
        this.stateDrawable  =   stateDrawable  ;
        this.normalRes = res_normal;
        this.selRes = res_sel;
        this.setFocusable(true);
        this.setClickable(true);
        setSel(sel);
    }

    public void setResIds(int normalRes,int selRes){
        this.normalRes = normalRes;
        this.selRes = selRes;
        setSel(selected);
    }

    // Shows residSel while pressed and resId otherwise; a negative id means no drawable.
    public void setStateDrawable(Context context, int resId, int residSel) {
        if (context ==null || resId == 0 | residSel == 0)
            return;
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawableNormal = resId < 0 ? null : context.getResources().getDrawable(resId);
        Drawable drawableSel = residSel < 0 ? null : context.getResources().getDrawable(residSel);
        // The pressed entry goes first because a StateListDrawable uses the first entry that
        // matches; the empty state set added last covers every other state, including disabled.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawableSel);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        stateListDrawable.addState(new int[]{}, drawableNormal);
        this.setImageDrawable(stateListDrawable);
    }

    public boolean toggle(){
        setSel(!selected);
        return  selected;
    }

    public boolean getSel(){
        return selected;
    }

    /**
     * Disabling dims the view to 30% alpha; an enabled view always gets the pressed-state drawable
     * and a disabled one the plain current image, whatever stateDrawable holds.
     */
    public void setEnable(boolean enable) {
        this.setClickable(enable);
        this.setAlpha(enable?1.0f:0.3f);
        if(enable) {
            // The ids are swapped when selected: with normalRes A and selRes B, a selected view
            // shows B and shows A while pressed.
            if (selected)
                setStateDrawable(context, selRes, normalRes);
            else
                setStateDrawable(context, normalRes, selRes);
        }else {
            if (selected)
                this.setImageResource(selRes);
            else
                this.setImageResource(normalRes);
        }
    }


    public void setSel(boolean selected) {
        this.selected = selected;
        selTime = this.selected?System.currentTimeMillis():0;
        // Nothing is drawn until context and both ids are non-zero, but the flag and selTime still
        // change, so a later setResIds or setImages draws the right image.
        if(context!=null&& normalRes !=0&& selRes !=0) {
            if (stateDrawable) {

                if (this.selected)
                    setStateDrawable(context, selRes, normalRes);
                else
                    setStateDrawable(context, normalRes, selRes);
            } else {
                if (this.selected)
                    this.setImageResource(selRes);
                else
                    this.setImageResource(normalRes);
            }
        }
    }

    /**
     * Picks the image the same way as setEnable but leaves alpha unchanged.
     */
    public void setThouchEnable(boolean enable) {
        this.setClickable(enable);
        if(enable) {
            if (selected)
                setStateDrawable(context, selRes, normalRes);
            else
                setStateDrawable(context, normalRes, selRes);
        }else {
            if (selected)
                this.setImageResource(selRes);
            else
                this.setImageResource(normalRes);
        }
    }
}
