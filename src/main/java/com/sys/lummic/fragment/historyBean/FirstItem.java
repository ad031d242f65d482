/*
 * Displays a FirstBean day group as an expandable tree row. The row shows gmTime as a title over a
 * one-pixel divider, and everything is sized from the holder's cell height and margin. The
 * expanded state is kept in the bean's isExpand field rather than in the item. Children are built
 * from the bean's entries through ItemFactory, and every one of them starts collapsed.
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

import unnamed.AppUtils;
import unnamed.BaseTreeItem;
import unnamed.ItemFactory;
import androidx.annotation.NonNull;
import unnamed.SimpleViewHolder;
import unnamed.ViewFactory;

public class FirstItem extends TreeItemGroup<FirstBean> {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, RecyclerView.LayoutParams parent, int position) {
        super.getItemOffsets(outRect, parent, position);
        // Leaves one pixel below each group row.
        outRect.bottom = 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.itme_one;
    }

    @Override
    public void init() {
        super.init();
        setExpand(false);   // default set collapse
    }

    @Override
    public boolean isCanExpand() {
        return true;
    }

    @Override
    public boolean isExpand() {
        // Without bound data the row reports itself as collapsed.
        return null != data && data.isExpand;
    }

    @Override
    public void updateIsExpand(boolean expand) {
        if (null != data) {
            data.isExpand = expand;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder hold) {
        float tw = hold.getTotalWidth();
        hold.getTotalHeight();
        // The row height is the holder's cell height. The title and divider are inset by the
        // margin on both sides: a total width of 1080 with a margin of 40 gives 1000.
        float cellWight = hold.getCellHeight();
        float margin = hold.getMargin();
        float ww = tw - margin * 2.0f;
        float hh = cellWight;
        FrameLayout mainView = (FrameLayout) hold.getView(R.id.tv_mainview);
        FrameLayout uuView = (FrameLayout) hold.getView(R.id.tv_lineview);
        TextView mTitle = (TextView) hold.getView(R.id.tv_content);

        ViewFactory.setSize(tw, hh, mainView);
        ViewFactory.setFrame(margin, 0.0f, ww, hh, mTitle);
        // The divider is a 1-pixel strip along the bottom edge of the row.
        ViewFactory.setFrame(margin, hh-1.0f, ww, 1.0f, uuView);

        AppUtils.setRoundBackground(0x80333333, 0x00, 0, 0.0f, uuView);
        mTitle.setText(data.gmTime);
        // The text size is 40% of the row height in pixels, so a 100-pixel row gets 40-pixel text.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh*0.4f);
    }

    @Override
    public List<BaseTreeItem> initChild(FirstBean data) {
        // Each child is collapsed explicitly, so a newly built entry row never opens with its
        // groups visible.
        List<BaseTreeItem> inChild = ItemFactory.createItems(data.list, this);
        for (int ii = 0; ii < inChild.size(); ii++) {
            ((TreeItemGroup) inChild.get(ii)).setExpand(false);
        }
        return inChild;
    }
}
