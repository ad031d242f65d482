/*
 * A dialog panel with a title bar over a container holding one fixed-value lxImgTxtIptView row and
 * a confirm button. create sets the listener and calls configure, which puts the title and value
 * in place and marks the row selected. onAction has an empty body, so row actions never clear the
 * selection. A confirm click hands this panel to the FixedConfirmListener to read the value. Child
 * positions are computed in setLayoutParams, so setTitleMetrics must come first.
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

public class lxFixedTmsView extends FrameLayout implements View.OnClickListener, lxImgTxtIptView.ActionListener {
    public static final String TAG = "lxFixedTmsView";
    public Context context = null;
    public TextView titleText = null;
    public ViewGroup container = null;
    public lxImgTxtIptView fixedItem = null;
    public TextView confirmButton = null;
    public Object tag = null;
    public int selection = -1;
    public FixedConfirmListener listener = null;
    /**
     * The title text size is textScale times titleHeight; a titleHeight of 0 is replaced at the
     * first layout by 20% of the height.
     */
    public float textScale = 0.3f, titleHeight = 0.0f;
    public int margin = 0;
    public float width = 0, height = 0;
    public float idnPdScl = 0.25f;

    //region constructer
    public lxFixedTmsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxFixedTmsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxFixedTmsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.titleText = ViewFactory.createTextView(context, this, null, 0xFFFFFFFF, 0, null);
        this.container = ViewFactory.createLayout(this.context, this, 0x80333333);
        this.fixedItem = createItem(this.context, 1, this.context.getString(R.string.onLedDlyType_fixed), true, this.container);
        // The row's seek bar runs from 0.5 to 10 in steps of 0.5.
        this.fixedItem.setSeekRange(0.5f, 10.0f, 0.5f);
        this.fixedItem.setImageRes(0, 0);
        this.confirmButton = ViewFactory.createButton(this.context, this.container, this.context.getString(R.string.promitview_determine), 0xFFFFFFFF, 0x80FFFFFF, 0, this);
    }

    /**
     * Calls run in order: attach, set the listener, then configure; layout waits for layout
     * params.
     */
    public static lxFixedTmsView create(Context context, ViewGroup parent, String title, float fixedVl, FixedConfirmListener l) {
        lxFixedTmsView res = new lxFixedTmsView(context);
        if (parent != null) parent.addView(res);
        res.listener = l;
        res.configure(title, fixedVl);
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
        // onAction here is empty, so the row's actions have no effect on this panel.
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

        float cnth = height - this.titleHeight - margin;
        float cntw = width - margin;

        float tthg = this.titleHeight * 0.9f;
        float etop = margin + tthg;
        // dis is the container height left after etop and one row. With height 500, titleHeight 50
        // and margin 10: cnth = 440, tthg = 45, etop = 55, so dis = 340.
        float dis = (cnth - etop - tthg);

        AppUtils.setFrameMargins(0, 0, width, this.titleHeight, this.titleText);
        AppUtils.setFrameMargins(0, this.titleHeight + margin, width, cnth, this.container);
        // The row's top is dis / 2, 170 in the example, which places it in the middle of the free
        // space.
        AppUtils.setFrameMargins(margin / 2, dis / 2, cntw, tthg, this.fixedItem);
        // The button spans the middle half of the width with its top at cnth - tthg - margin, 385
        // in the example.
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
    public void configure(String title, float fxVl) {
        this.titleText.setText(title);
        // The value keeps its fraction, so a value of 2.5 is set as 2.5 since the range steps
        // by 0.5.
        this.fixedItem.setValue(fxVl);
        // The single row is always marked selected, so isFixedSelected returns true after
        // configure.
        this.fixedItem.setSel(true);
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

    //region gettext
    public String getText() {
        return this.titleText.getText().toString();
    }
    //endregion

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
            // The listener gets this panel so it can read the fixed value.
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
