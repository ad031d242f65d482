/*
 * Flattens a tree of history items into one list of visible rows and serves that list to the
 * RecyclerView. Each visible node is one row, including children of expanded groups. The rows list
 * drives the item count, the view type, the span size, the item offsets and the binding. A tap on
 * a group row flips its expanded flag and rebuilds the whole list, so the expanded state lives in
 * the items and survives each rebuild.
 */
package unnamed;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree list: shows the top items and, under each expanded group, its children (recursively), one
 * row each, in the layout the item names. A tap on a group row expands or collapses it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
    public final HistoryShowMode showMode;
    public List<HistoryItem> items = new ArrayList<>();
    /**
     * The visible rows in adapter order: adapter position i is always rows.get(i). Only
     * notifyChanged rebuilds it.
     */
    public final List<TreeItem> rows = new ArrayList<>();
    public View.OnClickListener btnClickListener = null;
    public float itemHeight = 0;
    public float itemPadding = 0;
    public RecyclerView recyclerView = null;

    public HistoryAdapter(HistoryShowMode showMode) {
        this.showMode = showMode;
    }

    public HistoryAdapter getDataSet() {
        return this;
    }

    public void setItems(List<HistoryItem> items) {
        this.items = items;
        notifyChanged();
    }

    /**
     * Rebuilds the rows from the items' expanded state and redraws them.
     */
    public void notifyChanged() {
        // Cleared first, because addRows only appends and would otherwise repeat every row.
        rows.clear();
        addRows(items);
        notifyDataSetChanged();
    }

    /**
     * Depth-first, parent before children: top items A (expanded, children a1 and a2) and B give
     * rows A, a1, a2, B. Children of a collapsed group are skipped even if they are themselves
     * marked expanded.
     */
    private void addRows(List<? extends TreeItem> list) {
        for (TreeItem item : list) {
            rows.add(item);
            if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) addRows(((TreeItemGroup) item).children);
        }
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        btnClickListener = listener;
    }

    /**
     * Row (head) height and padding every row lays itself out with; the width is the list's.
     */
    public void setItemSize(float height, float padding) {
        itemHeight = height;
        itemPadding = padding;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // A row being removed has no position any more.
                if (position >= 0 && position < rows.size()) {
                    rows.get(position).getItemOffsets(outRect, (RecyclerView.LayoutParams) view.getLayoutParams(), position);
                }
            }
        });
        // The layout manager is checked once, at attach time.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return rows.get(position).getSpanSize(manager.getSpanCount());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's layout resource id doubles as its view type, which lets onCreateViewHolder
        // inflate viewType directly.
        return rows.get(position).getLayoutId();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final TreeItem item = rows.get(position);
        // Relies on onAttachedToRecyclerView having set recyclerView before any bind.
        holder.width = recyclerView.getWidth();
        holder.height = itemHeight;
        holder.padding = itemPadding;
        holder.clickListener = btnClickListener;
        // Replaced on every bind, so the listener always captures the item now shown in this
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(item instanceof TreeItemGroup)) return;
                TreeItemGroup group = (TreeItemGroup) item;
                group.setExpand(!group.isExpand());
                notifyChanged();
            }
        });
        // The item binds last so that it sees the size, padding and click listener set above.
        item.onBindViewHolder(holder);
    }
}
