package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a horizontal gap left and right and a vertical gap above and below every row, so a row
 * sized (list width - 2 * horizontal) fills the list.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    public int horizontal;
    public int vertical;

    public GridSpaceDecoration(int horizontal, int vertical) {
        setSpacing(horizontal, vertical);
    }

    public void setSpacing(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontal, vertical, horizontal, vertical);
    }
}
