/*
 * A dialog panel with a title bar over a container holding two lxImgTxtIptView rows and a confirm
 * button. The first row is a plain selectable item with its seek bar hidden; the second is a
 * fixed-value row with a seek bar. An onAction of type 0 from either row selects it and clears the
 * other. configure clamps mType to 0..2, but only 0 and 1 select a row, so 2 leaves both rows
 * unselected. Child positions are computed in setLayoutParams, and setTitleMetrics must come first
 * to take effect.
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

public class lxDlyTmsView1 extends FrameLayout implements View.OnClickListener, lxImgTxtIptView.ActionListener {
    public static final String TAG = "lxDlyTmsView1";
    public Context context = null;
    public TextView titleText = null;
    public ViewGroup container = null;
    public lxImgTxtIptView emptyItem = null, fixedItem = null;
    public TextView confirmButton = null;
    public Object tag = null;
    public int selection = -1;
    public Dly1ConfirmListener listener = null;
    /**
     * The title text size is textScale times titleHeight; a titleHeight of 0 is replaced at the
     * first layout by 20% of the height.
     */
    public float textScale = 0.3f, titleHeight = 0.0f;
    public int margin = 0;
    public float width = 0, height = 0;
    public int mType = 0;
    public float idnPdScl = 0.25f;

    //region constructer
    public lxDlyTmsView1(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxDlyTmsView1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxDlyTmsView1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.titleText = ViewFactory.createTextView(context, this, null, 0xFFFFFFFF, 0, null);
        this.container = ViewFactory.createLayout(this.context, this, 0x80333333);
        // The type values 0 and 1 are passed to the rows.
        this.emptyItem = createItem(this.context, 0, this.context.getString(R.string.offledtype_Hit), true, this.container);
        // The first row hides its seek bar, so only its title shows.
        this.emptyItem.setSekbViewVsb(false);
        this.fixedItem = createItem(this.context, 1, this.context.getString(R.string.offledtype_HitTos), true, this.container);
        // The fixed row's seek bar runs from 0.5 to 10 in steps of 0.5.
        this.fixedItem.setSeekRange(0.5f, 10.0f, 0.5f);
        this.confirmButton = ViewFactory.createButton(this.context, this.container, this.context.getString(R.string.promitview_determine), 0xFFFFFFFF, 0x80FFFFFF, 0, this);
    }

    /**
     * Calls run in order: attach, set the listener, then configure; layout waits until the caller
     * sets layout params.
     */
    public static lxDlyTmsView1 create(Context context, ViewGroup parent, String title, int mtp, float fixedVl, Dly1ConfirmListener l) {
        lxDlyTmsView1 res = new lxDlyTmsView1(context);
        if (parent != null) parent.addView(res);
        res.listener = l;
        res.configure(mtp, title, fixedVl);
        return res;
    }
    //endregion

    //region private methods

    //region createItem
    private lxImgTxtIptView createItem(@NonNull Context context, int type, String title, boolean showSeekbar, ViewGroup parent) {
        lxImgTxtIptView item = new lxImgTxtIptView(context);
        if (showSeekbar) {
            item.showSeekBar(type, title, false);
            item.setBarWScl(0.6f);
        }else {
            item.showInput(type, title, false, false);
        }
        // Setting this as listener routes row actions into onAction.
        item.listener = this;
        parent.addView(item);
        return item;
    }
    //endregion

    //region layoutviews
    private void layoutViews(float width, float height) {
        if (width <= 0 || height <= 0) return;

        int margin = this.margin;

        // titleHeight is fixed by the first layout and kept afterwards.
        if (this.titleHeight == 0) this.titleHeight = height * 0.2f;
        float temp;

        float cnth = height - this.titleHeight - margin;
        float cntw = width - margin;

        float tthg = this.titleHeight * 0.9f;
        float etop = margin + tthg;
        // dis is the space left after etop and three rows of height tthg (two items plus the
        // button), split into two gaps. With height 500, titleHeight 50 and margin 10: cnth = 440,
        // tthg = 45, etop = 55, so dis = (440 - 55 - 135) / 2 = 125.
        float dis = (cnth - etop - tthg * 3) / 2;

        AppUtils.setFrameMargins(0, 0, width, this.titleHeight, this.titleText);
        AppUtils.setFrameMargins(0, this.titleHeight + margin, width, cnth, this.container);
        AppUtils.setFrameMargins(margin / 2, dis, cntw, tthg, this.emptyItem);
        // The second row's top is 2*dis + tthg, 295 in the example; it is measured from the
        // container's top.
        temp = dis + (tthg + dis);
        AppUtils.setFrameMargins(margin / 2, temp, cntw, tthg, this.fixedItem);
        // The button spans the middle half of the width with its top at cnth - tthg - margin, 385
        // in the example.
        AppUtils.setFrameMargins(width / 4, cnth - tthg - margin, width / 2, tthg, this.confirmButton);

        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleHeight * this.textScale);
        this.titleText.setPadding(margin, 0, 0, 0);

        AppUtils.setRoundBackground(0xFF333333, 0, 0, this.titleHeight * 0.2f, this.titleText);
        AppUtils.setRoundBackground(0xFF333333, 0, 0, this.titleHeight * 0.2f, this.container);
        AppUtils.setRoundBackground(0x80000000, 0, 0, this.titleHeight * 0.5f, this.confirmButton);
    }
    //endregion

    //endregion

    //region interface

    //region onlxImgTxtIptViewCbk
    @Override
    public void onAction(lxImgTxtIptView item, int type) {
        // Only type 0 actions change the selection; the row that sent it becomes the only selected
        // one.
        if (type == 0) {
            this.emptyItem.setSel(item == this.emptyItem);
            this.fixedItem.setSel(item == this.fixedItem);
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
    public void configure(int mType, String title, float fxVl) {
        // Clamped to 0..2, yet only values 0 and 1 match a row.
        this.mType = Math.max(0, Math.min(mType, 2));
        this.titleText.setText(title);
        this.fixedItem.setValue(fxVl);
        this.emptyItem.setSel(this.mType == 0);
        this.fixedItem.setSel(this.mType == 1);
    }
    //endregion

    //region isempty
    public boolean isEmptySelected() {
        return this.emptyItem.isSel();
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

    //region getfixedvl
    public float getFixedVl() {
        return this.fixedItem.getValue();
    }
    //endregion

    //region mtype
    public int getMType() {
        // Returns the value configure stored; onAction does not update it.
        return this.mType;
    }
    //endregion

    public String getText() {
        return this.titleText.getText().toString();
    }

    /**
     * Builds a range row with steps from 1 to 10 by 0.5, routes its actions to onAction and adds
     * it to the given parent.
     */
    public final lxImgTxtIptView createRangeItem(@NonNull Context context, int type, String title, int vl1, int vl2, ViewGroup parent) {
        lxImgTxtIptView item = new lxImgTxtIptView(context);
        item.setStepRange(1, 10, 0.5f);
        item.showRange(type, title, vl1, vl2);
        item.setBarWScl(0.6f);
        item.listener = this;
        parent.addView(item);
        return item;
    }

    //region titlets
    public void setTitleMetrics(float titleHeight, float margin) {
        // Only stored; used at the next setLayoutParams, with margin truncated to an int.
        this.titleHeight = titleHeight;
        this.margin = (int) margin;
    }
    //endregion
    //endregion

    //region rewrite

    //region onclick
    @Override
    public void onClick(View v) {
        if (v == this.confirmButton) {
            // The listener gets this panel so it can read the selection and value.
            if (this.listener != null) this.listener.onConfirm(this);
        }
    }
    //endregion

    //region onlayout

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only exact pixel sizes run the layout; the stored size lets setIdnPdScl lay out again.
        if (params.width >= 0 && params.height >= 0)
            this.layoutViews(this.width = params.width, this.height = params.height);
    }
    //endregion

    //region settext
    public void setText(String str) {
        this.titleText.setText(str);
    }

    public void setTscl(float ts) {
        // Only stored; applied at the next layout.
        this.textScale = ts;
    }

    public void setIdnPdScl(float idnPdScl) {
        this.idnPdScl = idnPdScl;
        // Runs the layout again with the stored size and does nothing before a size has been set.
        layoutViews(this.width, this.height);
    }
    //endregion

    //endregion
}
