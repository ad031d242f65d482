package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Lets a sectioned adapter's header and footer rows take the whole grid width; child rows take
 * one cell.
 */
public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final SectionedAdapter<?, ?, ?> adapter;
    public final GridLayoutManager layoutManager;

    public SpanSizeLookup(SectionedAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.getItemViewType(position) == SectionedAdapter.TYPE_ITEM ? 1 : layoutManager.getSpanCount();
    }
}
