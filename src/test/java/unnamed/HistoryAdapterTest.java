/*
 * Drives a real HistoryAdapter inside a RecyclerView over a minimal two-level tree, in which each
 * Day holds two Records. HistoryItemBuilder wraps the data in DayItem and RecordItem through their
 * @ItemTypeBinding annotations. A click on the first bound day row must insert its two children
 * after it and remove them on a second click, so the row count goes 2, 4, 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sys.lummic.treerecyclerview.item.TreeItemGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The tree list shows a group's children under it while expanded; a tap on the group toggles that. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {
    /**
     * The annotation maps a data class to the item class that wraps it. ItemFactory and
     * HistoryItemBuilder use it to turn each Day into a DayItem and each Record into a RecordItem.
     */
    @ItemTypeBinding(iClass = DayItem.class)
    public static class Day { List<Record> list = Arrays.asList(new Record(), new Record()); }

    @ItemTypeBinding(iClass = RecordItem.class)
    public static class Record { }

    public static class DayItem extends TreeItemGroup<Day> {
        /**
         * Children are built from the day's two records with this group as their parent; the
         * assertion on getParentItem checks that parent.
         */
        @Override public List<TreeItem> initChild(Day day) { return ItemFactory.createItems(day.list, this); }
        @Override public int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public void onBindViewHolder(SimpleViewHolder holder) { }
    }

    public static class RecordItem extends BaseItem<Record> {
        /**
         * A layout that differs from the group's lets the test tell record rows from day rows by
         * view type.
         */
        @Override public int getLayoutId() { return android.R.layout.simple_list_item_2; }
        @Override public void onBindViewHolder(SimpleViewHolder holder) { }
    }

    @Test
    public void tapOnGroupExpandsAndCollapsesIt() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        HistoryAdapter adapter = new HistoryAdapter(HistoryShowMode.SHOW_EXPAND);
        list.setAdapter(adapter);
        adapter.getDataSet().setItems(HistoryItemBuilder.buildItems(Arrays.asList(new Day(), new Day())));
        assertEquals(2, adapter.getItemCount());

        // The holder is created and bound by hand for position 0, so a click on its itemView acts
        // on the first day.
        SimpleViewHolder first = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(first, 0);
        first.itemView.performClick();
        // Expanding the first day inserts its two records at positions 1 and 2: 2 + 2 = 4 rows.
        assertEquals(4, adapter.getItemCount());
        assertSame(adapter.rows.get(0), adapter.rows.get(1).getParentItem());
        // Position 2 is the second record of the first day, so its view type is the record layout
        // id.
        assertEquals(android.R.layout.simple_list_item_2, adapter.getItemViewType(2));

        first.itemView.performClick();
        assertEquals(2, adapter.getItemCount());
    }
}
