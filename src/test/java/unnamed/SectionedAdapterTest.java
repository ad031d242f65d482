/*
 * Defines a three-section SectionedAdapter whose bind methods record a label for the last row
 * bound. The first test creates and binds every position through the adapter's general methods and
 * compares the labels with the expected order: each section's header, then its children, then its
 * footer if it has one. It also checks the reverse mapping from getPositionInfo. The second test
 * checks that SpanSizeLookup gives headers and footers the full grid width while children take one
 * cell.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Positions of a sectioned adapter map to header/child/footer rows, and the lookup spans them. */
@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {
    static class Holder extends RecyclerView.ViewHolder {
        Holder() { super(new View(RuntimeEnvironment.getApplication())); }
    }

    // Groups of 2, 0 and 3 children; the middle one has no footer.
    static class Groups extends SectionedAdapter<Holder, Holder, Holder> {
        final int[] sizes = {2, 0, 3};
        /**
         * Overwritten by each bind and read straight after it, so it always names the row just
         * bound.
         */
        String bound;
        @Override public int getGroupCount() { return sizes.length; }
        @Override public int getChildCount(int section) { return sizes[section]; }
        @Override public boolean hasFooter(int section) { return section != 1; }
        @Override public Holder onCreateHeaderViewHolder(ViewGroup parent, int viewType) { return new Holder(); }
        @Override public Holder onCreateFooterViewHolder(ViewGroup parent, int viewType) { return new Holder(); }
        @Override public Holder onCreateChildViewHolder(ViewGroup parent, int viewType) { return new Holder(); }
        @Override public void onBindHeaderViewHolder(Holder holder, int section) { bound = "H" + section; }
        @Override public void onBindFooterViewHolder(Holder holder, int section) { bound = "F" + section; }
        @Override public void onBindChildViewHolder(Holder holder, int section, int position) { bound = "C" + section + "." + position; }
    }

    @Test
    public void positionsMapToHeadersChildrenAndFooters() {
        Groups adapter = new Groups();
        // (1 + 2 + 1) + (1 + 0) + (1 + 3 + 1) = 10 rows; section 1 has no children and no footer.
        assertEquals(10, adapter.getItemCount());
        String[] rows = {"H0", "C0.0", "C0.1", "F0", "H1", "H2", "C2.0", "C2.1", "C2.2", "F2"};
        String[] seen = new String[rows.length];
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < rows.length; i++) {
            // Going through getItemViewType, onCreateViewHolder and onBindViewHolder tests the
            // adapter's own routing rather than the subclass's methods.
            adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)), i);
            seen[i] = adapter.bound;
        }
        assertArrayEquals(rows, seen);
        // Position 7 is C2.1, so it maps to {section 2, child 1}.
        assertArrayEquals(new int[]{2, 1}, adapter.getPositionInfo(7));
        // Position 4 is the header of section 1, reported with TYPE_HEADER where a child index
        // would go.
        assertArrayEquals(new int[]{1, SectionedAdapter.TYPE_HEADER}, adapter.getPositionInfo(4));
    }

    @Test
    public void lookupGivesHeadersAndFootersTheFullWidth() {
        Groups adapter = new Groups();
        GridLayoutManager manager = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        SpanSizeLookup lookup = new SpanSizeLookup(adapter, manager);
        int[] spans = new int[adapter.getItemCount()];
        for (int i = 0; i < spans.length; i++) spans[i] = lookup.getSpanSize(i);
        // With 3 columns, headers and footers take all 3 cells and each child takes 1.
        assertArrayEquals(new int[]{3, 1, 1, 3, 3, 3, 1, 1, 1, 3}, spans);
    }
}
