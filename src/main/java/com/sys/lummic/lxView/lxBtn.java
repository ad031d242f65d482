/*
 * A Button that keeps its own selected, mode and enabled flags, plus two background resource ids
 * and two text colours. setSel records the selection time and styles the button again through
 * setMode and applyBackground. With the mode flag set, a single background and text colour for the
 * current state are applied. Otherwise AppUtils helpers get the current state's value first and
 * the other state's value second. The overridden setOnClickListener stores the listener so that
 * setEnable can detach it and attach it again without losing it.
 */
package com.sys.lummic.lxView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.AppUtils;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxBtn extends Button {


    public static final String TAG = "lxBtn";

    public Context context;
    /**
     * mode chooses the path applyBackground takes: a fixed resource and colour, or the AppUtils
     * state helpers.
     */
    public boolean selected = false,mode = false;
    public boolean enabled = true;
    /**
     * Drawable resource ids. When both are 0, applyBackground leaves the background alone.
     */
    public int normalBackground = 0,selectedBackground = 0;
    /**
     * Time in milliseconds when the button was last selected, or 0 while it is not selected.
     */
    public long selectTime = 0;
    public boolean flag = false;
    public Object tag = null;
    public int index = -1;
    public int extra = 0;
    public int normalTextColor = 0,selectedTextColor = 0;
    /**
     * The last listener given to setOnClickListener, kept so setEnable can restore it.
     */
    public OnClickListener clickListener = null;

    public lxBtn(@NonNull Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Returns early when nothing would change, so styling is not applied again. Otherwise the ids
     * are stored before setSel, because setSel applies them.
     */
    public void setSelState(boolean selected,int normalBackground,int selectedBackground){
        if(this.selected == selected && this.normalBackground==normalBackground && this.selectedBackground==selectedBackground){
            return;
        }
        this.normalBackground =normalBackground;
        this.selectedBackground = selectedBackground;
        setSel(selected);
    }
    public void setSelStateMode(boolean selected,boolean mode,int normalBackground,int selectedBackground){
        if(this.selected == selected && this.mode == mode && this.normalBackground==normalBackground && this.selectedBackground==selectedBackground){
            return;
        }
        this.normalBackground =normalBackground;
        this.selectedBackground = selectedBackground;
        this.mode = mode;
        setSel(selected);
    }
    /**
     * Unlike setSelState, this has no early return, so styling is always applied again. It also
     * turns off all-caps text.
     */
    public void setStyle(boolean selected,boolean mode,int normalTextColor,int selectedTextColor){
        setAllCaps(false);
        this.mode = mode;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        setSel(selected);
    }
    public void setTextAndStyle(boolean selected,boolean mode,String text,int normalTextColor,int selectedTextColor){
        setText(text);
        setStyle(selected, mode, normalTextColor, selectedTextColor);

    }
    /**
     * Takes mode as a parameter instead of reading the field. setMode passes the field, but
     * setEnable passes the enabled flag, so after setEnable the path depends on enabled. Text
     * colour is applied even when no background ids are set.
     */
    @SuppressLint("ResourceType")
    public final void applyBackground(boolean mode){
        if(selectedBackground !=0 || normalBackground !=0){
            if(mode){
                if(selected){
                    setBackgroundResource(selectedBackground);
                }
                else{
                    setBackgroundResource(normalBackground);
                }
            }
            else{
                if(selected){
                    AppUtils.setStateBackground(context,this,selectedBackground,normalBackground);
                }
                else{
                    AppUtils.setStateBackground(context,this,normalBackground,selectedBackground);
                }

            }
        }

        if(mode){
            setTextColor( selected?selectedTextColor :normalTextColor);
        }
        else{
            if(selected){
                AppUtils.setTextColorState(context,this,selectedTextColor,normalTextColor);
            }
            else{
                AppUtils.setTextColorState(context,this,normalTextColor,selectedTextColor);
            }
        }
    }

    /**
     * Sets one plain colour for the current state without going through applyBackground. This
     * replaces any colour state list set earlier by the non-mode path.
     */
    public void setTextColors(int normalTextColor,int selectedTextColor){
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        setTextColor(selected? selectedTextColor: normalTextColor);
    }
    /**
     * Returns the new selection state after flipping it.
     */
    public boolean toggleSel(){
        boolean ret = false;

        setSel(!selected);
        ret = selected;
        return ret;
    }
    public boolean getIsEnable(){

        return enabled;
    }
    public boolean getSel(){
        return selected;
    }
    /**
     * The listener is cleared through super, which skips the override. So clickListener keeps the
     * stored listener, and enabling the button again restores it.
     */
    public void setEnable(boolean value){

        enabled = value;
        super.setOnClickListener(enabled? clickListener:null);
        setAlpha(enabled? 1.f:0.3f);
        applyBackground(enabled);
        new StringBuilder().append("setEnable: ").append(enabled);
    }

    public void setMode(boolean mode) {
        this.mode = mode;

        applyBackground(mode);
    }
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    /**
     * The timestamp is updated before styling. setMode(mode) then applies the background and text
     * colour again using the current mode field.
     */
    public void setSel(boolean sel){
        this.selected = sel;
        this.selectTime = sel?System.currentTimeMillis():0;

        if (this.context==null)
        {
        }
        else
        {
            setMode(mode);
        }
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
