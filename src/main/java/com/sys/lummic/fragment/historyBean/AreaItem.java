/*
 * Renders one AreasBean as a list item in one of four layouts chosen by dType: 0 is a four-column
 * summary row, 1 is a two-row score card, 2 is a stack of memory-level blocks built from
 * lxMryView, and 3 is a titled list of run rows built from lxRunView. getLayoutId and
 * onBindViewHolder switch on the same dType, so each layout must contain the view ids its matching
 * bind method looks up. Each bind method sizes its views in pixels from the holder's width, height
 * and padding through ViewFactory and AppUtils. Nested views are cached in the holder's
 * memberViews and runViews lists, reused by index on later binds, and trimmed when the data
 * shrinks.
 */
package com.sys.lummic.fragment.historyBean;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.BaseItem;
import androidx.annotation.NonNull;
import unnamed.SimpleViewHolder;
import unnamed.ViewFactory;

public class AreaItem extends BaseItem<FirstBean.SecondBean.ThirdBean.AreasBean> {
    private static final String TAG = "AreaItem";

    @Override
    public int getLayoutId() {
        // An unknown dType falls back to the type-0 layout, but onBindViewHolder binds nothing for
        // such a value, so that layout is left unfilled.
        int id = R.layout.item_three0;
        switch (data.dType) {
            case 0:
                id = R.layout.item_three0;
                break;
            case 1:
                id = R.layout.item_three1;
                break;
            case 2:
                id = R.layout.item_three2; //记忆层
                break;
            case 3:
                id = R.layout.item_three3; //运行层
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public int getSpanSize(int position) {
        // Returns the argument unchanged, so the span size comes from what the caller passes and
        // not from dType; for example, passing 3 yields 3.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder) {
        switch (data.dType) {
            case 0:
                onBindViewHolder0(holder);
                break;
            case 1:
                onBindViewHolder1(holder);
                break;
            case 2:
                onBindViewHolder2(holder); //记忆层
                break;
            case 3:
                onBindViewHolder3(holder); //运行层
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-line label, "num\ntxt", with the number larger and darker above the caption.
     * For num "5" and txt "Correct", the label is "5\nCorrect" and pos0 is 2. "5\n" gets 1.2x size
     * in opaque grey, and "Correct" gets 0.7x in the 0xAA-alpha grey.
     */
    private void upTextState(TextView tTxt, String num, String txt) {
        if (tTxt == null) return;
        // Maps a null caption to "" so the format does not print "null". With an empty caption,
        // indexOf returns 0, so the whole label takes the smaller, lighter style.
        if (TextUtils.isEmpty(txt)) txt = "";
        String label = String.format(Locale.ENGLISH, "%s\n%s", num, txt);
        int pos0 = label.indexOf(txt);
        int pos1 = label.length();
        Spannable spannable = new SpannableStringBuilder(label);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0, pos0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.7f), pos0, pos1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xFF626262), 0, pos0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xAA626262), pos0, pos1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tTxt.setText(spannable);
    }

    private void onBindViewHolder0(@NonNull SimpleViewHolder holder) {
        float viewW = holder.getWidth();
        holder.getPosition();
        float viewH = holder.getHeight();
        float padinh = holder.getPadding();
        // Splits the padded inner width into four equal columns. For example, viewW 1000 and
        // padding 20 give (1000 - 40) / 4 = 240 px per column.
        float unitW = (viewW - (2 * padinh) - 0.0f) / 4.0f;

        FrameLayout bgViw = (FrameLayout) holder.findView(R.id.tv_bgview);
        FrameLayout mvViw = (FrameLayout) holder.findView(R.id.tv_mainview);
        FrameLayout tilViw = (FrameLayout) holder.findView(R.id.tv_marksv);
        TextView nameTxt = (TextView) holder.findView(R.id.tv_content1);
        TextView okinTxt = (TextView) holder.findView(R.id.tv_content2);  //正确
        TextView erinTxt = (TextView) holder.findView(R.id.tv_content3);
        TextView reaTxt = (TextView) holder.findView(R.id.tv_content4);

        ViewFactory.setFullSize(viewW, viewH, bgViw);
        ViewFactory.setFrame(padinh, 0, viewW - (2 * padinh), viewH, mvViw);
        // Places the marker strip at 60% of the row height, vertically centred. For viewH 100 it
        // starts at y 20 and is 60 tall.
        ViewFactory.setFrame(0, (viewH - (viewH * 0.6f)) / 2, 0, viewH * 0.6f, tilViw);

        ViewFactory.setFrame((unitW * 0), 0, unitW, viewH, nameTxt);
        ViewFactory.setFrame((unitW * 1), 0, unitW, viewH, okinTxt);
        ViewFactory.setFrame((unitW * 2), 0, unitW, viewH, erinTxt);
        ViewFactory.setFrame((unitW * 3), 0, unitW, viewH, reaTxt);

        // Text sizes are in raw pixels at 30% of the row height, so they scale with the row rather
        // than with the user's font setting.
        nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.3f));
        okinTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.3f));
        erinTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.3f));
        reaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.3f));

        AppUtils.setRoundBackground(data.markCl, 0, 0, 0, tilViw);
        // gmAckSped is in milliseconds and is shown as seconds with two decimals, so 1234 becomes
        // "1.23s". Zero or negative values show "N/A".
        String avgTms = (0 < data.gmAckSped ? String.format(Locale.ENGLISH, "%.2fs", data.gmAckSped / 1000f) : "N/A");
        String handler = okinTxt.getContext().getString(R.string.ActGm_playerDefalut);
        // An empty player name falls back to the default-player string resource.
        nameTxt.setText(TextUtils.isEmpty(data.gmPlyName) ? handler : data.gmPlyName);
        upTextState(okinTxt, "" + data.gmOkCount, okinTxt.getContext().getString(R.string.GmMemory_OkTxt));
        upTextState(erinTxt, "" + data.gmErCount, erinTxt.getContext().getString(R.string.GmMemory_ErrTxt));
        upTextState(reaTxt, avgTms, reaTxt.getContext().getString(R.string.GmListen_reaction));
    }

    private void onBindViewHolder1(@NonNull SimpleViewHolder holder) {
        float viewW = holder.getWidth();
        holder.getPosition();
        float viewH = holder.getHeight();
        float padinh = holder.getPadding();
        // Three equal columns across the padded width; this card is two rows tall, each viewH
        // high.
        float spanW = (viewW - (2 * padinh) - 0.0f) / 3.0f;

        FrameLayout bgViw = (FrameLayout) holder.findView(R.id.tv_bgview);
        FrameLayout mvViw = (FrameLayout) holder.findView(R.id.tv_mainview);
        TextView idiTxt = (TextView) holder.findView(R.id.tv_idTxt);
        TextView txtTxt = (TextView) holder.findView(R.id.tv_txTxt);
        TextView okinTxt = (TextView) holder.findView(R.id.tv_okTxt);
        TextView erinTxt = (TextView) holder.findView(R.id.tv_erTxt);
        TextView runiTxt = (TextView) holder.findView(R.id.tv_vaTxt);
        TextView sociTxt = (TextView) holder.findView(R.id.tv_scTxt);
        FrameLayout tilViw = (FrameLayout) holder.findView(R.id.tv_lineview);

        ViewFactory.setFullSize(viewW, (viewH * 2.0f), bgViw);
        ViewFactory.setFrame(padinh, 0, viewW - (2 * padinh), (viewH * 2.0f), mvViw);
        // A 1 px divider sits on the last pixel row of the doubled height.
        ViewFactory.setFrame(0, (viewH * 2.0f - 1.0f), viewW - (2 * padinh), 1.0f, tilViw);

        // The top row holds the index, name and score. The bottom row holds the average time,
        // correct count and error count.
        ViewFactory.setFrame((spanW * 0), 0, spanW, viewH, idiTxt);
        ViewFactory.setFrame((spanW * 1), 0, spanW, viewH, txtTxt);
        ViewFactory.setFrame((spanW * 2), 0, spanW, viewH, sociTxt);
        ViewFactory.setFrame((spanW * 0), viewH, spanW, viewH, runiTxt);
        ViewFactory.setFrame((spanW * 1), viewH, spanW, viewH, okinTxt);
        ViewFactory.setFrame((spanW * 2), viewH, spanW, viewH, erinTxt);
        AppUtils.setRoundBackground(0x80333333, 0, 0, 0.0f, tilViw);

        idiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.35f));
        txtTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.25f));
        okinTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.30f));
        erinTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.30f));
        runiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.30f));
        sociTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.30f));
        // VagTms uses the same milliseconds-to-seconds rule as the type-0 reaction time, with
        // "N/A" when it is not positive.
        String avgTms = (0 < data.VagTms ? String.format(Locale.ENGLISH, "%.2fs", data.VagTms / 1000f) : "N/A");
        // gmCnt is zero-based and is displayed one-based.
        idiTxt.setText("" + (data.gmCnt + 1));
        txtTxt.setText(data.gmPlyName);
        upTextState(sociTxt, String.format(Locale.ENGLISH, "%.1f", data.Score), sociTxt.getContext().getString(R.string.ActGm_score));
        upTextState(runiTxt, avgTms, runiTxt.getContext().getString(R.string.ActGm_durVag));
        upTextState(okinTxt, "" + data.gmOkCount, okinTxt.getContext().getString(R.string.ActGm_answerOk));
        upTextState(erinTxt, "" + data.gmErCount, erinTxt.getContext().getString(R.string.ActGm_answerEr));

        new StringBuilder().append("onBindViewHolder1: ").append(data.gmPlyName).append(" ")
                .append(data.Score).append("  ").append(avgTms);
    }

    /**
     * One memory-level block: a header line with the level on the left and the play time on the
     * right, followed by a grid of numbered colour cells, eight per grid row. The tag must hold
     * the rmyIt before setLayout runs, because setLayout counts rows from the tag's list.
     * onUpdataUi must also run first, so the cells exist and carry their clIt tags when setLayout
     * positions them.
     */
    public static class lxMryView {
        private ViewGroup bgViw;
        private TextView lTxt, rTxt;
        /**
         * Cell views kept in the same order as the rmyIt list; position i in this list decides the
         * cell's grid slot.
         */
        private final List<TextView> vlist;
        private Object mObj;

        public static lxMryView init(@NonNull Context ctx, ViewGroup vgroup) {
            return new lxMryView(ctx, vgroup);
        }

        private lxMryView(@NonNull Context ctx, ViewGroup vgroup) {
            super();
            bgViw = null;
            lTxt = null;
            rTxt = null;
            vlist = new ArrayList<>();
            mObj = null;

            bgViw = ViewFactory.createContainer(ctx, vgroup, Color.TRANSPARENT);
            lTxt = ViewFactory.createLabel(ctx, bgViw, null, 0xFF626262, 0x80626262, -1, null);
            rTxt = ViewFactory.createLabel(ctx, bgViw, null, 0xFF626262, 0x80626262, 1, null);
        }

        public void setTag(Object obj) {
            mObj = obj;
        }

        public Object getTag() {
            return mObj;
        }

        public float setLayout(float left, float top, float lmax, float line, float margin) {
            float lMax = lmax * 0.5f;
            float txtH = line;
            float divNum = 8.0f;
            // The cell count comes from the tag; any tag that is not an rmyIt counts as zero
            // cells.
            float lineC = (mObj instanceof FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt ? ((FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt) mObj).list.size() : 0);
            // Reserves at least one grid row even with no cells. For example, 10 cells need
            // ceil(10/8) = 2 rows.
            float spanH = (float) (line * Math.max(1.0, Math.ceil(lineC / divNum)));

            float pgrid = line * 0.1f;
            float pgrid2 = pgrid * 2f;
            // Each of the eight slots is (lmax - 10% of line) / 8 wide. The cell side yPad is the
            // smaller of the slot minus a gap and the line minus two gaps, which keeps cells
            // square and inside both bounds.
            float dGrid = (lmax - pgrid) / divNum;
            float yPad = Math.min(dGrid - pgrid, line - pgrid2);
            float rowH = Math.min(line, pgrid2 + yPad);
            float jPad = 0.5f * pgrid;
            // pgrid and pgrid2 are reassigned here to mean the horizontal centring inset inside a
            // slot and the left offset of the first slot; the earlier gap values are no longer
            // needed.
            pgrid = (dGrid - yPad) / 2f;
            float xPad = (rowH - yPad) / 2f;
            pgrid2 = jPad + pgrid;

            // The container height excludes the extra 1 px that the return value adds, so
            // consecutive blocks keep a 1 px gap.
            ViewFactory.setFrame(left, top, lmax, line + spanH, bgViw);
            // Each header label takes half the width minus the left inset, and the right label
            // starts exactly at the midpoint.
            ViewFactory.setFrame(0, 0, lMax - pgrid2, txtH, lTxt);
            ViewFactory.setFrame(lMax + 0, 0, lMax - pgrid2, txtH, rTxt);
            lTxt.setTextSize(0, 0.30f * line);
            rTxt.setTextSize(0, 0.30f * line);
            int xPd = (int) pgrid2;
            lTxt.setPadding(xPd, 0, xPd, 0);
            rTxt.setPadding(xPd, 0, xPd, 0);
            for (int i = 0; i < vlist.size(); i++) {
                TextView myViw = vlist.get(i);
                Object obiT = myViw.getTag();
                // Skips cells whose tag is not a clIt; this happens only if onUpdataUi has not
                // tagged them.
                if (!(obiT instanceof FirstBean.SecondBean.ThirdBean.AreasBean.clIt)) continue;
                FirstBean.SecondBean.ThirdBean.AreasBean.clIt ditem = (FirstBean.SecondBean.ThirdBean.AreasBean.clIt) obiT;

                // i % 8 picks the horizontal slot and i / 8 the grid row. For i = 10 with the
                // trace above, that is slot 2, row 1, giving x = 2 * 98.75 + 14.375 = 211.875 and
                // y = 100 + 10 + 100 = 210.
                int rowN = i % (int) divNum;
                int colN = (int) (i / divNum);
                AppUtils.setFrameMargins(rowN * dGrid + pgrid2, txtH + xPad + (colN * rowH), yPad, yPad, myViw);
                // Full alpha is ORed into the stored colour so it is drawn opaque. The corner
                // radius of half the cell side rounds the square cell.
                AppUtils.setRoundBackground(0xFF000000 | ditem.color, 1, 0xFF333333, yPad * 0.5f, myViw);
                myViw.setTextSize(0, 0.45f * yPad);
            }
            return (txtH + spanH + 1.0f);
        }

        /**
         * A null item leaves the block unchanged.
         */
        public void onUpdataUi(FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt mitm) {
            if (mitm == null) return;
            lTxt.setText(lTxt.getContext().getString(R.string.GmMemory_LeveTxt) + " " + mitm.level);
            long mRdm = mitm.plyTms;
            // plyTms is split into mm:ss.cc with centiseconds truncated. For example, 125340 ms
            // gives 2 min, 5 s and 34 cs, shown as "02:05.34". Everything up to and including the
            // dot is drawn larger and darker.
            int mymin = (int) (mRdm / 60000);
            int mysec = (int) (mRdm / 1000 % 60);
            int myms2 = (int) (mRdm % 1000);
            myms2 /= 10;
            String label = String.format(Locale.ENGLISH, "%02d:%02d.%02d", mymin, mysec, myms2);
            int pos0 = label.indexOf(".") + 1;
            int pos1 = label.length();

            Spannable spannable = new SpannableStringBuilder(label);
            spannable.setSpan(new RelativeSizeSpan(1.2f), 0, pos0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.7f), pos0, pos1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xFF626262), 0, pos0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xAA626262), pos0, pos1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            rTxt.setText(spannable);

            // Reuses existing cell views by index and creates new cells only when the list has
            // grown. Every cell is then retagged and relabelled with its did.
            int i = 0;
            while (i < mitm.list.size()) {
                FirstBean.SecondBean.ThirdBean.AreasBean.clIt ditem = mitm.list.get(i);
                TextView myViw = null;
                if (i >= vlist.size()) {
                    myViw = ViewFactory.createCell(bgViw.getContext(), bgViw, null, Color.BLACK, 0, null);
                    vlist.add(myViw);
                } else {
                    myViw = vlist.get(i);
                }
                if (myViw != null) {
                    myViw.setTag(ditem);
                    myViw.setText("" + ditem.did);
                }
                i++;
            }

            // Removes surplus cells from the end, both from the container and from vlist. Walking
            // backwards keeps the remaining indices valid while removing.
            for (i = vlist.size() - 1; i >= mitm.list.size(); i--) {
                TextView myViw = vlist.get(i);
                bgViw.removeView(myViw);
                vlist.remove(myViw);
            }
        }

        /**
         * A null parent makes this a no-op, so nothing is detached. Otherwise the labels and every
         * cell are removed before the container itself is removed from the parent.
         */
        public void removeView(ViewGroup vgroup) {
            if (vgroup == null) return;
            bgViw.removeView(lTxt);
            bgViw.removeView(rTxt);
            for (int i = vlist.size() - 1; i >= 0; i--) {
                TextView myViw = vlist.get(i);
                bgViw.removeView(myViw);
                vlist.remove(myViw);
            }
            vgroup.removeView(bgViw);
        }
    }

    /**
     * One run row: a start-index bubble, an arrow, an end-index bubble, then a text showing the
     * run duration in brackets followed by the total time. Unlike lxMryView, its layout does not
     * read the tag, so setLayout and onUpdataUi may run in either order.
     */
    public static class lxRunView {
        private ViewGroup bgViw;
        private TextView nb0Txt, nbnTxt, nb1Txt;
        private TextView mText;

        private Object mObj;

        public static lxRunView init(@NonNull Context ctx, ViewGroup vgroup) {
            return new lxRunView(ctx, vgroup);
        }

        private lxRunView(@NonNull Context ctx, ViewGroup vgroup) {
            super();
            bgViw = null;
            nb0Txt = null;
            nbnTxt = null;
            nb1Txt = null;
            mText = null;
            mObj = null;

            bgViw = ViewFactory.createContainer(ctx, vgroup, 0x08333333);
            nb0Txt = ViewFactory.createLabel(ctx, bgViw, "0", 0xFF626262, 0x80626262, 0, null);
            nbnTxt = ViewFactory.createLabel(ctx, bgViw, "->", 0xFF626262, 0x80626262, 0, null);
            nb1Txt = ViewFactory.createLabel(ctx, bgViw, "0", 0xFF626262, 0x80626262, 0, null);
            mText = ViewFactory.createLabel(ctx, bgViw, null, 0xFF626262, 0xFF626262, 1, null);
            mText.setSingleLine(false);
        }

        public void setTag(Object obj) {
            mObj = obj;
        }

        public Object getTag() {
            return mObj;
        }

        public void setLayout(float left, float top, float width, float height, float margin) {
            nb0Txt.setTextSize(0, 0.33f * height);
            nbnTxt.setTextSize(0, 0.40f * height);
            nb1Txt.setTextSize(0, 0.33f * height);
            mText.setTextSize(0, 0.45f * height);

            // The bubbles take 80% of the row height with a 10% inset on each side. For height
            // 100, nb0 is at x 10, the arrow at x 90 and nb1 at x 170, each 80 wide. mText starts
            // at 170 + 90 = 260 and is width - 270 wide, ending 10 px before the right edge.
            float dViw = 0.8f * height;
            float pad0 = (height - dViw) / 2f;

            AppUtils.setFrameMargins(left, top, width, height, bgViw);
            AppUtils.setFrameMargins(pad0, pad0, dViw, dViw, nb0Txt);
            float nbnX = pad0 + dViw;
            AppUtils.setFrameMargins(nbnX, pad0, dViw, dViw, nbnTxt);
            float nb1X = nbnX + dViw;
            AppUtils.setFrameMargins(nb1X, pad0, dViw, dViw, nb1Txt);
            AppUtils.setFrameMargins(nb1X + nbnX, 0, width - (dViw * 3) - (3 * pad0), height, mText);
            AppUtils.setRoundBackground(0x40999999, 0, 0, 0.5f * dViw, nb0Txt);
            AppUtils.setRoundBackground(0x40999999, 0, 0, 0.5f * dViw, nb1Txt);
            // The row background has fill colour 0 with a 0xFF333333 outline and a corner radius
            // of 20% of the height.
            AppUtils.setRoundBackground(0, 1, 0xFF333333, 0.2f * height, bgViw);
        }

        public void onUpdataUi(FirstBean.SecondBean.ThirdBean.AreasBean.runTit runit) {
            if (runit == null) return;
            // Both durations are split into mm:ss.cc the same way lxMryView does it. For durms
            // 5230 and tolms 65400, the label is "(00:05.23) 01:05.40".
            long mRdm = runit.durms;
            int mymin = (int) (mRdm / 60000);
            int mysec = (int) (mRdm / 1000 % 60);
            int myms2 = (int) (mRdm % 1000);
            myms2 /= 10;

            long tRdm = runit.tolms;
            int tolmin = (int) (tRdm / 60000);
            int tolsec = (int) (tRdm / 1000 % 60);
            int toms2 = (int) (tRdm % 1000);
            toms2 /= 10;

            String label = String.format(Locale.ENGLISH, "(%s) %s", String.format(Locale.ENGLISH, "%02d:%02d.%02d", mymin, mysec, myms2), String.format(Locale.ENGLISH, "%02d:%02d.%02d", tolmin, tolsec, toms2));
            // In that example, pos0 = 7 (after the first dot), pos1 = 9, pos2 = 10 (after the
            // ")"), and pos3 and pos4 bracket the last two digits. Both centisecond fields are
            // drawn smaller and lighter, and the total time's mm:ss part is drawn at full size.
            int pos0 = label.indexOf(".") + 1;
            int pos1 = pos0 + 2;
            int pos2 = pos0 + 3;
            int pos3 = label.lastIndexOf(".") + 1;
            int pos4 = pos3 + 2;

            Spannable spannable = new SpannableStringBuilder(label);
            spannable.setSpan(new RelativeSizeSpan(0.7f), 0, pos0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.4f), pos0, pos1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.7f), pos1, pos2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.0f), pos2, pos3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.7f), pos3, pos4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xFF626262), 0, pos0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xAA626262), pos0, pos1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xFF626262), pos1, pos3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xAA626262), pos3, pos4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mText.setText(spannable);
            // Start and end indices are zero-based and are shown one-based in the bubbles.
            nb0Txt.setText("" + (1 + runit.stIdx));
            nb1Txt.setText("" + (1 + runit.enIdx));
        }

        public void removeView(ViewGroup vgroup) {
            if (vgroup == null) return;
            bgViw.removeView(nb0Txt);
            bgViw.removeView(nbnTxt);
            bgViw.removeView(nb1Txt);
            bgViw.removeView(mText);
            vgroup.removeView(bgViw);
        }
    }

    private void onBindViewHolder2(@NonNull SimpleViewHolder holder) {
        float viewW = holder.getWidth();
        holder.getPosition();
        float viewH = holder.getHeight();
        float padinh = holder.getPadding();
        float spanW = viewW - (2 * padinh);
        // The header is viewH - padinh tall because mvViw is inset by padinh from the top.
        float spanH = viewH - padinh;
        // num0w is 0, so nb0Txt and nbnTxt are given zero width and nb1Txt gets the whole inner
        // width for the player name.
        float num0w = spanW * 0f;
        float num3w = spanW * 1f;

        FrameLayout bgViw = (FrameLayout) holder.findView(R.id.tv_bgview);
        FrameLayout mvViw = (FrameLayout) holder.findView(R.id.tv_mainview);
        TextView nb0Txt = (TextView) holder.findView(R.id.tv_textv1);
        TextView nb1Txt = (TextView) holder.findView(R.id.tv_textv2);
        TextView nbnTxt = (TextView) holder.findView(R.id.tv_textv3);
        FrameLayout lmtViw = (FrameLayout) holder.findView(R.id.tv_listView);
        ViewFactory.setFrame(0, 0, num0w, spanH, nb0Txt);
        ViewFactory.setFrame(num0w + 0, 0, num3w, spanH, nb1Txt);
        ViewFactory.setFrame(num0w + num3w + 0, 0, num0w, spanH, nbnTxt);
        nb0Txt.setTextSize(0, 0.30f * viewH);
        nb1Txt.setTextSize(0, 0.30f * viewH);
        nbnTxt.setTextSize(0, 0.30f * viewH);

        String handler = nb1Txt.getContext().getString(R.string.ActGm_playerDefalut);
        nb1Txt.setText(TextUtils.isEmpty(data.gmPlyName) ? handler : data.gmPlyName);
        // Syncs the holder's cached blocks with data.list: it reuses by index, creates new blocks
        // only as needed, and sets the tag that setLayout later reads.
        int i = 0;
        while (i < data.list.size()) {
            FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt diten = data.list.get(i);
            lxMryView mrnoi = null;
            if (i < holder.memberViews.size()) {
                mrnoi = (lxMryView) holder.memberViews.get(i);
            } else {
                mrnoi = lxMryView.init(lmtViw.getContext(), lmtViw);
                holder.memberViews.add(mrnoi);
            }
            if (mrnoi != null) mrnoi.setTag(diten);
            i++;
        }
        // Surplus blocks from a previous, longer bind are detached and dropped from the end
        // backwards.
        for (i = holder.memberViews.size() - 1; i >= data.list.size(); i--) {
            lxMryView mrnoi = (lxMryView) holder.memberViews.get(i);
            mrnoi.removeView(lmtViw);
            holder.memberViews.remove(mrnoi);
        }

        // Stacks the blocks vertically. viewY accumulates each setLayout return value, so blocks
        // with 10 and 3 cells at viewH 100 take 301 + 201 = 502 px. onUpdataUi runs first so the
        // cells exist before they are positioned.
        float viewY = 0.0f;
        float gridH = viewH * 0.1f;
        for (i = 0; i < holder.memberViews.size(); i++) {
            lxMryView mrnoi = (lxMryView) holder.memberViews.get(i);
            Object tobiT = mrnoi.getTag();
            if (!(tobiT instanceof FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt)) continue;
            FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt diten = (FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt) tobiT;

            mrnoi.onUpdataUi(diten);
            viewY += mrnoi.setLayout(0.0f, viewY, spanW, viewH, gridH);
        }

        // The outer view grows by the stacked height. The list area starts right under the header
        // at spanH and is exactly viewY tall.
        ViewFactory.setFullSize(viewW, viewH + viewY, bgViw);
        ViewFactory.setFrame(padinh, padinh, spanW, spanH + viewY, mvViw);
        ViewFactory.setFrame(0, spanH, spanW, viewY, lmtViw);
        AppUtils.setRoundBackground(0x10000000, 1, 0, 0.2f * viewH, mvViw);
    }

    /**
     * Shows a title row followed by one viewH-high row per runTit of data.mRunT; a null mRunT
     * counts as zero runs.
     */
    private void onBindViewHolder3(@NonNull SimpleViewHolder holder) {
        float viewW = holder.getWidth();
        holder.getPosition();
        float viewH = holder.getHeight();
        float padinh = holder.getPadding();
        float spanW = viewW - (2 * padinh);

        FrameLayout bgViw = (FrameLayout) holder.findView(R.id.tv_bgview);
        FrameLayout mvViw = (FrameLayout) holder.findView(R.id.tv_mainview);
        TextView myTitl = (TextView) holder.findView(R.id.tv_title);
        FrameLayout tilViw = (FrameLayout) holder.findView(R.id.tv_marksv);
        FrameLayout lmtViw = (FrameLayout) holder.findView(R.id.tv_listView);
        int numTil = (data.mRunT != null ? data.mRunT.list.size() : 0);
        // The list area is never shorter than one row. For example, 3 runs at viewH 100 take 300
        // px, and 0 runs still take 100 px.
        float tilH = Math.max(1, numTil) * (viewH - 0);

        ViewFactory.setFullSize(viewW, viewH + tilH, bgViw);
        ViewFactory.setFrame(padinh, 0, spanW, viewH + tilH, mvViw);
        ViewFactory.setFrame(0, (viewH - (viewH * 0.6f)) / 2, 0, viewH * 0.6f, tilViw);
        ViewFactory.setFrame(0, 0, spanW, viewH - 0, myTitl);
        ViewFactory.setFrame(0, viewH, spanW, tilH, lmtViw);
        myTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewH * 0.3f));
        AppUtils.setRoundBackground(data.markCl, 0, 0, 0, tilViw);
        // The title is the run-set name followed by the count in brackets; it becomes "[0]" when
        // mRunT is null.
        myTitl.setText((data.mRunT != null ? data.mRunT.name : "") + "[" + numTil + "]");

        int i = 0;
        // numTil is 0 when mRunT is null, so this loop never dereferences it in that case. Rows
        // are reused or created by index and tagged with their runTit.
        while (i < numTil) {
            FirstBean.SecondBean.ThirdBean.AreasBean.runTit diten = data.mRunT.list.get(i);
            lxRunView mrnoi = null;
            if (i < holder.runViews.size()) {
                mrnoi = (lxRunView) holder.runViews.get(i);
            } else {
                mrnoi = lxRunView.init(lmtViw.getContext(), lmtViw);
                holder.runViews.add(mrnoi);
            }
            if (mrnoi != null) mrnoi.setTag(diten);
            i++;
        }
        // Cached rows beyond the current run count are detached and removed, walking back from the
        // end.
        for (i = holder.runViews.size() - 1; i >= numTil; i--) {
            lxRunView mrnoi = (lxRunView) holder.runViews.get(i);
            mrnoi.removeView(lmtViw);
            holder.runViews.remove(mrnoi);
        }

        float gridH = viewH * 0.1f;
        for (i = 0; i < holder.runViews.size(); i++) {
            lxRunView mrnoi = (lxRunView) holder.runViews.get(i);
            Object tobiT = mrnoi.getTag();
            if (!(tobiT instanceof FirstBean.SecondBean.ThirdBean.AreasBean.runTit)) continue;
            FirstBean.SecondBean.ThirdBean.AreasBean.runTit diten = (FirstBean.SecondBean.ThirdBean.AreasBean.runTit) tobiT;

            // Row i sits at i * viewH and is 2 px shorter than a full row, which leaves a visible
            // gap between rows.
            mrnoi.setLayout(0.0f, i * viewH, spanW, viewH - 2.0f, gridH);
            mrnoi.onUpdataUi(diten);
        }
    }
}
