/*
 * Puts header views ahead of a wrapped item source's rows and shifts every other position by the
 * number of visible headers. The constructor's position-mapper listener and the overridden count,
 * item, view-type, bind and create methods all apply that same shift before delegating. Headers
 * live in a sparse array keyed by view type; hiding them reports a count of zero and sets each
 * header view GONE.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class HeaderAdapter<T> extends AdapterWrapper<T> {
    /**
     * Header keys are assigned from this base in insertion order: the first header gets 1000, the
     * second 1001. A wrapped view type equal to a header key would be created as a header.
     */
    public static final int HEADER_KEY_BASE = 1000;

    public int headerCount;
    public SparseArray<View> headerViews = new SparseArray<>();
    public boolean headersVisible = true;

    public HeaderAdapter(ItemSource<T> itemSource) {
        super(itemSource);
        getPositionMapper().setListener(new PositionMapper.Listener() {
            @Override
            public int toAdapterPosition(int itemPosition) {
                return itemPosition + getHeaderCount();
            }

            @Override
            public int toItemPosition(int position) {
                return position - getHeaderCount();
            }
        });
    }

    @Override
    public T getItem(int position) {
        return wrapped.getItem(position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Keys are added in ascending order without gaps, so keyAt(position) is the key of the
        // header at that position.
        if (isHeaderPosition(position)) return headerViews.keyAt(position);

        return super.getItemViewType(position - getHeaderCount());
    }

    @Override
    public int getSpanSize(int position, int spanSize) {
        if (isHeaderPosition(position)) return spanSize;

        return super.getSpanSize(position, spanSize);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        if (isHeaderPosition(position)) return;

        super.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public void onChildAttached(@NonNull SimpleViewHolder holder, View child) {
        if (isHeaderPosition(holder.getLayoutPosition())) return;

        super.onChildAttached(holder, child);
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) return new SimpleViewHolder(headerViews.get(viewType));

        return wrapped.onCreateViewHolder(parent, viewType);
    }

    public void addHeader(View view) {
        int key = headerViews.size();
        headerViews.put(key + HEADER_KEY_BASE, view);
        headerCount++;
    }

    public int getHeaderCount() {
        // Example with two headers: while visible, adapter position 2 is item 0; while hidden,
        // position 0 is item 0.
        return headersVisible ? headerCount : 0;
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public void setHeadersVisible(boolean visible) {
        headersVisible = visible;
        for (int i = 0, count = headerViews.size(); i < count; i++) {
            headerViews.valueAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
