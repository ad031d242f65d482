/*
 * Binds one group row of a tree list to a FirstBean.SecondBean. The row is a card with a header
 * strip and a lower row of three equal columns. The header holds an icon, the name and time text,
 * and a delete or select button. The lower columns are split by thin lines and filled from the
 * bean. Expansion state is kept on the bean itself through isExpand and updateIsExpand, so it
 * survives rebinding, and it chooses the card's corner style. Children are built from the bean's
 * list by ItemFactory, with this item as their parent.
 */
package com.sys.lummic.fragment.historyBean;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.treerecyclerview.item.TreeItemGroup;

import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.GameConfigs;
import unnamed.ItemFactory;
import androidx.annotation.NonNull;
import unnamed.SimpleViewHolder;
import unnamed.TreeItem;
import unnamed.ViewFactory;

public class SecondItem extends TreeItemGroup<FirstBean.SecondBean> {

    private static final String TAG = "SecondItem";

    @Override
    public void getItemOffsets(@NonNull Rect outRect, RecyclerView.LayoutParams parent, int position) {
        super.getItemOffsets(outRect, parent, position);
        // The superclass fills outRect first; only the top is then forced to 1 pixel, which leaves
        // a 1px gap above each row.
        outRect.top = 1;
    }

    @Override
    public boolean isExpand() {
        // A row whose data is null counts as collapsed.
        return data != null && data.isExpand;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder) {
        final float fwidth = holder.getContentWidth(); // 正文部分宽度
        holder.getContentHeight();
        final float fhheight = holder.getHeadHeight(); // 块首部固定高度
        final float fwidSpa = holder.getPadding();
        // The usable width is the content width minus padding on both sides, split into three
        // columns; for example width 300 and padding 10 give 280, so each column is about 93.3.
        final float fFullSpa = fwidth - (fwidSpa * 2);
        final float fblocks = fFullSpa / 3.0f;

        final FrameLayout flayBgView = holder.getView(R.id.tv_bgview);
        final FrameLayout flayMainView = holder.getView(R.id.tv_mainview);
        final ImageView imgHead = holder.getView(R.id.tv_imageview);
        final FrameLayout fLine_H = holder.getView(R.id.tv_lineview_h);
        final FrameLayout fLine_V1 = holder.getView(R.id.tv_lineview_v1);
        final FrameLayout fLine_V2 = holder.getView(R.id.tv_lineview_v2);
        final lxImg imgDel = holder.getView(R.id.tv_delbtn);
        final lxImg imgSeled = holder.getView(R.id.tv_seledbtn);
        final TextView tvName = holder.getView(R.id.tv_content);
        final TextView tvDuMic = holder.getView(R.id.tv_textv1);
        final TextView tvCount = holder.getView(R.id.tv_textv2);
        final TextView tvPlys = holder.getView(R.id.tv_textv3);

        // 填充内容
        imgDel.configure(false, R.mipmap.file_delete_sel, R.mipmap.file_delete_nor, true);
        imgSeled.configure(false, R.mipmap.file_sel_nor, R.mipmap.file_sel_sel, false);
        imgDel.setOnClickListener(holder.clickListener);
        imgSeled.setOnClickListener(holder.clickListener);
        // Both buttons use the holder's shared listener and carry the bean as their tag, so the
        // listener can read which entry the tapped view belongs to.
        imgDel.setTag(data);
        imgSeled.setTag(data);

        // 填充位置
        ViewFactory.setSize(fwidth, (fhheight * 2)+ fwidSpa, flayBgView);
        ViewFactory.setFrame(fwidSpa, fwidSpa, fFullSpa, (fhheight * 2), flayMainView);
        ViewFactory.setFrame(0, 0, fhheight, fhheight, imgHead);
        ViewFactory.setFrame(0, 0, fFullSpa, fhheight, tvName);
        // Delete and select share the same square at the right end of the header; the visibility
        // lines below show only one of them at a time.
        ViewFactory.setFrame(fFullSpa - fhheight, 0, fhheight, fhheight, imgDel);
        ViewFactory.setFrame(fFullSpa - fhheight, 0, fhheight, fhheight, imgSeled);
        // The horizontal divider sits on the last pixel row of the header, and the two vertical
        // dividers stand at one and two thirds of the lower half.
        ViewFactory.setFrame(0, fhheight - 1, fFullSpa, 1, fLine_H);
        ViewFactory.setFrame(fblocks, fhheight, 1, fhheight, fLine_V1);
        ViewFactory.setFrame(fblocks * 2, fhheight, 1, fhheight, fLine_V2);
        ViewFactory.setFrame(fblocks * 0, fhheight, fblocks, fhheight, tvDuMic);
        ViewFactory.setFrame(fblocks * 1, fhheight, fblocks, fhheight, tvCount);
        ViewFactory.setFrame(fblocks * 2, fhheight, fblocks, fhheight, tvPlys);
        AppUtils.setRoundBackground(0x80333333, 0, 0, 0, fLine_H);
        AppUtils.setRoundBackground(0x80333333, 0, 0, 0, fLine_V1);
        AppUtils.setRoundBackground(0x80333333, 0, 0, 0, fLine_V2);

        // 填充内容
        imgDel.setVisibility(data.isEdit ? View.GONE : View.VISIBLE);
        imgSeled.setVisibility(data.isEdit ? View.VISIBLE : View.GONE);
        imgSeled.setSel(data.isSel);

        // The slot for gmType supplies two resources: first is the header image, and second is a
        // string used as the name when gmName is empty.
        GameConfigs.IndexTriple indexTriple = GameConfigs.getSlot(data.gmType);
        final String sName = (TextUtils.isEmpty(data.gmName)? tvName.getContext().getString(indexTriple.second) : data.gmName) ;
        final String sTime = AppUtils.formatTime("yyyy-MM-dd HH:mm:ss", data.gmTmieMs);
        // A zero gmDurtms shows "N/A"; otherwise it is split by 60 into two zero-padded fields,
        // for example 125 gives "02:05".
        final String sDurt = (data.gmDurtms == 0)? "N/A" : String.format(
                        Locale.ENGLISH,
                        "%02d:%02d",
                        (data.gmDurtms / 60), (data.gmDurtms % 60)
        );
        imgHead.setImageResource(indexTriple.first);
        tvName.setText(sName + "\n" + sTime) ;
        tvDuMic.setText(sDurt); // 体验时长
        tvCount.setText(data.gmCount + tvCount.getContext().getString(R.string.gmOvtype_countTos_unit));
        tvPlys.setText(data.gmPlyCnt + tvCount.getContext().getString(R.string.ActGm_playerTle)); // 参与的玩家

        // All four texts are sized in pixels at 30% of the header height, for example 18px for a
        // 60px header.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fhheight * 0.3f);
        tvDuMic.setTextSize(TypedValue.COMPLEX_UNIT_PX, fhheight * 0.3f);
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fhheight * 0.3f);
        tvPlys.setTextSize(TypedValue.COMPLEX_UNIT_PX, fhheight * 0.3f);

        // 绘制背景
        final float fDifT = fhheight * 0.25f;
        // Only the first four of the eight radii are non-zero, so the expanded card is rounded on
        // one side only, while the collapsed card uses fDifT for every corner.
        final float[] outerRadii = new float[]{
                fDifT, fDifT, fDifT, fDifT,
                0, 0, 0, 0,
        };
        if (isExpand()) {
            AppUtils.setRoundBackgroundCorners(0xffffffff, 1, 0x80333333, outerRadii, flayMainView);
        } else {
            AppUtils.setRoundBackground(0xffffffff, 1, 0x80333333, fDifT, flayMainView);
        }
    }

    @Override
    public void updateIsExpand(boolean isExpand) {
        if(data != null){
            data.isExpand = isExpand ;
        }
    }

    @Override
    public List<TreeItem> initChild(FirstBean.SecondBean firstBean) {
        // Child items come from the bean's list, with this group passed as their parent.
        return ItemFactory.createItems(firstBean.list, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_two;
    }

}
