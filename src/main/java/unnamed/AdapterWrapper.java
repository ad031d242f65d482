/*
 * Forwards view type, span size, binding and child attachment to the wrapped ItemSource with the
 * position unchanged, so a subclass overrides only the calls it must alter.
 */
package unnamed;

import android.view.View;

/** An ItemSource that hands every row to the one it wraps (HeaderAdapter's base). */
public abstract class AdapterWrapper<T> extends ItemSource<T> {
    public final ItemSource<T> wrapped;
    /**
     * One mapper per wrapper, never replaced; getPositionMapper returns this same instance.
     */
    public final PositionMapper positionMapper = new PositionMapper();

    public AdapterWrapper(ItemSource<T> wrapped) {
        this.wrapped = wrapped;
    }

    public PositionMapper getPositionMapper() {
        return positionMapper;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getSpanSize(int position, int spanSize) {
        return wrapped.getSpanSize(position, spanSize);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public void onChildAttached(SimpleViewHolder holder, View child) {
        wrapped.onChildAttached(holder, child);
    }
}
