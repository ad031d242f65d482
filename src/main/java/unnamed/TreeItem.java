package unnamed;

import androidx.annotation.NonNull;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.treerecyclerview.item.TreeItemGroup;

/**
 * One row of the tree list (HistoryAdapter): its bean, the group it hangs under, its layout and how
 * it binds. ItemFactory sets data and parentItem, then calls init.
 */
public abstract class TreeItem<D> {
    public D data;
    public TreeItemGroup parentItem;

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(@NonNull SimpleViewHolder holder);

    public void init() {
    }

    public D getData() {
        return data;
    }

    public TreeItemGroup getParentItem() {
        return parentItem;
    }

    /**
     * Cells of the grid row this item takes: the whole row by default.
     */
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    /**
     * Space around the row; none by default.
     */
    public void getItemOffsets(@NonNull Rect outRect, RecyclerView.LayoutParams layoutParams, int position) {
    }
}
