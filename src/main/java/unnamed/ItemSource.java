package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list adapter whose rows are items of type T, as an AdapterWrapper wraps it. */
public abstract class ItemSource<T> extends RecyclerView.Adapter<SimpleViewHolder> {
    public abstract T getItem(int position);

    /** How many of spanSize columns the row at position takes. */
    public int getSpanSize(int position, int spanSize) {
        return 1;
    }

    /** Called when child is attached to the row of holder. */
    public void onChildAttached(SimpleViewHolder holder, View child) {
    }
}
