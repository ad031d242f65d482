/*
 * Adds to NestedScrollingParent2 the onNestedScroll overload in which the parent reports the
 * distances it consumed through the consumed array.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import android.view.View;

public interface NestedScrollListener extends NestedScrollingParent2 {

  void onNestedScroll(
      @NonNull View target,
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int type,
      @NonNull int[] consumed);
}
