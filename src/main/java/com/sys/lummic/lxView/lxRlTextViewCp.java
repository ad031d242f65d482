/*
 * A FrameLayout row that shows a title, a value text, an optional next icon, an optional switch, a
 * bottom divider and a grid of round colour swatches, each built from a GameConfigs.ColorOption.
 * layoutChildren recomputes every child position, text size and padding from the pixel size stored
 * in setLayoutParams, so nothing is placed until an exact width and height arrive, and setters
 * that change items or ratios call it again. onTouchEvent reads taps on the row and reports them
 * as the whole row or, with hitZones on, as the title or value side. Swatch taps and switch
 * toggles reach the same ItemClickListener through their own click handlers.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.lummic.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.GameConfigs;
import unnamed.ViewFactory;
import androidx.annotation.Nullable;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

public class lxRlTextViewCp extends FrameLayout implements View.OnClickListener
{
    public static final String TAG = "lxRlTextView";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Context                      context             = null;

    public TextView                     valueView           = null;
    public TextView                     titleView           = null;
    public FrameLayout                  bottomLine          = null;
    public ImageView                    nextIcon            = null;
    public lxImg                        swButton            = null;
    /**
     * Swatch holders in display order. The list object is also the lock for the item methods. Each
     * holder's midView is a child of this view and has to be removed when its holder leaves the
     * list.
     */
    public final List<ItemHolder>       items               = new ArrayList<>();
    public Object                       tag                 = null;
    public int                          selectedIndex       = -1;
    public ItemClickListener            listener            = null;

    public int                          swBtnNormalRes = 0;
    public int                          swBtnSelectedRes = 0;
    /**
     * Text size of the title and value as a fraction of the row height, so 0.3 of 100 px gives 30
     * px; it is applied only inside layoutChildren.
     */
    public float                        textScale = 0.3f;
    /**
     * Last exact size taken from setLayoutParams. Until then both are zero, and every
     * layoutChildren call returns at once.
     */
    public float                        viewWidth = 0;
    public float                        viewHeight = 0;
    /**
     * Right padding of the value text as a fraction of the height; the next icon's width is added
     * to it when the icon is visible.
     */
    public float                        valuePadRatio = 0.25f;
    /**
     * Gap as a fraction of the height. It sets the left inset of the title, the space right of the
     * switch and the next icon, and the ends of the bottom line.
     */
    public float                        gapRatio = 0.25f;
    /**
     * Side of each swatch circle, set by layoutChildren to 0.85 of half the height. It stays zero
     * before the first layout, and refreshBorders treats zero as not laid out.
     */
    public float                        itemSize = 0;
    /**
     * X bounds that onTouchEvent uses to split taps into a title zone and a value zone;
     * layoutChildren writes them.
     */
    public float                        titleEnd = 0;
    public float                        valueStart = 0;

    /**
     * 0 centres the swatch grid, a negative value puts it at the left edge and a positive value
     * puts it against the right gap.
     */
    public int      midAlign        = 0;
    /**
     * Limits only addItem; setItems and setSingleItem add every entry they are given.
     */
    public int      maxItems        = 8;
    /**
     * Swatches per row; layoutChildren treats values below 1 as 1.
     */
    public int      columns         = 4;
    /**
     * When true, the title's right padding reserves space up to the right edge of the swatch grid.
     */
    public boolean  midVisible      = false;
    /**
     * When false, every quick tap is reported as ViewClick.
     */
    public boolean  hitZones        = false;
    /**
     * When false, touches are still consumed, but no press feedback is shown and nothing is
     * reported.
     */
    public boolean  clickable       = true;

    /**
     * Time of the last ACTION_DOWN. An ACTION_UP less than 400 ms later counts as a tap.
     */
    public long     lastTouchTime = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface ItemClickListener
    {
        /**
         * clrOpt is the tapped swatch's data for MidClClick and null for every other type.
         */
        void onItemClick(lxRlTextViewCp view, ClickType type, GameConfigs.ColorOption clrOpt);
    }

    public enum ClickType
    {
        ViewClick,
        TleClick,
        TxtClikc,
        MidClClick,
        SwBtnClick;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static ClickType[] all() {
            return new ClickType[] {ViewClick, TleClick, TxtClikc, MidClClick, SwBtnClick };
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each swatch cell carries its holder's itemData as its tag, so the tag alone tells
            // which colour was tapped. Views with any other tag are ignored.
            if (v.getTag() instanceof GameConfigs.ColorOption)
            {
                GameConfigs.ColorOption itemData = (GameConfigs.ColorOption)v.getTag();
                if (listener != null) listener.onItemClick(lxRlTextViewCp.this, ClickType.MidClClick,itemData);
            }
        }
    };

    /**
     * One swatch: a transparent cell (midView) that receives clicks, and an inner square (bgView)
     * that refreshBorders paints as a circle.
     */
    public static class ItemHolder
    {
        public FrameLayout          midView                       = null;
        public FrameLayout          bgView                        = null;
        /**
         * Final, so a holder keeps one option object for its whole life. New colours are copied
         * into it, which keeps midView's tag pointing at the current data.
         */
        public final GameConfigs.ColorOption itemData             = GameConfigs.findLightByLevel(0);

        public ItemHolder(@NonNull Context context, ViewGroup root, GameConfigs.ColorOption data, View.OnClickListener listener)
        {
            FrameLayout fl = ViewFactory.createCell(context,root,Color.TRANSPARENT,listener);
            FrameLayout bg = ViewFactory.createLine(context,fl,Color.TRANSPARENT);
            midView = fl;
            bgView = bg;
            // The caller's object is copied in, not kept, so later edits to it do not reach the
            // swatch.
            itemData.copyFrom(data);
            midView.setTag(itemData);
        }

        public void setMidVisible(boolean visible)
        {
            midView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static lxRlTextViewCp create(Context context, ViewGroup root, String text, String value, boolean bottomLine, int nxtImgRid, ItemClickListener clickListener)
    {
        // No layout happens here, because the size is still zero. The first real layout runs in
        // setLayoutParams after these visibilities are set, and the paddings read them. A
        // nxtImgRid of 0 both sets no image and hides the icon.
        lxRlTextViewCp ctl = new lxRlTextViewCp(context);
        if (null!=root) root.addView(ctl);

        ctl.listener = clickListener;
        ctl.setTexts(text,value);
        ctl.setNextImg(nxtImgRid);
        ctl.setNextVsb(nxtImgRid!=0);
        ctl.setSwBtnVsb(false);
        ctl.setBtLineVsb(bottomLine);

        return ctl;
    }

    public static lxRlTextViewCp createWithMid(Context context, ViewGroup root, String text, String value, boolean bottomLine, int swBtnNormalRes, int swBtnSelectedRes, ItemClickListener clickListener)
    {
        // Same as create, but with no next icon and with the switch shown with its two images;
        // swatches are added afterwards through addItem or setItems.
        lxRlTextViewCp ctl = new lxRlTextViewCp(context);
        if (null!=root) root.addView(ctl);

        ctl.listener = clickListener;
        ctl.setTexts(text,value);
        ctl.setNextImg(0);
        ctl.setNextVsb(false);
        ctl.setBtLineVsb(true);
        ctl.setBtLineVsb(bottomLine);
        ctl.setSwBtnVsb(true);
        ctl.setSwBtnRes(swBtnNormalRes,swBtnSelectedRes);
        return ctl;
    }

    public void setColors(int txColor, int vlColor, int lnColor)
    {
        titleView.setTextColor(txColor);
        valueView.setTextColor(vlColor);
        bottomLine.setBackgroundColor(lnColor);
    }

    public final void initView(Context context)
    {
        this.context = context;

        titleView = ViewFactory.createText(this.context,this,null,0xff999999,-1,null);
        {
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        valueView = ViewFactory.createText(this.context,this,null,0xff999999,1,null);
        {
            valueView.setSingleLine(false);
            valueView.setMaxLines(2);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
        }

        nextIcon = ViewFactory.createIcon(this.context,this, R.mipmap.it_nexticon_nor,true);
        // Switch clicks come back to this view's onClick, which toggles the switch.
        swButton = ViewFactory.createSwitch(context,this,false,R.mipmap.swbtn_nor,R.mipmap.swbtn_sel,false,this);

        bottomLine = ViewFactory.createLine(context,this,0x80666666);

        items.clear();
        swButton.setVisibility(GONE);
    }

    public void setTexts(String title, String value)
    {
        titleView.setText(title);
        valueView.setText(value);
        // Relayout, because with the value hidden the value padding depends on the measured title
        // width.
        layoutChildren(viewWidth,viewHeight);
    }

    /**
     * Returns -1 for null data, 0 when maxItems holders already exist and 1 after adding and
     * relaying out; with maxItems 8, the ninth call returns 0.
     */
    public int addItem(GameConfigs.ColorOption data)
    {
        if (data == null)
        {
            return -1;
        }
        synchronized (items)
        {
            if (items.size()>=maxItems)
            {
                return 0;
            }
            ItemHolder holder = new ItemHolder(context,this,data,itemClickListener);
            items.add(holder);
        }
        layoutChildren(viewWidth,viewHeight);
        return 1;
    }

    public GameConfigs.ColorOption getItem(int index)
    {
        synchronized (items)
        {
            // An out-of-range index gives null. The returned object is the holder's own itemData,
            // so edits to it show after refreshBorders.
            return (index>=0) && (index<items.size()) ? items.get(index).itemData : null;
        }
    }

    public List<GameConfigs.ColorOption> getCvlList()
    {
        // The list is new, but its elements are the holders' own itemData objects.
        List<GameConfigs.ColorOption> llst = new ArrayList<>();
        synchronized (items)
        {
            for (ItemHolder holder : items)
            {
                llst.add(holder.itemData);
            }
        }
        return llst;
    }

    public int getCvlListSize()
    {
        return items.size();
    }

    public boolean getSwBtnState()
    {
        return this.swButton.getSel();
    }

    public String getText()
    {
        return this.titleView.getText().toString();
    }

    public TextView getTxView()
    {
        return this.titleView;
    }

    public String getValue()
    {
        return this.valueView.getText().toString();
    }

    public void refreshBorders()
    {
        // Before the first layout itemSize is zero, and nothing is painted.
        if (itemSize<=0) return;
        synchronized (items)
        {
            for (ItemHolder holder : items)
            {
                // A radius of half the square's side turns bgView into a circle, e.g. itemSize
                // 42.5 gives radius 21.25, with a 1 px dark border.
                AppUtils.setRoundBackground(holder.itemData.color,1,0xff333333, itemSize * 0.5f,holder.bgView);
            }
        }
    }

    public void setItem(int index, GameConfigs.ColorOption data)
    {
        // Null data or an out-of-range index changes nothing. Count and sizes stay the same, so
        // only the colours are repainted, without a relayout.
        if (data == null) return;

        synchronized (items)
        {
            ItemHolder holder = (index>=0) && (index<items.size()) ? items.get(index) : null;
            if (null!=holder) holder.itemData.copyFrom(data);
        }
        refreshBorders();
    }

    public int setItems(List<GameConfigs.ColorOption> clrList)
    {
        if (clrList == null)
        {
            return -1;
        }
        synchronized (items)
        {
            // Old cells are detached before the list is cleared, so no orphan child views remain.
            // Returns -1 for a null list and otherwise 1; an empty list leaves no swatches.
            for (ItemHolder data : items)
            {
                removeView(data.midView);
            }
            items.clear();
            for (GameConfigs.ColorOption cOpt : clrList)
            {
                items.add(new ItemHolder(context, lxRlTextViewCp.this, cOpt,itemClickListener));
            }
        }
        layoutChildren(viewWidth,viewHeight);
        return 1;
    }

    public int setSingleItem(GameConfigs.ColorOption cOpt)
    {
        // Replaces every swatch with exactly one; returns -1 for null and otherwise 1.
        if (null==cOpt) return -1;

        synchronized (items)
        {
            for (ItemHolder data : items)
            {
                removeView(data.midView);
            }
            items.clear();
            items.add(new ItemHolder(context, lxRlTextViewCp.this, cOpt,itemClickListener));
        }
        layoutChildren(viewWidth,viewHeight);
        return 1;
    }

    public void setGrid(int cols, int num)
    {
        // Relayout only when the grid shape actually changes.
        if ((columns!=cols) || (maxItems!=num))
        {
            columns = cols;
            maxItems = num;
            layoutChildren(viewWidth,viewHeight);
        }
    }

    public void setSwBtnRes(int normalRes, int selectedRes)
    {
        swBtnNormalRes = normalRes;
        swBtnSelectedRes = selectedRes;
        this.swButton.setResIds(swBtnNormalRes,swBtnSelectedRes);
    }

    public int removeLastItem()
    {
        synchronized (items)
        {
            // Returns 0 on an empty list; otherwise it detaches the last cell, drops its holder
            // and returns 1.
            if (items.size()<1)
            {
                return 0;
            }
            ItemHolder holder = items.get(items.size()-1);
            removeView(holder.midView);
            items.remove(holder);
        }
        layoutChildren(viewWidth,viewHeight);
        return 1;
    }

    public final void layoutChildren(float dpWidth, float dpHeight)
    {
        // Returns when no exact size is known yet. All sizes below come from the height: rv is
        // half of it and sp is the gap. For 400 x 100 with gapRatio 0.25, rv is 50 and sp is 25;
        // the switch slot starts at 275 and is 100 wide, and the next icon slot starts at 325 and
        // is 50 wide.
        if ((dpWidth<=0)||(dpHeight<=0)) return;

        float rv = dpHeight/2.0f;
        int sp = (int) (dpHeight * gapRatio);
        AppUtils.setFrameMargins(0,0,dpWidth,dpHeight,valueView);
        AppUtils.setFrameMargins(0,0,dpWidth,dpHeight,titleView);
        AppUtils.setFrameMargins(dpWidth-dpHeight-sp,0,dpHeight,dpHeight,swButton);
        AppUtils.setFrameMargins(dpWidth-rv-sp,0,rv,dpHeight,nextIcon);

        int colLimit = Math.max(1,columns);
        // With 3 items and 4 columns this is 3, so midCellWidth is 150. The grid width counts only
        // the first row.
        int numCols = Math.min(items.size(),colLimit);

        // Rows are the full height while there are at most four items and half the height beyond
        // that. With 5 items and 4 columns, the fifth sits on a second row at y 50.
        float ccWidthByHeight = items.size()<=4 ? dpHeight : rv;
        float midCellWidth = rv * numCols;
        float mcellWidthByHeight = ccWidthByHeight;

        itemSize = 0.85f * rv;

        // 0: centered, negative: left aligned, positive: right aligned before the indent
        float startX;
        // Centred, the example gives (400 - 150) / 2 = 125. Right-aligned, it gives 400 - 150 - 25
        // + 3.75 = 228.75.
        if (midAlign == 0)
        {
            startX = (dpWidth - midCellWidth) / 2.0f;
        }
        else if (midAlign < 0)
        {
            startX = 0;
        }
        else
        {
            startX = (dpWidth - midCellWidth - sp) + (rv - itemSize) / 2;
        }
        synchronized (items)
        {
            for (int idx=0; idx<items.size(); ++idx)
            {
                // Cells wrap to a new row after colLimit cells.
                int col = idx % colLimit;
                int row = idx / colLimit;

                ItemHolder cell = items.get(idx);
                AppUtils.setFrameMargins(startX+col*rv,row*mcellWidthByHeight,rv,mcellWidthByHeight,cell.midView);
                // Centres the circle in its cell; for rv 50, row height 100 and itemSize 42.5, the
                // insets are 3.75 and 28.75.
                AppUtils.setFrameMargins((rv-itemSize)/2,(mcellWidthByHeight-itemSize)/2,itemSize,itemSize,cell.bgView);
            }
        }
        // itemSize may have changed, so the circles are repainted with the new radius.
        refreshBorders();

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dpHeight*textScale);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,dpHeight*textScale);

        // The title's right padding is chosen in this order. A visible switch reserves sp + height
        // + sp (150). Otherwise midVisible reserves up to the grid end (125 + 150 = 275).
        // Otherwise a visible value reserves 40% of the width (160). Otherwise it is 0.
        int valuepdR = (valueView.getVisibility()==View.VISIBLE) ? (int)(dpWidth*0.4f) : 0;
        int midcolspadR = midVisible ? (int)((dpWidth-midCellWidth)/2+midCellWidth) : valuepdR;
        int swpdR = (swButton.getVisibility()==View.VISIBLE) ? (int)(sp+dpHeight+sp) : midcolspadR;

        titleView.setPadding(sp,0,swpdR,0);

        // A visible value starts at the grid's right edge (275 in the example) whether or not the
        // grid is shown. A hidden value uses the measured title width plus half the height.
        int valuepdL = (valueView.getVisibility()==View.VISIBLE) ? (int)((dpWidth-midCellWidth)/2+midCellWidth) : (int) (AppUtils.measureTextWidth(titleView) + dpHeight / 2.0f);
        float nextpdR = nextIcon.getVisibility()==View.VISIBLE ? rv : 0;

        // In the example with the next icon visible, this is 0.25 × 100 + 50 = 75.
        valueView.setPadding(valuepdL,0,(int)(valuePadRatio*dpHeight+nextpdR),0);

        // Follows midcolspadR, not the switch padding. With midVisible in the example it is 400 -
        // 275 = 125, so taps left of 125 hit the title and taps right of 275 hit the value.
        titleEnd = dpWidth - midcolspadR;
        valueStart = valuepdL;

        // One pixel high at the bottom edge, inset by sp at both ends.
        AppUtils.setFrameMargins(sp,dpHeight-1,dpWidth-sp*2,1,bottomLine);
    }

    public void setBtLineVsb(boolean isVsb)
    {
        bottomLine.setVisibility(isVsb ? VISIBLE : GONE);
    }

    public void setIdnPdScl(float idnPdScl)
    {
        this.gapRatio = idnPdScl;
        layoutChildren(viewWidth,viewHeight);
    }

    @Override
    public void onClick(View v)
    {
        // The toggle runs before the listener, so a listener that reads getSwBtnState sees the new
        // state.
        if (v == swButton)
        {
            swButton.toggle();
            if (listener != null) listener.onItemClick(this,ClickType.SwBtnClick,null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The result of super is ignored. Returning true in every case keeps the rest of the
        // gesture coming to this view.
        super.onTouchEvent(event);
        if (!clickable) return true;

        float tcX = event.getX();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Half alpha as press feedback; UP and CANCEL restore it.
                setAlpha(0.5f);
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                // A press held 400 ms or longer reports nothing.
                if ((System.currentTimeMillis()-lastTouchTime)<400 && null!=listener)
                {
                    ClickType type = ClickType.ViewClick;
                    if (hitZones)
                    {
                        // A tap between titleEnd and valueStart stays ViewClick; in the example, x
                        // 100 gives TleClick, x 200 gives ViewClick and x 300 gives TxtClikc.
                        if (tcX < titleEnd) type = ClickType.TleClick;
                        if (tcX > valueStart) type = ClickType.TxtClikc;
                    }
                    listener.onItemClick(this,type,null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative and are ignored, so only exact pixel sizes
        // drive the layout; the measured size is never used.
        if ((params.width >= 0) && (params.height >=0 ))
        {
            viewWidth = params.width;
            viewHeight = params.height;
            layoutChildren(viewWidth,viewHeight);
        }
    }

    public void setMidColorGy(int alignment)
    {
        midAlign = alignment;
        layoutChildren(viewWidth,viewHeight);
    }

    public void setMidColorVsb(boolean visible)
    {
        // Hides or shows every cell, and the relayout changes the title padding to match.
        midVisible = visible;
        synchronized (items)
        {
            for (ItemHolder holder : items)
            {
                holder.setMidVisible(visible);
            }
        }
        layoutChildren(viewWidth,viewHeight);
    }

    public void setNextImg(int duResid)
    {
        nextIcon.setImageResource(duResid);
    }

    public void setNextVsb(boolean vsb)
    {
        // Like setSwBtnVsb and setValueVisb, this does not relayout. The paddings read the
        // visibility, so a relayouting setter or setLayoutParams has to follow.
        nextIcon.setVisibility(vsb ? VISIBLE : GONE);
    }

    public void setSwBtnState(boolean state)
    {
        swButton.setSel(state);
    }

    public void setSwBtnVsb(boolean visible)
    {
        swButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(CharSequence text)
    {
        titleView.setText(text);
    }

    public void setTscl(float tcl1)
    {
        // Takes effect at the next layoutChildren.
        this.textScale = tcl1;
    }

    public void setValue(CharSequence text)
    {
        valueView.setText(text);
    }

    public void setValueRPdScl(float pdScl)
    {
        this.valuePadRatio = pdScl;
        layoutChildren(viewWidth,viewHeight);
    }

    public void setValueVisb(boolean show)
    {
        valueView.setVisibility(show ? VISIBLE : GONE);
    }

    // ---------------------------------------------------------------------------------------------
    public lxRlTextViewCp(@NonNull Context context)
    {
        super(context);
        initView(context);
    }

    public lxRlTextViewCp(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public lxRlTextViewCp(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
