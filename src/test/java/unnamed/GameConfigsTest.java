/*
 * Checks that game configs survive a JSON round trip. Each config class is built, serialised with
 * toJson and fed back through GameConfigs.parseNetworkList or parseCustomList, which must choose
 * the class from the stored game model. Presets are parsed twice to show that saving a loaded
 * config changes nothing. The last two tests seed old SharedPreferences keys and read the static
 * EMPTY_NETWORK_CONFIGS and EMPTY_CUSTOM_CONFIGS lists that the loaders fill. Because those lists
 * are shared, each test asserts right after its own load.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameConfigs.BaseConfig;
import unnamed.GameConfigs.CustomNetConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameConfigsTest {
    /**
     * Indexed by game model number, 1 to 10, with slot 0 left null because no model 0 is built.
     * The loops rely on index equalling model: entry m must parse back as BY_MODEL[m] with
     * getGameModel() equal to m.
     */
    private static final Class<?>[] BY_MODEL = {null,
            GameConfigs.SingleGameConfig.class, GameConfigs.MultiGameConfig.class, GameConfigs.RoundGameConfig.class,
            GameConfigs.StepModeConfig.class, GameConfigs.PlayerModeConfig.class, GameConfigs.GameModeConfig.class,
            GameConfigs.CenterModeConfig.class, GameConfigs.RingGameConfig.class, GameConfigs.SingleDeviceConfig.class,
            GameConfigs.PlayerGameConfig.class};

    @Test
    public void eachModelParsesIntoItsConfigClass() throws Exception {
        JSONArray arr = new JSONArray();
        for (int m = 1; m <= 10; m++) {
            BaseConfig cfg = (BaseConfig) BY_MODEL[m].newInstance();
            // Ids 1000, 2000, … 10000 give each of the ten entries its own id.
            cfg.setIdAndTime(1000L * m);
            arr.put(cfg.toJson());
        }
        List<BaseConfig> list = new ArrayList<>();
        // 0 is the success code. The list is filled in array order, which is why model m is read
        // from index m - 1.
        assertEquals(0, GameConfigs.parseNetworkList(list, arr.toString()));
        assertEquals(10, list.size());
        for (int m = 1; m <= 10; m++) {
            assertEquals(BY_MODEL[m], list.get(m - 1).getClass());
            assertEquals(m, list.get(m - 1).getGameModel());
        }
    }

    /**
     * Wraps one config's JSON in a one-element array so it goes through the same list parser as
     * network data. get(0) throws if parsing added nothing.
     */
    private static BaseConfig reparse(BaseConfig cfg) {
        List<BaseConfig> list = new ArrayList<>();
        GameConfigs.parseNetworkList(list, "[" + cfg.toJson() + "]");
        return list.get(0);
    }

    @Test
    public void presetsParseBackFromTheirJson() throws Exception {
        for (BaseConfig preset : GameConfigs.gamePresets) {
            BaseConfig back = reparse(preset);
            assertEquals(preset.getClass(), back.getClass());
            assertEquals(preset.gameName, back.gameName);
            // a loaded config saved again stays the same
            assertEquals(back.toJson().toString(), reparse(back).toJson().toString());
        }
        // Presets 4 and 17 are checked in depth, to show that fields beyond the name (device
        // count, ring uid, levels, fail ring) also come back.
        GameConfigs.SingleGameConfig sound = (GameConfigs.SingleGameConfig) reparse(GameConfigs.gamePresets.get(4));
        assertEquals(4, sound.deviceNum);
        assertEquals(36, sound.corectRing.uid);
        GameConfigs.RingGameConfig memory = (GameConfigs.RingGameConfig) reparse(GameConfigs.gamePresets.get(17));
        assertEquals(2, memory.gameLevels);
        assertEquals(39, memory.gameFailRing.uid);
    }

    @Test
    public void userListEntryCarriesItsNetId() throws Exception {
        // A custom-list entry keeps its config as a JSON string under "config", beside the
        // network-side "id". parseCustomList must copy that id into the config as its net id,
        // which is asserted as 42.
        JSONObject entry = new JSONObject().put("id", 42).put("createTime", "2026-03-01 10:00:00")
                .put("config", new GameConfigs.MultiGameConfig("quiz").toJson().toString());
        List<CustomNetConfig> list = new ArrayList<>();
        assertEquals(0, GameConfigs.parseCustomList(list, new JSONArray().put(entry).toString()));
        BaseConfig cfg = list.get(0).getConfig();
        assertTrue(cfg instanceof GameConfigs.MultiGameConfig);
        assertEquals(42, cfg.getNetId());
        assertEquals("quiz", cfg.gameName);
    }

    @Test
    public void oldNetworkCachesMoveFromPrefsToFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Seeds the old preferences store; after loading, the "NetworkCfg" key must be gone.
        ctx.getSharedPreferences("NetworkShar", Context.MODE_PRIVATE).edit()
                .putString("NetworkCfg", "[" + new GameConfigs.CenterModeConfig("base").toJson() + "]").commit();
        // Old custom configs are keyed per net id, so net 9 uses "NetCustomCfg9".
        ctx.getSharedPreferences("NetCustomShar", Context.MODE_PRIVATE).edit()
                .putString("NetCustomCfg9", new JSONArray().put(new JSONObject().put("id", 3)
                        .put("config", new GameConfigs.StepModeConfig("path").toJson().toString())).toString()).commit();

        assertEquals(0, GameConfigs.loadNetworkConfig(ctx));
        assertEquals("base", GameConfigs.EMPTY_NETWORK_CONFIGS.get(0).gameName);
        assertEquals(0, GameConfigs.loadCustomConfig(ctx, 9));
        assertEquals(3, GameConfigs.EMPTY_CUSTOM_CONFIGS.get(0).getId());
        assertEquals(false, ctx.getSharedPreferences("NetworkShar", Context.MODE_PRIVATE).contains("NetworkCfg"));
    }

    @Test
    public void anotherNetWithNoFileStartsEmpty() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("NetCustomShar", Context.MODE_PRIVATE).edit()
                .putString("NetCustomCfg9", new JSONArray().put(new JSONObject().put("id", 3)
                        .put("config", new GameConfigs.StepModeConfig("path").toJson().toString())).toString()).commit();
        assertEquals(0, GameConfigs.loadCustomConfig(ctx, 9));
        // One entry was seeded for net 9, so one entry is loaded.
        assertEquals(1, GameConfigs.EMPTY_CUSTOM_CONFIGS.size());
        // Net 10 has neither a file nor old preferences. The shared list must be cleared rather
        // than keep net 9's entry.
        GameConfigs.loadCustomConfig(ctx, 10);
        assertEquals(0, GameConfigs.EMPTY_CUSTOM_CONFIGS.size());
    }
}
