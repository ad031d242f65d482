package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of one tree row: finds its views by id and carries what the adapter hands every row: the
 * list width, the row (head) height, the padding and the listener of the row's buttons.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public float width;
    public float height;
    public float padding;
    public View.OnClickListener clickListener;
    // Views AreaItem adds to memory (dType 2) and run (dType 3) rows, kept for reuse.
    public final List<Object> memberViews = new ArrayList<>();
    public final List<Object> runViews = new ArrayList<>();

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) itemView.findViewById(id);
    }

    public View findView(int id) { return getView(id); }

    public float getWidth() { return width; }

    public float getTotalWidth() { return width; }

    public float getContentWidth() { return width; }

    public float getHeight() { return height; }

    public float getHeadHeight() { return height; }

    public float getCellHeight() { return height; }

    public float getTotalHeight() { return height; }

    public float getContentHeight() { return height; }

    public float getPadding() { return padding; }

    public float getMargin() { return padding; }
}
