/*
 * A dialog panel with a title bar over a container. The container holds three lxImgTxtIptView rows
 * (empty, fixed with a seek bar, random with a range) and a confirm button. The rows act as a
 * radio group: an onAction of type 0 from any row selects only that row. create wires up the
 * DlyConfirmListener and calls configure to set the starting values and selection. A confirm click
 * hands this panel to the listener, which reads the selection and values. Child positions are
 * computed only in setLayoutParams, so setTitleMetrics must be called first to take effect.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxDlyTmsView extends FrameLayout implements View.OnClickListener, lxImgTxtIptView.ActionListener {
    public static final String TAG = "lxDlyTmsView";
    public Context context = null;
    public TextView titleText = null;
    public ViewGroup container = null;
    public lxImgTxtIptView emptyItem = null, fixedItem = null, randomItem = null;
    public TextView confirmButton = null;
    public Object tag = null;
    public int selection = -1;
    public DlyConfirmListener listener = null;
    /**
     * The title text size is textScale times titleHeight. A titleHeight of 0 means layoutViews
     * sets it to 20% of the height at the first layout.
     */
    public float textScale = 0.3f, titleHeight = 0.0f;
    public int margin = 0;
    public float width = 0, height = 0;
    /**
     * Set only by configure and clamped to 0..2 there: 0 is the empty row, 1 fixed and 2 random.
     */
    public int mType = 0;
    public float idnPdScl = 0.25f;

    //region constructer
    public lxDlyTmsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxDlyTmsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxDlyTmsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.titleText = ViewFactory.createTextView(context, this, null, 0xFFFFFFFF, 0, null);
        this.container = ViewFactory.createLayout(this.context, this, 0x80333333);
        // The numbers 0, 1 and 2 are the type values passed to each row.
        this.emptyItem = createItem(this.context, 0, this.context.getString(R.string.onLedDlyType_empty), true, this.container);
        // The empty row hides its seek bar, so only its title shows.
        this.emptyItem.setSekbViewVsb(false);
        this.fixedItem = createItem(this.context, 1, this.context.getString(R.string.onLedDlyType_fixed), true, this.container);
        // The fixed row's seek bar runs from 1 to 10 in steps of 0.5.
        this.fixedItem.setSeekRange(1.0f, 10.0f, 0.5f);
        this.randomItem = createRangeItem(this.context, 2, this.context.getString(R.string.onLedDlyType_random), 1, 10, this.container);
        // The button is placed inside the container and sends its clicks to onClick here.
        this.confirmButton = ViewFactory.createButton(this.context, this.container, this.context.getString(R.string.promitview_determine), 0xFFFFFFFF, 0x80FFFFFF, 0, this);
    }

    /**
     * Calls run in order: attach, set the listener, then configure. No layout happens until the
     * caller sets layout params.
     */
    public static lxDlyTmsView create(Context context, ViewGroup parent, String title, int mtp, float fixedVl, float randomVl1, float randomVl2, DlyConfirmListener l) {
        lxDlyTmsView res = new lxDlyTmsView(context);
        if (parent != null) parent.addView(res);
        res.listener = l;
        res.configure(mtp, title, fixedVl, randomVl1, randomVl2);
        return res;
    }
    //endregion

    //region private methods

    //region createrangeitem
    private lxImgTxtIptView createRangeItem(@NonNull Context context, int type, String title, int vl1, int vl2, ViewGroup parent) {
        lxImgTxtIptView item = new lxImgTxtIptView(context);
        item.setStepRange(1, 10, 0.5f);
        item.showRange(type, title, vl1, vl2);
        item.setBarWScl(0.6f);
        // Setting this as listener routes the row's actions into onAction, which keeps the
        // selection exclusive.
        item.listener = this;
        parent.addView(item);
        return item;
    }
    //endregion

    //region createItem
    private lxImgTxtIptView createItem(@NonNull Context context, int type, String title, boolean showSeekbar, ViewGroup parent) {
        lxImgTxtIptView item = new lxImgTxtIptView(context);
        if (showSeekbar) {
            item.showSeekBar(type, title, false);
            item.setBarWScl(0.6f);
        }else {
            item.showInput(type, title, false, false);
        }
        item.listener = this;
        parent.addView(item);
        return item;
    }
    //endregion

    //region layoutviews
    private void layoutViews(float width, float height) {
        if (width <= 0 || height <= 0) return;

        int margin = this.margin;

        // titleHeight is fixed by the first layout; later layouts at a different height keep that
        // value.
        if (this.titleHeight == 0) this.titleHeight = height * 0.2f;
        float temp;

        float cnth = height - this.titleHeight - margin;
        float cntw = width - margin;

        float tthg = this.titleHeight * 0.9f;
        float etop = margin + tthg;
        // dis is the space left after etop and four rows of height tthg (three items plus the
        // button), split into three gaps. With height 500, titleHeight 50 and margin 10: cnth =
        // 440, tthg = 45, etop = 55, so dis = (440 - 55 - 180) / 3 ≈ 68.3.
        float dis = (cnth - etop - tthg * 4) / 3;

        AppUtils.setFrameMargins(0, 0, width, this.titleHeight, this.titleText);
        AppUtils.setFrameMargins(0, this.titleHeight + margin, width, cnth, this.container);
        // The rows are children of the container, so their tops are measured from its top. margin
        // / 2 is integer division.
        AppUtils.setFrameMargins(margin / 2, dis, cntw, tthg, this.emptyItem);
        // The second row's top is 2*dis + tthg, about 181.7 in the example; the third lands near
        // 295.
        temp = dis + (tthg + dis);
        AppUtils.setFrameMargins(margin / 2, temp, cntw, tthg, this.fixedItem);
        temp += dis + tthg;
        AppUtils.setFrameMargins(margin / 2, temp, cntw, tthg, this.randomItem);
        // The button spans the middle half of the width and its top sits tthg + margin above the
        // container's bottom, 385 in the example.
        AppUtils.setFrameMargins(width / 4, cnth - tthg - margin, width / 2, tthg, this.confirmButton);

        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleHeight * this.textScale);
        this.titleText.setPadding(margin, 0, 0, 0);

        AppUtils.setRoundBackground(0xFF333333, 0, 0, this.titleHeight * 0.2f, this.titleText);
        AppUtils.setRoundBackground(0xFF333333, 0, 0, this.titleHeight * 0.2f, this.container);
        // The button uses a corner radius of half the title height; the title and container use
        // 20%.
        AppUtils.setRoundBackground(0x80000000, 0, 0, this.titleHeight * 0.5f, this.confirmButton);
    }
    //endregion

    //endregion

    //region interface

    //region onlxImgTxtIptViewCbk
    @Override
    public void onAction(lxImgTxtIptView item, int type) {
        // Only type 0 actions change the selection; the row that sent it becomes selected and the
        // other two are cleared.
        if (type == 0) {
            this.emptyItem.setSel(item == this.emptyItem);
            this.fixedItem.setSel(item == this.fixedItem);
            this.randomItem.setSel(item == this.randomItem);
        }
    }
    //endregion

    //region listener
    //endregion

    //endregion

    //region public methods

    //region titlecolor
    public void setTitleColor(int color1, int color2, int color3) {
        this.titleText.setTextColor(color1);
    }
    //endregion

    //region configure
    public void configure(int mType, String title, float fxVl, float rdVl1, float rdVl2) {
        // Out-of-range input is clamped: 5 becomes 2 and -1 becomes 0.
        this.mType = Math.max(0, Math.min(mType, 2));
        this.titleText.setText(title);
        this.fixedItem.setValue(fxVl);
        this.randomItem.setRangeValues(rdVl1, rdVl2);
        // Exactly one row is selected, chosen by the clamped mType.
        this.emptyItem.setSel(this.mType == 0);
        this.fixedItem.setSel(this.mType == 1);
        this.randomItem.setSel(this.mType == 2);
    }
    //endregion

    //region isempty
    public boolean isEmptySelected() {
        // Reads the row's live state, which onAction may have changed since configure.
        return this.emptyItem.isSel();
    }
    //endregion

    //region israndomselected
    public boolean isRandomSelected() {
        return this.randomItem.isSel();
    }
    //endregion

    //region isfixedselected
    public boolean isFixedSelected() {
        return this.fixedItem.isSel();
    }
    //endregion

    //region getfixedVl
    public float getFixedValue() {
        return this.fixedItem.getValue();
    }
    //endregion

    //region mtype
    public int getMType() {
        // Returns the value configure stored; row taps through onAction do not update it.
        return this.mType;
    }
    //endregion

    public String getText() {
        return this.titleText.getText().toString();
    }

    //region getfixedvl
    public float getFixedVl() {
        return this.fixedItem.getValue();
    }
    //endregion

    //region getrandomvl
    public float getRandomValue() {
        return this.randomItem.getValue();
    }
    //endregion

    //region getorandomvl1
    public float getValue1() {
        // getValue1 and getValue2 read the two ends of the random row's range.
        return this.randomItem.getValue1();
    }
    //endregion

    //region getorandomvl2
    public float getValue2() {
        return this.randomItem.getValue2();
    }
    //endregion

    //region titlets
    public void setTitleMetrics(float titleHeight, float margin) {
        // Only stored: it takes effect at the next setLayoutParams, and only if titleHeight is
        // non-zero. margin is truncated, so 10.7 becomes 10.
        this.titleHeight = titleHeight;
        this.margin = (int) margin;
    }
    //endregion

    //region fixedrg
    public void setFixedRange(float fxVl, float minv, float maxv, float ds) {
        // The new range is applied first, then the value.
        this.fixedItem.setSeekRange(minv, maxv, ds);
        this.fixedItem.setValue(fxVl);
    }
    //endregion
    //endregion

    //region rewrite

    //region onclick
    @Override
    public void onClick(View v) {
        if (v == this.confirmButton) {
            // The listener gets this panel so it can query the selection and values.
            if (this.listener != null) this.listener.onConfirm(this);
        }
    }
    //endregion

    //region onlayout

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Storing the size lets setIdnPdScl run the layout again later with the same dimensions.
        if (params.width >= 0 && params.height >= 0)
            this.layoutViews(this.width = params.width, this.height = params.height);
    }
    //endregion

    //region settext
    public void setText(String str) {
        this.titleText.setText(str);
    }

    public void setTscl(float ts) {
        // Only stored; the new scale is used at the next layout.
        this.textScale = ts;
    }

    public void setIdnPdScl(float idnPdScl) {
        this.idnPdScl = idnPdScl;
        // Runs the layout again with the stored size; before any size is set, layoutViews returns
        // at once.
        layoutViews(this.width, this.height);
    }
    //endregion

    //endregion
}
