/*
 * Checks AppUtils.setViewSize in a FrameLayout and in ListView rows by measuring and laying out
 * views at fixed sizes. It also checks that shareExcelFile shares an existing file through a
 * content URI in a chooser and starts nothing for a missing one, and that FileUtil copies an asset
 * into the app's files directory. The share checks read the started intents from the activity's
 * shadow, so a real Robolectric activity is built for the whole class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/** The layout calls the screens size their views with, and the share step of the history export. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs force the root to the given size, so child positions can be checked as exact
     * pixel values.
     */
    private static void layout(View root, int w, int h) {
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    @Test
    public void setViewSizePlacesFrameChildrenAndSizesListRows() {
        FrameLayout frame = new FrameLayout(activity);
        View child = new View(activity);
        frame.addView(child);
        // Arguments are left, top, width, height, as the assertions after layout show: 10, 20, 30
        // and 40.
        AppUtils.setViewSize(10, 20, 30, 40, child);
        layout(frame, 200, 200);
        assertEquals(10, child.getLeft());
        assertEquals(20, child.getTop());
        assertEquals(30, child.getWidth());
        assertEquals(40, child.getHeight());

        // The same call in a ListView row (ActLanguage, GameCfgAdapter) gives the row its height.
        ListView list = new ListView(activity);
        // With no divider, row 1 starts exactly at row 0's height, 50.
        list.setDividerHeight(0);
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 3; }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : new FrameLayout(activity);
                // parent.getWidth() is 200 once the list is laid out; the 50 sets each row's
                // height.
                AppUtils.setViewSize(0, 0, parent.getWidth(), 50, row);
                return row;
            }
        });
        layout(list, 200, 400);
        // 400 px holds all three rows of 50, so all three are created as children.
        assertEquals(3, list.getChildCount());
        assertEquals(50, list.getChildAt(1).getHeight());
        assertEquals(50, list.getChildAt(1).getTop());
    }

    @Test
    public void shareExcelFileSharesExistingFileThroughProvider() throws Exception {
        File file = new File(activity.getExternalFilesDir(null), "records.xls");
        // An empty file is enough, since the share only needs the file to exist.
        new FileOutputStream(file).close();
        assertEquals(0, AppUtils.shareExcelFile(activity, file.getPath(), "", 1010));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI from the app's FileProvider authority, with a read
        // grant, not as a file path.
        assertEquals("com.sys.lummic.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing file only shows the failure toast.
        assertEquals(0, AppUtils.shareExcelFile(activity, new File(file.getParent(), "none.xls").getPath(), "", 1010));
        // The missing file still returns 0, and no activity is started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyAssetsToDataCopiesIntoTheAppsFiles() {
        new FileUtil().copyAssetsToData(activity, "Terms_en.htm");
        // A non-empty copy in getFilesDir() shows the asset's bytes were written.
        assertTrue(new File(activity.getFilesDir(), "Terms_en.htm").length() > 0);
    }
}
