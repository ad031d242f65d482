/*
 * Binds a one-line child row for a ThirdBean under a SecondItem group. The row shows a
 * resource-formatted title numbered from the bean's mid plus one, with a separator line along its
 * bottom edge. Its height depends on the parent: it is zero when the parent's data is a SecondBean
 * with gmType 2, and one header height otherwise.
 */
package com.sys.lummic.fragment.historyBean;

import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.treerecyclerview.item.TreeItemGroup;

import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ItemFactory;
import androidx.annotation.NonNull;
import unnamed.SimpleViewHolder;
import unnamed.TreeItem;
import unnamed.ViewFactory;

public class ThirdItem extends TreeItemGroup<FirstBean.SecondBean.ThirdBean> {
    private static final String TAG = "SecondItem";
    @Override
    public void getItemOffsets(@NonNull Rect outRect, RecyclerView.LayoutParams parent, int position) {
        super.getItemOffsets(outRect, parent, position);
        // Keeps the superclass offsets but forces a 1px top gap.
        outRect.top = 1;
    }
    @Override
    public boolean isExpand() {
        return data != null && data.isExpand;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder) {
        final float fwidth = holder.getContentWidth(); // 正文部分宽度
        holder.getContentHeight();
        final float fhheight = holder.getHeadHeight(); // 块首部固定高度
        final float fpadwid = holder.getPadding();

        // A parent item is required here, because getData is called on it without a null check.
        final TreeItem tmp =  getParentItem();
        boolean third = true;
        final Object tmpobj = tmp.getData() ;
        // instanceof is false for null, so parent data that is null or of another type keeps the
        // row at full height.
        if(tmpobj instanceof  FirstBean.SecondBean && ((FirstBean.SecondBean)tmpobj).gmType == 2){
            third = false ;
        }

        // With zero height, the separator lands at y = -1 and the text size becomes 0.
        final float fpheight = third ? fhheight : 0 ;
        final float fconwid = fwidth - (2 * fpadwid);
        final FrameLayout mainview = holder.getView(R.id.tv_mainview);
        final TextView contentTv = holder.getView(R.id.tv_content);
        final FrameLayout linsepview = holder.getView(R.id.tv_lineview);

        ViewFactory.setSize(fwidth, fpheight , mainview);
        ViewFactory.setFrame( fpadwid, 0, fconwid, fpheight, contentTv);
        ViewFactory.setFrame( fpadwid, fpheight - 1, fconwid, 1, linsepview);

        AppUtils.setRoundBackground(0x80333333, 0, 0, 0, linsepview);
        // The title resource is used as a format pattern with mid + 1, so mid 0 is displayed as 1.
        contentTv.setText(String.format(Locale.ENGLISH,  contentTv.getContext().getString(R.string.proup_title_txt), (data.mid + 1))) ;
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX ,fpheight * 0.3f);
    }

    @Override
    public void updateIsExpand(boolean isExpand) {
        if(data != null){
            data.isExpand = isExpand ;
        }
    }


    @Override
    public List<TreeItem> initChild(FirstBean.SecondBean.ThirdBean firstBean) {
        return ItemFactory.createItems(firstBean.list, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_thr;
    }
}
