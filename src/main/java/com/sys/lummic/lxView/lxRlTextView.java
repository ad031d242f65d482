/*
 * Builds a settings-style row in a FrameLayout: title and value texts, an optional next icon, an
 * optional toggle, a bottom divider and a grid of lxLed8x8View cells, each holding a
 * GameConfigs.ColorOption. layoutAll places every child by hand from viewWidth and viewHeight.
 * Only setLayoutParams sets those, and only when given exact pixel sizes, so nothing is arranged
 * before that call. Several setters store a value and rerun layoutAll, and the cells list is the
 * lock for cell changes. Taps reach the one listener as onItemClick2, with a ClickType for row,
 * title, value, toggle or cell.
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
import androidx.annotation.AttrRes;
import unnamed.GameConfigs;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxRlTextView extends FrameLayout implements View.OnClickListener {

    //--------------------------------------------------------------------------
    public static final String TAG = "lxRlTextView";
    public Context context = null;

    public com.sys.lummic.lxView.ClickListener listener = null;
    public TextView valueView = null;
    public TextView titleView = null;
    public FrameLayout lineView = null;
    public ImageView nextIcon = null;
    public lxImg swBtn = null;
    /**
     * Cell views in display order. The list is also the monitor for reading or changing the cells,
     * and each cell's index is its grid position in layoutAll.
     */
    public final List<lxLed8x8View> cells = new ArrayList<>();
    //--------------------------------------------------------------------------
    public Object tag = null;

    public int pendingIndex = -1;
    public int swBtnNormalRes = 0;
    public int swBtnSelectedRes = 0;

    /**
     * Fraction of row height used as the pixel text size of both texts; 0.3 of a 100 px row gives
     * 30 px.
     */
    public float textScale = 0.3f;
    public float viewWidth = 0f;
    public float viewHeight = 0f;
    /**
     * Fraction of row height used as the value's right padding.
     */
    public float valuePaddingScale = 0.25f;
    /**
     * Fraction of row height that sets the title's left inset, the gap right of the toggle and
     * icon, and the divider's inset.
     */
    public float iconPaddingScale = 0.25f;

    /**
     * Cell size after the 0.85 scale, written by layoutAll. It stays zero until the first layout,
     * which keeps refreshCells from redrawing before then.
     */
    public float cellHeight = 0;
    /**
     * Touch boundaries in view pixels, recomputed by each layoutAll and read by onTouchEvent when
     * hitAreasEnabled is set.
     */
    public float titleEndX = 0f;
    public float valueStartX = 0f;

    /**
     * Forwards a cell tap as MidClClick, carrying that cell's ColorOption.
     */
    public com.sys.lummic.lxView.ClickListener cellListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClick2(lxLed8x8View view) {
            if(listener!=null) listener.onItemClick2(lxRlTextView.this, ClickType.MidClClick, view.ledData);
        }
    };

    /**
     * Grid placement: 0 centers it, a negative value pins it to the left edge, and a positive
     * value pushes it against the right padding.
     */
    public int midGravity = 0;
    /**
     * Only addCell checks this cap; setCells and setCell do not.
     */
    public int maxCount = 8;
    /**
     * Cells per grid row; layoutAll treats values below 1 as 1.
     */
    public int columns = 4;
    public boolean midVisible = false;

    /**
     * When false, every short tap reports ViewClick no matter where it lands.
     */
    public boolean hitAreasEnabled = false;
    /**
     * When false, the view still consumes touches but gives no dimming and no clicks.
     */
    public boolean touchEnabled = true;
    /**
     * Time of the last ACTION_DOWN, used to decide whether the matching ACTION_UP is quick enough
     * to count as a click.
     */
    public long lastTouchTime = 0;
    //--------------------------------------------------------------------------
    public static lxRlTextView createWithMid(Context context, ViewGroup parent, String title, String value, boolean lineOn, int swBtnResUnclicked, int swBtnResSelected, ClickListener listener){
        // Toggle row: the next icon is cleared and hidden, the divider follows lineOn, and the
        // toggle is shown with the two given images.
        lxRlTextView res = new lxRlTextView(context);
        if(parent!=null) parent.addView(res);
        res.listener = listener;
        res.setTexts(title,value);
        res.setNextImg(0);
        res.setNextVsb(false);
        res.setBtLineVsb(true);
        res.setBtLineVsb(lineOn);
        res.setSwBtnVsb(true);
        res.setSwBtnRes(swBtnResUnclicked, swBtnResSelected);
        return res;
    }

    /**
     * Plain row: the icon shows only for a non-zero resource, the toggle is hidden, and the
     * divider follows lineOn.
     */
    public static lxRlTextView create(Context context, ViewGroup parent, String title, String value, boolean lineOn, int icon, ClickListener listener){
        lxRlTextView res = new lxRlTextView(context);
        if(parent!=null) parent.addView(res);
        res.listener = listener;
        res.setTexts(title,value);
        res.setNextImg(icon);
        res.setNextVsb(icon!=0);
        res.setSwBtnVsb(false);
        res.setBtLineVsb(lineOn);
        return res;
    }

    public void setColors(int titleColor, int valueColor, int lineColor) {
        titleView.setTextColor(titleColor);
        valueView.setTextColor(valueColor);
        lineView.setBackgroundColor(lineColor);
    }

    public lxRlTextView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxRlTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxRlTextView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Shared by all constructors. It adds the fixed children in the order title, value, next icon,
     * toggle, line, so later ones draw above earlier ones in the FrameLayout. The toggle reports
     * to this view's onClick and starts hidden. None of the children has a size until layoutAll
     * runs.
     */
    public final void initViews(Context context) {
        this.context = context;
        titleView = ViewFactory.addTextView(context, this, null, Color.parseColor("#999999"), Color.WHITE, null);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        valueView = ViewFactory.addTextView(this.context, this, null, Color.parseColor("#999999"), 1, null);
        valueView.setSingleLine(false);
        valueView.setMaxLines(2);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        nextIcon = ViewFactory.addImageView(this.context,this, R.mipmap.it_nexticon_nor, true);
        swBtn = ViewFactory.addImgButton(this.context,this,false,R.mipmap.swbtn_nor,R.mipmap.swbtn_sel,false,this);
        lineView = ViewFactory.addFrame(this.context,this, 0x80666666);
        cells.clear();
        swBtn.setVisibility(View.GONE);
    }

    /**
     * Unlike setText and setValue, this reruns layoutAll, so padding and hit boundaries follow the
     * new text.
     */
    public void setTexts(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
        layoutAll(viewWidth, viewHeight);
    }

    /**
     * Returns -1 for null, 0 when maxCount cells already exist, and 1 after adding. The relayout
     * runs outside the lock.
     */
    public int addCell(GameConfigs.ColorOption cell){
        if(cell==null) return -1;
        synchronized (cells){
            if(cells.size()>=maxCount) return 0;
            cells.add(lxLed8x8View.create(context, this,cell, cellListener));
        }
        layoutAll(viewWidth, viewHeight);
        return 1;
    }

    /**
     * Returns null for an out-of-range index. The returned object is the cell's own ledData, so
     * replaceCell later changes it in place.
     */
    public GameConfigs.ColorOption getCell(int index){
        GameConfigs.ColorOption res = null;
        synchronized (cells){
            if(index >= 0 && index < cells.size()) res = cells.get(index).ledData;
        }
        return res;
    }

    /**
     * The list is new, but its elements are the cells' live ColorOption objects.
     */
    public List<GameConfigs.ColorOption> getCvlList(){
        List<GameConfigs.ColorOption> res = new ArrayList<>();
        synchronized (cells){
            for(lxLed8x8View item : cells) res.add(item.ledData);
        }
        return res;
    }

    public int getCvlListSize(){
        return cells.size();
    }

    public boolean getSwBtnState(){
        return swBtn.getSel();
    }

    public String getText(){
        return titleView.getText().toString();
    }

    public TextView getTxView(){
        return titleView;
    }

    public String getValue(){
        return  valueView.getText().toString();
    }

    /**
     * Skipped until layoutAll has set a positive cellHeight. postInvalidate lets this be called
     * from any thread.
     */
    public void refreshCells(){
        if(cellHeight<=0) return;
        synchronized (cells){
            for(lxLed8x8View item : cells) item.postInvalidate();
        }
    }

    /**
     * Copies the data into the existing cell's ColorOption rather than swapping views, so a redraw
     * is enough and no relayout runs. A null cell or a bad index changes nothing.
     */
    public void replaceCell(int index, GameConfigs.ColorOption cell){
        if(cell==null) return;
        synchronized (cells){
            lxLed8x8View view = null;
            if(index>=0 && index<cells.size()) view = cells.get(index);
            if(view!=null) view.ledData.copyFrom(cell);
        }
        refreshCells();
    }

    /**
     * Removes every old cell view, then creates one cell per entry with no maxCount check; an
     * empty list leaves no cells. Returns -1 for null, otherwise 1.
     */
    public int setCells(List<GameConfigs.ColorOption> cells){
        if(cells==null) return -1;
        synchronized (this.cells){
            for(lxLed8x8View view : this.cells) removeView(view);
            this.cells.clear();
            for(GameConfigs.ColorOption cell : cells){
                this.cells.add(lxLed8x8View.create(context, this,cell, cellListener));
            }
        }
        layoutAll(viewWidth, viewHeight);
        return 1;
    }

    /**
     * Same as setCells with a one-entry list, so the result is always a single cell.
     */
    public int setCell(GameConfigs.ColorOption cell){
        if(cell==null) return -1;
        synchronized (cells){
            for(lxLed8x8View view : this.cells) removeView(view);
            this.cells.clear();
            cells.add(lxLed8x8View.create(context, this,cell, cellListener));
        }
        layoutAll(viewWidth, viewHeight);
        return 1;
    }

    /**
     * Relayout runs only when either value changes. Lowering maxCells keeps cells that already
     * exist.
     */
    public void setGridLimits(int columnCount, int maxCells) {
        if (columns != columnCount || maxCount != maxCells) {
            columns = columnCount;
            maxCount = maxCells;
            layoutAll(viewWidth, viewHeight);
        }
    }

    public void setBtLineVsb(boolean vsb){
        lineView.setVisibility(vsb? View.VISIBLE : View.GONE);
    }

    public void setIdnPdScl(float pdScl){
        iconPaddingScale = pdScl;
        layoutAll(viewWidth, viewHeight);
    }

    public void setMidColorGy(int gravity) {
        midGravity = gravity;
        layoutAll(viewWidth, viewHeight);
    }

    /**
     * Changes the visibility of the cells present now. midVisible also moves the title's right
     * padding in layoutAll.
     */
    public void setMidColorVsb(boolean vsb){
        midVisible = vsb;
        synchronized (cells){
            for(lxLed8x8View item : cells) item.setVisibility(vsb? View.VISIBLE : View.GONE);
        }
        layoutAll(viewWidth, viewHeight);
    }

    public void setNextImg(int nextIcon){
        this.nextIcon.setImageResource(nextIcon);
    }

    public void setNextVsb(boolean vsb){
        nextIcon.setVisibility(vsb? View.VISIBLE : View.GONE);
    }

    public void setSwBtnState(boolean state){
        swBtn.setSel(state);
    }

    public void setSwBtnRes(int normalRes, int selectedRes){
        swBtnNormalRes = normalRes;
        swBtnSelectedRes = selectedRes;
        this.swBtn.setResIds(swBtnNormalRes,swBtnSelectedRes);
    }

    public void setSwBtnVsb(boolean vsb){
        swBtn.setVisibility(vsb? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0 when empty, and 1 after removing the last cell's view and its entry.
     */
    public int removeLastCell(){
        lxLed8x8View view = null;
        synchronized (cells){
            if(cells.size() < 1) return 0;
            view = cells.get(cells.size()-1);
            removeView(view);
            cells.remove(view);
        }
        layoutAll(viewWidth, viewHeight);
        return 1;
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * No relayout here; the new scale applies at the next layoutAll.
     */
    public void setTscl(float tscl){
        textScale = tscl;
    }

    public void setValue(CharSequence text) {
        valueView.setText(text);
    }

    public void setValueRPdScl(float pdScl){
        valuePaddingScale = pdScl;
        layoutAll(viewWidth, viewHeight);
    }

    public void setValueVisb(boolean vsb){
        valueView.setVisibility(vsb? View.VISIBLE : View.GONE);
    }

    /**
     * 根据当前宽高重新计算所有子项布局
     * 包括：cells 网格、swBtn、title、value、icon、lineView
     */
    public final void layoutAll(float width, float height) {
        // Sizes arrive only through setLayoutParams, so setters called earlier just keep their
        // values until then.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Half the row height is the cell slot and the icon width. Example used below: a 600x100
        // row with iconPaddingScale 0.25 gives slot 50 and padding 25.
        float cellHeight = height * 0.5f;
        int value_padding = (int)(height * iconPaddingScale);
        float cellWidthScale = 0.85f;

        // ---- 1. 布局 title、value、swBtn、nextIcon ----
        AppUtils.setFrame(0, 0, width, height, valueView);
        AppUtils.setFrame(0, 0, width, height, titleView);
        float padding = value_padding;
        // The toggle is a square of side height, ending padding from the right edge: x =
        // 600-100-25 = 475. The icon sits at 600-50-25 = 525.
        AppUtils.setFrame(width - height - padding, 0, height, height, swBtn);
        AppUtils.setFrame(width - cellHeight - padding, 0, cellHeight, height, nextIcon);

        // ---- 2. 布局 cells 网格 ----
        int cols = Math.max(1, columns);
        // Only one row counts toward gridWidth: 3 cells with 4 columns give 150, and 9 cells still
        // give 200.
        int validCount = Math.min(cells.size(), cols);

        // 如果cells数量 <= 4，行高等于当前View高度；否则等于 cellHeight
        float rowHeight = (cells.size() <= 4) ? height : cellHeight;
        float gridWidth = validCount * cellHeight;

        float startX = 0;
        // The field keeps the drawn size, 50 × 0.85 = 42.5, while the local keeps the 50 px slot
        // used for spacing.
        this.cellHeight = cellHeight * cellWidthScale;

        // With 3 cells, centering starts at (600-150)/2 = 225. Right placement starts at
        // (50-42.5)/2 + 600-150-25 = 428.75.
        if (midGravity == 0) {
            startX = (width - gridWidth) / 2;
        } else if (midGravity < 0) {
            startX = 0;
        } else {
            startX = (cellHeight - this.cellHeight) / 2 + (width - gridWidth - padding);
        }

        synchronized (cells) {
            for (int i = 0; i < cells.size(); i++) {
                // Fills row by row, so with 4 columns index 5 lands in row 1, column 1. Beyond 4
                // cells rows are 50 px apart.
                int col = i % cols;
                int row = i / cols;
                lxLed8x8View view = cells.get(i);
                view.ptScale = cellWidthScale;
                AppUtils.setFrame(col * cellHeight + startX, row * rowHeight, cellHeight, rowHeight, view);
            }
        }


        // Redraw after this.cellHeight is set, so cells draw at their new size.
        refreshCells();

        // ---- 3. 布局 value (TextView) 和 title ----
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * height);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * height);

        boolean isSwBtnVisible = swBtn.getVisibility() == VISIBLE;
        boolean isValueVisible = valueView.getVisibility() == VISIBLE;

        // Right limit for the title: the grid's right edge (375 in the example) when cells are
        // shown, else 40% of the width when the value shows, else 0. A visible toggle overrides it
        // with 25+100+25 = 150 px.
        int value_lt = (int)(midVisible ? (width - gridWidth) / 2 + gridWidth :
                (isValueVisible ? 0.4f * width : 0));
        // title 根据 value,swBtn是否可见来摆放
        titleView.setPadding(
                value_padding,
                0,
                isSwBtnVisible ? (int)(padding + height + padding) : value_lt,
                0
        );

        // title 文字宽度加半个高度作为 value 的左边距
        int txt_left = (int)(AppUtils.getTextWidth(titleView) + height / 2);
        // With the value shown it starts at the grid's right edge, 375 here or 300 with no cells,
        // so the title width matters only when the value is hidden.
        if (isValueVisible) {
            txt_left = (int)((width - gridWidth) / 2 + gridWidth);
        }

        // ---- 4. 布局 value (TextView) ----
        // nextIcon 可见时为其留出右侧空间
        float rightMargin = nextIcon.getVisibility() == VISIBLE ? cellHeight : 0;

        // Right padding is 0.25 × 100 = 25, plus 50 when the next icon is visible.
        valueView.setPadding(txt_left, 0, (int)(valuePaddingScale * height + rightMargin), 0);

        // With cells shown, titleEndX is 600-375 = 225.
        titleEndX = width - value_lt;
        valueStartX = txt_left;

        // ---- 5. lineView ----
        AppUtils.setFrame(padding, height - 1, width - value_padding * 2, 1, lineView);
    }

    @Override
    public void onClick(View v) {
        // Only the toggle is registered here. It flips before the listener runs, so getSwBtnState
        // already returns the new state.
        if(v==swBtn) {
            swBtn.toggle();
            if(listener!=null) listener.onItemClick2(lxRlTextView.this, ClickType.SwBtnClick, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, and the method returns true in every case, so this view keeps
        // receiving the whole gesture.
        super.onTouchEvent(event);
        if(!touchEnabled) return true;
        float AnimAlpha = 0.5f;
        long clickTime = 400;
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下动画
                // Dimming shows the press; ACTION_UP and ACTION_CANCEL restore full opacity.
                setAlpha(AnimAlpha);
                lastTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_UP://抬起动画
                setAlpha(1.0f);
                long currentTime = System.currentTimeMillis();
                // Only releases within 400 ms of the press count as clicks; finger movement is not
                // checked.
                if (currentTime - lastTouchTime < clickTime) {
                    if (listener != null) {
                        ClickType type = ClickType.ViewClick;
                        if (hitAreasEnabled) {
                            if (x < titleEndX) {
                                type = ClickType.TleClick;
                            }
                            // This test runs after the title test, so where both match the tap
                            // counts as a value tap. With titleEndX 225 and valueStartX 375, x =
                            // 300 stays ViewClick.
                            if (x > valueStartX) {
                                type = ClickType.TxtClikc;
                            }
                        }
                        listener.onItemClick2(this, type, null);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int w = params.width;
        int h = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only exact pixel sizes trigger layout;
        // otherwise the previous size is kept.
        if (w >= 0 && h >= 0) {
            viewWidth = w;
            viewHeight = h;
            layoutAll(viewWidth, viewHeight);
        }
    }
}
