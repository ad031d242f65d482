package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sectioned RecyclerView adapter: each group shows a header row, its child rows and, where
 * hasFooter says so, a footer row. Subclasses give the counts and create/bind each kind of row.
 */
public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Row types; header and footer also stand as the index of those rows in getPositionInfo.
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;
    public static final int TYPE_ITEM = -3;

    public abstract int getGroupCount();

    public abstract int getChildCount(int section);

    public abstract boolean hasFooter(int section);

    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract F onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(H holder, int section);

    public abstract void onBindFooterViewHolder(F holder, int section);

    public abstract void onBindChildViewHolder(VH holder, int section, int position);

    /**
     * {section, child index} of an adapter position; the index is TYPE_HEADER or TYPE_FOOTER on
     * those rows. For example two groups of 2 children with footers: position 5 is {1, TYPE_HEADER}.
     */
    public int[] getPositionInfo(int position) {
        for (int section = 0, count = getGroupCount(); section < count; section++) {
            int children = getChildCount(section);
            int rows = 1 + children + (hasFooter(section) ? 1 : 0);
            if (position < rows) {
                return new int[]{section, position == 0 ? TYPE_HEADER : position > children ? TYPE_FOOTER : position - 1};
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("no row at " + position + " past the end");
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (int section = 0, count = getGroupCount(); section < count; section++) {
            total += 1 + getChildCount(section) + (hasFooter(section) ? 1 : 0);
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int index = getPositionInfo(position)[1];
        return index < 0 ? index : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) return onCreateHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_FOOTER) return onCreateFooterViewHolder(parent, viewType);
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] info = getPositionInfo(position);
        if (info[1] == TYPE_HEADER) onBindHeaderViewHolder((H) holder, info[0]);
        else if (info[1] == TYPE_FOOTER) onBindFooterViewHolder((F) holder, info[0]);
        else onBindChildViewHolder((VH) holder, info[0], info[1]);
    }
}
