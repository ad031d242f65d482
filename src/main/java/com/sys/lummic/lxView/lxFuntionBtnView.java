/*
 * Builds a bottom bar of four icon-and-text buttons in a single row, plus a frame view (container)
 * stretched across its top edge. Each button reports taps back through onTap, which funnels into
 * setSelIndex. That method filters and debounces the request, asks the OnSelectListener for
 * approval, and only then moves the highlight and selIndex. The buttons get no size until
 * setLayoutParams receives a concrete width and height.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sys.lummic.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import unnamed.ViewFactory;

public class lxFuntionBtnView extends FrameLayout implements com.sys.lummic.lxView.OnTapListener {


    public final static String TAG = "lxBtmView";

    public Context context = null;
    public ViewGroup container = null;
    /**
     * Buttons in creation order. Each button's index equals its position here (0 to 3), and
     * setSelIndex relies on that when it matches tIndex.
     */
    public final List<lxVTextBtn> btns = new ArrayList<>();

    public OnSelectListener listener = null;

    /**
     * Time of the last accepted selection change in System.currentTimeMillis() units. It starts at
     * 0, so the first change is never debounced.
     */
    public long lastClickTime = 0;
    /**
     * Stays -1 until the listener approves a selection; after that it holds the highlighted
     * button's index.
     */
    public int selIndex = -1;

    public lxFuntionBtnView(@NonNull Context context) {
        super(context);
        init(context);
    }


    /**
     * Creates a button, makes this view its tap listener and adds it as a child. The string
     * resource id is kept in tag so refreshTexts can reload the label later.
     */
    public final lxVTextBtn createBtn(int tag,int mNorId, int mSedId,int resid){
        lxVTextBtn b = new lxVTextBtn(context);
        b.setup(mNorId, mSedId, context.getString(resid),
                0xFF747474, 0xFF00AEC7);
        b.listener = lxFuntionBtnView.this;
        b.index = tag;
        b.tag = resid;
        b.setImgSel(0.63f);
        addView(b);
        return b;
    }

    /**
     * Called from every constructor. The context field is stored first because createBtn reads it
     * rather than the parameter.
     */
    public final void init(@NonNull Context context) {

        this.context = context;

        btns.add(createBtn(0,
                R.mipmap.home_discover_nor, R.mipmap.home_discover_sel, R.string.home_discover_txt));
        btns.add(createBtn(1,
                R.mipmap.home_diycfig_nor, R.mipmap.home_diycfig_sel, R.string.home_diycfig_txt));
        btns.add(createBtn(2,
                R.mipmap.home_histoly_nor, R.mipmap.home_histoly_sel, R.string.home_histoly_txt));
        btns.add(createBtn(3,
                R.mipmap.home_more_nor, R.mipmap.home_more_sel, R.string.home_more_txt));
        container = ViewFactory.createFrame(this.context, this, 0x80333333);
    }


    /**
     * Rejects a repeat of the current index, an out-of-range index, a missing listener, and any
     * call within 250 ms of the last accepted one. The listener receives the previous index and
     * the new one; on the very first selection it receives tIndex for both. Button states change
     * only if the listener returns true. Example: a first tap on button 2 calls onSelect(this, 2,
     * 2).
     */
    public void setSelIndex(int tIndex){
        if(selIndex != tIndex) {
         if(tIndex>=0 && tIndex<btns.size() && listener!=null){
             long curTime = System.currentTimeMillis();
             new StringBuilder().append("onSetSelState: ").append(curTime - lastClickTime);
             // ignore selection changes that follow the previous one within 250 ms
             if(curTime -lastClickTime<250){
                 return;
             }
             // The timestamp is taken before asking the listener, so a refused change still starts
             // a new 250 ms window.
             lastClickTime = curTime;
            if(listener.onSelect(this, selIndex<0?tIndex:selIndex,tIndex)){
                for (lxVTextBtn b : btns) {
                    b.setBtnSelected(b.index == tIndex);
                    if(b.isBtnSelected()){
                        selIndex = tIndex;
                    }
                }
            }
         }
        }
    }

    /**
     * Reloads each label from the string resource id kept in tag, so the texts follow context's
     * current resources.
     */
    public void refreshTexts(){
        for(lxVTextBtn btn:btns){
            Object o = btn.tag;
            if(o instanceof Integer){
                btn.setText(context.getString((Integer)o));
            }
        }
    }

    /**
     * Scans the buttons instead of reading selIndex. Returns the index of the last selected button
     * in list order, or -1 if none is selected.
     */
    public int getSelIndx(){
        int idx = -1;
        for (lxVTextBtn b : btns) {
            if(b.isBtnSelected()){
                idx = b.index;
            }
        }
        return idx;
    }

    /**
     * Ignores null; otherwise routes the tap through setSelIndex, so taps obey the same debounce
     * and listener approval.
     */
    @Override
    public void onTap(lxVTextBtn b) {
     if(b!= null){
         setSelIndex(b.index);
     }
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes lay out the
     * children. Example: 1080 by 150 gives buttons 270 wide at 0, 270, 540 and 810, each with 22.5
     * inner padding.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
          float vww = params.width;
          float vhh = params.height;

          if(vww<0 || vhh<0){
              return;
          }
          float btnPad = 0.15f *  vhh;
          float btnLeftOff = 0;

          // container spans the full width at the top with a height of 1.
          AppUtils.setFrameMargins(btnLeftOff, 0,
                  vww, 1, container);
        float btnW = vww/4;
        float leftOff = btnLeftOff;
         for (lxVTextBtn b : btns) {
             b.setInnerPadding(btnPad, btnPad);
             AppUtils.setFrameMargins(leftOff, 0,btnW, vhh, b);
             leftOff += btnW;
         }


    }

    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
