/*
 * Seeds PlayerStore with three history records for the logged-in user, two on one day and one on
 * the next, then mounts HistoryFragment in an ActHelp screen. The helpers lay the RecyclerView out
 * at a fixed tall size so every row exists as a child. They then read row titles, or find a day
 * row or a record's button through the SecondBean held in its tag. The fragment sorts and exports
 * on its own threads, so each action is followed by settle(), which waits for those threads and
 * drains the main looper. The tests cover grouping by day, Excel export with sharing, export with
 * nothing selected, and deletion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActHelp;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.fragment.historyBean.FirstBean.SecondBean;
import com.sys.lummic.fragment.historyBean.FirstBean.SecondBean.ThirdBean;
import com.sys.lummic.fragment.historyBean.FirstBean.SecondBean.ThirdBean.AreasBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history tab (HistoryFragment, hosted here by a plain screen) over records saved as games save them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * A singleton shared by all tests; setUp re-initialises it each time before saving records.
     */
    final PlayerStore store = PlayerStore.getInstance();
    /**
     * Records are saved under this user id because it is the user whose history the fragment
     * shows.
     */
    final long uid = ApiClient.userInfo.getUserId();
    Application app;
    ActHelp act;
    HistoryFragment frag;
    long morning, evening, next;

    /**
     * Parses in the JVM's default time zone into epoch milliseconds. These serve as record times,
     * and the record files are named after them.
     */
    static long time(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(s).getTime();
    }

    /**
     * Every record gets the same stats: type 3, duration 65, count 12 and one player. The export
     * test expects "65s", "12", "1" and the player name "Ann" in the matching columns.
     */
    static SecondBean record(long ms, String name) {
        SecondBean b = new SecondBean();
        b.gmType = 3;
        b.gmName = name;
        b.gmTmieMs = ms;
        b.gmDurtms = 65;
        b.gmCount = 12;
        b.gmPlyCnt = 1;
        AreasBean area = new AreasBean();
        area.gmPlyName = "Ann";
        area.gmOkCount = 5;
        // A single area group at index 0 holds the one player.
        b.list.add(new ThirdBean(0, new ArrayList<>(Arrays.asList(area))));
        return b;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots statically: drop the previous test's folders
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        store.init(app);
        morning = time("2026-03-01 10:00");
        evening = time("2026-03-01 18:00");
        next = time("2026-03-02 09:00");
        store.saveHistoryRecord(uid, record(morning, "Morning"));
        store.saveHistoryRecord(uid, record(evening, "Evening"));
        store.saveHistoryRecord(uid, record(next, "Next day"));
        store.loadHistoryRecords(uid);   // as the home screen does on start
        act = Robolectric.buildActivity(ActHelp.class).setup().get();
        frag = new HistoryFragment();
        // host is set before the transaction, so the fragment already has its screen when it
        // attaches.
        frag.host = act;
        // Added into the container of main view 1. commitNow attaches the fragment at once, before
        // settle() waits for its first sort.
        act.getSupportFragmentManager().beginTransaction().add(act.getMainView(1).getId(), frag).commitNow();
        settle();
    }

    /** Lets the list's sorting (or export) thread finish and its result reach the screen: at least 0.5 s, at most 10 s. */
    static void settle() throws Exception {
        // Each pass sleeps 10 ms, then idles the main looper so results posted by a worker are
        // applied between checks. The first 50 passes run even when no worker is seen.
        for (int i = 0; i < 1000 && (i < 50 || workerRunning()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle picks up anything a worker posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while one of the fragment's worker threads is still running. */
    static boolean workerRunning() {
        // A thread counts as a worker if any of its stack frames is in a HistoryFragment inner or
        // anonymous class, whose names start with "HistoryFragment$".
        for (StackTraceElement[] st : Thread.getAllStackTraces().values())
            for (StackTraceElement e : st) if (e.getClassName().startsWith(HistoryFragment.class.getName() + "$")) return true;
        return false;
    }

    RecyclerView list() {
        RecyclerView list = frag.recyclerView;
        // RecyclerView only creates views for rows that fit. An 8000 px height makes every row
        // here a child, and rowTitles, dayRow and button scan children only.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    List<String> rowTitles() {
        List<String> out = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        return out;
    }

    View dayRow(String day) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            if (day.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString())) return list.getChildAt(i);
        // Returns null when no laid-out row shows that day, for example a day that has been
        // deleted.
        return null;
    }

    /** The record row's button (select or delete) for the record saved at ms. */
    View button(int id, long ms) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View b = list.getChildAt(i).findViewById(id);
            // Record buttons carry their SecondBean as tag. Each record has its own time, so
            // gmTmieMs picks one row.
            if (b != null && b.getTag() instanceof SecondBean && ((SecondBean) b.getTag()).gmTmieMs == ms) return b;
        }
        return null;
    }

    /** A finger tap: a view that does not take clicks ignores it. */
    static void touch(View v) {
        // Both events share a downTime, and the up comes 50 ms later, so the view sees a tap
        // rather than a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click on ACTION_UP, so the looper must be idled before the click handler
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsRecordsByDayNewestFirst() throws Exception {
        // Both days are collapsed, with the later day first.
        assertEquals(Arrays.asList("2026-03-02", "2026-03-01"), rowTitles());
        // Expanding the earlier day puts its two records at indices 2 and 3, after both day rows,
        // with the evening record before the morning one.
        dayRow("2026-03-01").performClick();
        List<String> rows = rowTitles();
        assertEquals(4, rows.size());
        assertTrue(rows.get(2).startsWith("Evening\n2026-03-01 18:00"));
        assertTrue(rows.get(3).startsWith("Morning\n2026-03-01 10:00"));
    }

    @Test
    public void exportWritesTheSelectedRecordsAndSharesTheFile() throws Exception {
        // Turning on select mode rebuilds the list on a worker thread, so the test settles before
        // clicking rows.
        frag.selectButton.performClick();
        settle();
        dayRow("2026-03-01").performClick();
        dayRow("2026-03-02").performClick();
        // The evening and next-day records are selected and the morning one is not. The sheet
        // should therefore hold one header row plus these two rows: 3 rows.
        button(R.id.tv_seledbtn, evening).performClick();
        button(R.id.tv_seledbtn, next).performClick();
        // touch is used instead of performClick, so a button that does not take clicks would do
        // nothing.
        touch(frag.outputButton);
        settle();

        // The fragment starts a chooser, and the share intent itself travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.ms-excel", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority, which is why setUp clears
        // FileProvider's cached roots.
        assertEquals("com.sys.lummic.fileprovider", uri.getAuthority());
        assertTrue(frag.pendingPath.endsWith(".xls"));

        Sheet sheet = Workbook.getWorkbook(new File(frag.pendingPath)).getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals(app.getString(R.string.history_gmDate), sheet.getCell(0, 0).getContents());
        // Rows follow list order, newest first, and times gain seconds: 09:00 is written as
        // 09:00:00.
        String[][] want = {{"2026-03-02", "09:00:00", "Next day"}, {"2026-03-01", "18:00:00", "Evening"}};
        for (int r = 1; r <= 2; r++) {
            assertEquals(want[r - 1][0], sheet.getCell(0, r).getContents());
            assertEquals(want[r - 1][1], sheet.getCell(1, r).getContents());
            // Column 2 holds the device-count label that devNoOf gives for game type 3.
            assertEquals(app.getString(GameConfigs.devNoOf(3)), sheet.getCell(2, r).getContents());
            assertEquals(want[r - 1][2], sheet.getCell(3, r).getContents());
            assertEquals("65s", sheet.getCell(4, r).getContents());
            assertEquals("12", sheet.getCell(5, r).getContents());
            assertEquals("1", sheet.getCell(6, r).getContents());
            assertTrue(sheet.getCell(7, r).getContents().contains("Ann"));
        }
    }

    @Test
    public void exportWithNothingSelectedDoesNothing() throws Exception {
        frag.selectButton.performClick();
        settle();
        touch(frag.outputButton);
        settle();
        // With nothing selected, no activity is started and no export path is recorded.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(frag.pendingPath);
    }

    @Test
    public void deleteRemovesTheRecordFileAndRow() throws Exception {
        // Each record is stored as "<time ms>.rec" in a per-user folder under historyRecKey.
        File file = new File(FileUtil.getRecFolder(app, PlayerStore.historyRecKey + File.separator + uid), morning + ".rec");
        assertTrue(file.exists());
        dayRow("2026-03-01").performClick();
        button(R.id.tv_delbtn, morning).performClick();
        // Delete first shows a prompt; only the positive button carries on with the deletion.
        assertTrue(act.promptView.showing);
        act.promptView.positiveButton.performClick();
        settle();

        assertFalse(file.exists());
        dayRow("2026-03-01").performClick();   // the reloaded list starts collapsed
        assertNull(button(R.id.tv_delbtn, morning));
        assertTrue(button(R.id.tv_delbtn, evening) != null);
        // The test reloads from storage so it checks the store's data as well as the list on
        // screen.
        store.loadHistoryRecords(uid);
        for (FirstBean day : PlayerStore.historyBeanList)
            for (SecondBean b : day.list) assertFalse(b.gmTmieMs == morning);
    }
}
