/*
 * Tests PlayerStore's file storage through its singleton: custom configs are saved and reloaded,
 * history records are grouped into FirstBean days, and old SharedPreferences data moves into
 * files. Results are read from the static customCfgList and historyBeanList. setUp therefore
 * re-initialises the store and empties the config list before each test. User and net ids 7, 5 and
 * -1 keep each test's files apart.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.fragment.historyBean.FirstBean.SecondBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerStoreTest {
    private final PlayerStore store = PlayerStore.getInstance();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        store.init(ctx);
        // The list is static and would otherwise carry entries from a previous test.
        PlayerStore.customCfgList.clear();
    }

    private static long time(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(s).getTime();
    }

    /**
     * A minimal record whose time alone sets its day and its order.
     */
    private static SecondBean record(long ms) {
        SecondBean bean = new SecondBean();
        bean.gmType = 4;
        bean.gmName = "Follow the path";
        bean.gmTmieMs = ms;
        return bean;
    }

    @Test
    public void customConfigComesBackAfterRestart() {
        GameConfigs.RingGameConfig cfg = new GameConfigs.RingGameConfig("mine");
        cfg.setIdAndTime(1700000000000L);
        cfg.gameLevels = 5;
        // addCustomCfg returns 0 on success, and saveCustomCfg returns the number of configs
        // written, here 1.
        assertEquals(0, store.addCustomCfg(cfg, null));
        assertEquals(1, store.saveCustomCfg(-1));

        // Emptying the list stands for a restart, so the loaded config can only come from storage.
        PlayerStore.customCfgList.clear();
        assertEquals(0, store.loadCustomCfg(-1));
        GameConfigs.BaseConfig back = PlayerStore.customCfgList.get(0);
        assertTrue(back instanceof GameConfigs.RingGameConfig);
        assertEquals(1700000000000L, back.getId());
        assertEquals("mine", back.gameName);
        assertEquals(5, ((GameConfigs.RingGameConfig) back).gameLevels);
    }

    @Test
    public void historyRecordsAreGroupedByDayNewestFirst() throws Exception {
        long morning = time("2026-03-01 10:00"), evening = time("2026-03-01 18:00"), next = time("2026-03-02 09:00");
        for (long t : new long[]{morning, evening, next})
            assertEquals(1, store.saveHistoryRecord(7, record(t)));

        // The return value is the number of day groups: three records over two days give 2.
        assertEquals(2, store.loadHistoryRecords(7));
        FirstBean newest = PlayerStore.historyBeanList.get(0);
        FirstBean older = PlayerStore.historyBeanList.get(1);
        assertEquals("2026-03-02", newest.gmTime);
        assertEquals(2, older.list.size());
        // Within a day the newest record comes first, so evening comes before morning.
        assertEquals(evening, older.list.get(0).gmTmieMs);
    }

    @Test
    public void oldPrefsDataMovesToFiles() throws Exception {
        SharedPreferences custom = ctx.getSharedPreferences("MgCustomShar", Context.MODE_PRIVATE);
        // Old custom configs sit under "MgCustomCfg" plus the net id, as a JSON array.
        custom.edit().putString("MgCustomCfg5", "[" + new GameConfigs.SingleDeviceConfig("old").toJson() + "]").commit();
        SharedPreferences hist = ctx.getSharedPreferences("MgHistoryShar5", Context.MODE_PRIVATE);
        // Old history keeps an index array of record keys under "MgHistoryRec", with each record
        // under its own key.
        hist.edit().putString("MgHistoryRec", "[\"k1\"]")
                .putString("k1", record(time("2026-03-01 10:00")).getJs().toString()).commit();

        assertEquals(0, store.loadCustomCfg(5));
        assertEquals("old", PlayerStore.customCfgList.get(0).gameName);
        // After migration the old key is removed.
        assertFalse(custom.contains("MgCustomCfg5"));
        PlayerStore.customCfgList.clear();
        // The second load finds only the migrated file; a size of 1 shows the config was not added
        // twice.
        store.loadCustomCfg(5);
        assertEquals(1, PlayerStore.customCfgList.size());

        assertEquals(1, store.loadHistoryRecords(5));
        // The index is emptied to "[]" and the record's own key is deleted.
        assertEquals("[]", hist.getString("MgHistoryRec", null));
        assertFalse(hist.contains("k1"));
    }

    @Test
    public void oldAreaListIsGroupedByMarkColour() throws Exception {
        // The old "ary" form lists areas, each with an "mkcl". They are grouped by that value: 1,
        // 2, 1 gives two groups holding 2 and 1 areas.
        SecondBean bean = new SecondBean(new JSONObject("{\"type\":4,\"time\":1,\"ary\":["
                + "{\"type\":0,\"mkcl\":1,\"name\":\"a\"},{\"type\":0,\"mkcl\":2,\"name\":\"b\"},{\"type\":0,\"mkcl\":1,\"name\":\"c\"}]}"));
        assertEquals(2, bean.list.size());
        assertEquals(3, bean.list.get(0).list.size() + bean.list.get(1).list.size());
        // Serialising again writes the grouped "tary" form.
        assertTrue(bean.getJs().has("tary"));
    }
}
