package unnamed;

import android.view.View;

/**
 * Nested scroll callback that also passes a consumed array alongside the consumed and unconsumed
 * deltas.
 */
public interface NestedScrollListener extends NestedScrollParent {

  void onNestedScroll(
      @NonNull View target,
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int type,
      @NonNull int[] consumed);
}
