/*
 * Defines the game-configuration model: lookup tables for modes, sounds, volumes, time limits and
 * colors, a list of built-in presets, and one BaseConfig subclass per gameModel value 1 to 10 that
 * converts its "gameConfigs" JSON block to fields and back. Each subclass constructor first runs a
 * built-in default block through parseExtra; parseJson then reads the base fields and hands the
 * "gameConfigs" object to the same parseExtra, while parseNetworkList and CustomNetConfig pick the
 * subclass from a first, base-only parse. The shared lists EMPTY_NETWORK_CONFIGS and
 * EMPTY_CUSTOM_CONFIGS are loaded from and saved to .cfg files, after any values left in
 * SharedPreferences are moved into those files. At play time GameRound turns groups into
 * PlaySession objects, which record presses as PressRecord entries and count right, wrong and
 * completed hits. Static fields initialize in source order, so the option tables must stay above
 * gamePresets, whose constructors read them.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.sys.lummic.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static unnamed.AppUtils.hasJsonValue;

/**
 * All members are static, so the tables, presets, loaders and nested classes are reached through
 * the class name without an instance; the static fields are initialized in the order they appear
 * here.
 */
public class GameConfigs {

	/**
	 * Groups three resource ids for one game mode. In gameModeInfos, first is an R.mipmap id and
	 * second and third are R.string ids; ringOf, devNoOf and colorOf return first, second and
	 * third respectively.
	 */
	public static class IndexTriple{
		public int first; // icon
		public int second; // title String
		public int third; // info String
		
		/**
		 * Stores the three ids as given; nothing is checked, so an id of 0 passes through
		 * unchanged.
		 */
		public IndexTriple(int first,int second,int third){
			this.first = first;
			this.second = second;
			this.third = third;
		}
	}
	
	/**
	 * Keys are the game-model numbers 1 to 10 that parseNetworkList also switches on, so a new
	 * model needs an entry here before getSlot and getModelIndex can find it. The double-brace
	 * form builds an anonymous HashMap subclass; final fixes only the reference, and iterating the
	 * map does not follow the order of the put calls.
	 */
	public final static Map<Integer,IndexTriple> gameModeInfos = new HashMap<Integer,IndexTriple>(){{
		put(6,new IndexTriple(R.mipmap.game_create_all_at_once,R.string.GmInFo_tle_AllAtOnce,R.string.GmInFo_tip_AllAtOnce));
		put(2,new IndexTriple(R.mipmap.game_create_answer,R.string.GmInFo_tle_Answer,R.string.GmInFo_tip_Answer));
		put(3,new IndexTriple(R.mipmap.game_create_focus,R.string.GmInFo_tle_Focus,R.string.GmInFo_tip_Focus));
		put(7,new IndexTriple(R.mipmap.game_create_center,R.string.GmInFo_tle_Center,R.string.GmInFo_tip_Center));
		put(1,new IndexTriple(R.mipmap.game_create_listen,R.string.GmInFo_tle_Listen,R.string.GmInFo_tip_Listen));
		put(8,new IndexTriple(R.mipmap.game_create_memory,R.string.GmInFo_tle_Memory,R.string.GmInFo_tip_Memory));
		put(9,new IndexTriple(R.mipmap.game_create_piano,R.string.GmInFo_tle_Piano,R.string.GmInFo_tip_Piano));
		put(5,new IndexTriple(R.mipmap.game_create_random,R.string.GmInFo_tle_Random,R.string.GmInFo_tip_Random));
		put(4,new IndexTriple(R.mipmap.game_create_sequence,R.string.GmInFo_tle_Sequence,R.string.GmInFo_tip_Sequence));
		put(10,new IndexTriple(R.mipmap.game_create_runtms,R.string.GmInFo_tle_RunTms,R.string.GmInFo_tip_RunTms));
	}};
	
	/**
	 * Two save choices with uid 0 and 1, each paired with a string resource; the lookups in this
	 * class never search this list.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.saveType_SaveAs));
		add(new com.sys.lummic.lxView.SoundItem(1,R.string.saveType_Cover));
	}};
	
	/**
	 * Each entry's uid equals its position, 0 to 40, and findSaveOptionByValue searches by uid, so
	 * a ring number in saved JSON such as "corect_ring":36 resolves to the entry with uid 36.
	 * Entry 0 has raw resource 0 and is what any unknown uid falls back to.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> soundOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,0,R.string.sounds_empty));
		add(new com.sys.lummic.lxView.SoundItem(1,R.raw.animal_cat,R.string.sounds_animal_cat));
		add(new com.sys.lummic.lxView.SoundItem(2,R.raw.animal_cock,R.string.sounds_animal_cock));
		add(new com.sys.lummic.lxView.SoundItem(3,R.raw.animal_cricket,R.string.sounds_animal_cricket));
		add(new com.sys.lummic.lxView.SoundItem(4,R.raw.animal_dog,R.string.sounds_animal_dog));
		add(new com.sys.lummic.lxView.SoundItem(5,R.raw.animal_frog,R.string.sounds_animal_frog));
		add(new com.sys.lummic.lxView.SoundItem(6,R.raw.animal_horse,R.string.sounds_animal_horse));
		add(new com.sys.lummic.lxView.SoundItem(7,R.raw.animal_pig,R.string.sounds_animal_pig));
		add(new com.sys.lummic.lxView.SoundItem(8,R.raw.animal_sheep,R.string.sounds_animal_sheep));
		add(new com.sys.lummic.lxView.SoundItem(9,R.raw.animal_tiger,R.string.sounds_animal_tiger));
		add(new com.sys.lummic.lxView.SoundItem(10,R.raw.memory_game_1,R.string.sounds_memory_game_1));
		add(new com.sys.lummic.lxView.SoundItem(11,R.raw.memory_game_2,R.string.sounds_memory_game_2));
		add(new com.sys.lummic.lxView.SoundItem(12,R.raw.memory_game_3,R.string.sounds_memory_game_3));
		add(new com.sys.lummic.lxView.SoundItem(13,R.raw.memory_game_4,R.string.sounds_memory_game_4));
		add(new com.sys.lummic.lxView.SoundItem(14,R.raw.memory_game_5,R.string.sounds_memory_game_5));
		add(new com.sys.lummic.lxView.SoundItem(15,R.raw.memory_game_6,R.string.sounds_memory_game_6));
		add(new com.sys.lummic.lxView.SoundItem(16,R.raw.memory_game_7,R.string.sounds_memory_game_7));
		add(new com.sys.lummic.lxView.SoundItem(17,R.raw.memory_game_8,R.string.sounds_memory_game_8));
		add(new com.sys.lummic.lxView.SoundItem(18,R.raw.memory_game_fail,R.string.sounds_memory_game_fail));
		add(new com.sys.lummic.lxView.SoundItem(19,R.raw.piano_a_duo,R.string.sounds_piano_a_duo));
		add(new com.sys.lummic.lxView.SoundItem(20,R.raw.piano_b_si,R.string.sounds_piano_b_si));
		add(new com.sys.lummic.lxView.SoundItem(21,R.raw.piano_c_do,R.string.sounds_piano_c_do));
		add(new com.sys.lummic.lxView.SoundItem(22,R.raw.piano_c_doo,R.string.sounds_piano_c_doo));
		add(new com.sys.lummic.lxView.SoundItem(23,R.raw.piano_d_re,R.string.sounds_piano_d_re));
		add(new com.sys.lummic.lxView.SoundItem(24,R.raw.piano_d_ree,R.string.sounds_piano_d_ree));
		add(new com.sys.lummic.lxView.SoundItem(25,R.raw.piano_e_doo,R.string.sounds_piano_e_doo));
		add(new com.sys.lummic.lxView.SoundItem(26,R.raw.piano_e_mi,R.string.sounds_piano_e_mi));
		add(new com.sys.lummic.lxView.SoundItem(27,R.raw.piano_f_do,R.string.sounds_piano_f_do));
		add(new com.sys.lummic.lxView.SoundItem(28,R.raw.piano_f_fa,R.string.sounds_piano_f_fa));
		add(new com.sys.lummic.lxView.SoundItem(29,R.raw.piano_g_do,R.string.sounds_piano_g_do));
		add(new com.sys.lummic.lxView.SoundItem(30,R.raw.piano_g_sol,R.string.sounds_piano_g_sol));
		add(new com.sys.lummic.lxView.SoundItem(31,R.raw.sounds_beep_bi,R.string.sounds_beep_bi));
		add(new com.sys.lummic.lxView.SoundItem(32,R.raw.sounds_beep_bi_sharp,R.string.sounds_beep_bi_sharp));
		add(new com.sys.lummic.lxView.SoundItem(33,R.raw.sounds_beep_di,R.string.sounds_beep_di));
		add(new com.sys.lummic.lxView.SoundItem(34,R.raw.sounds_beep_diu,R.string.sounds_beep_diu));
		add(new com.sys.lummic.lxView.SoundItem(35,R.raw.sounds_beep_du,R.string.sounds_beep_du));
		add(new com.sys.lummic.lxView.SoundItem(36,R.raw.sounds_correct,R.string.sounds_correct));
		add(new com.sys.lummic.lxView.SoundItem(37,R.raw.sounds_cuco,R.string.sounds_cuco));
		add(new com.sys.lummic.lxView.SoundItem(38,R.raw.sounds_whistle,R.string.sounds_whistle));
		add(new com.sys.lummic.lxView.SoundItem(39,R.raw.sounds_wrong_be,R.string.sounds_wrong_be));
		add(new com.sys.lummic.lxView.SoundItem(40,R.raw.sounds_wrong_bee,R.string.sounds_wrong_bee));
	}};
	
	/**
	 * Volume steps keyed by uid with a float value. findVolumeOption matches on the float within
	 * 0.0001, and MultiGameConfig stores its deduction through it, so a deduction of 0.5 resolves
	 * to uid 1.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,0f));
		add(new com.sys.lummic.lxView.SoundItem(1,0.5f));
		add(new com.sys.lummic.lxView.SoundItem(2,1.0f));
	}};
	
	/**
	 * MultiGameConfig.getDefaultPeriod treats the chosen uid as seconds, and a uid of 0 makes it
	 * return -1. findSaveOptionByCode searches this list and falls back to the first entry, uid
	 * 10, for any value not listed here.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> timeLimitOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(10,R.string.AsTimeList_10));
		add(new com.sys.lummic.lxView.SoundItem(20,R.string.AsTimeList_20));
		add(new com.sys.lummic.lxView.SoundItem(30,R.string.AsTimeList_30));
		add(new com.sys.lummic.lxView.SoundItem(40,R.string.AsTimeList_40));
		add(new com.sys.lummic.lxView.SoundItem(50,R.string.AsTimeList_50));
		add(new com.sys.lummic.lxView.SoundItem(60,R.string.AsTimeList_60));
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.AsTimeList_0));
	}};
	
	/**
	 * findPathOption searches this list, so competitiveMode in PlayerModeConfig and
	 * PlayerGameConfig always holds one of these three uids, with uid 0 for anything unknown.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> gameModeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.ActGm_gmMode0));
		add(new com.sys.lummic.lxView.SoundItem(1,R.string.ActGm_gmMode1));
		add(new com.sys.lummic.lxView.SoundItem(2,R.string.ActGm_gmMode2));
	}};
	
	/**
	 * Holds the same first two entries as gameModeOptions; none of the lookups in this class
	 * search it.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> gameModeOptionsShort = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.ActGm_gmMode0));
		add(new com.sys.lummic.lxView.SoundItem(1,R.string.ActGm_gmMode1));
	}};
	
	/**
	 * colorId runs 0 to 8 in list order and every color is a distinct ARGB int. findLightByLevel
	 * clamps to that id range and findLightByCode matches the int exactly, so -65536 (0xffff0000)
	 * resolves to id 0 and -16776961 (0xff0000ff) to id 5.
	 */
	public final static List<ColorOption> colorOptions = new ArrayList<ColorOption>(){{
		add(new ColorOption(0,0xffff0000));
		add(new ColorOption(1,0xffff6600));
		add(new ColorOption(2,0xffffff00));
		add(new ColorOption(3,0xff00ff00));
		add(new ColorOption(4,0xff00ffff));
		add(new ColorOption(5,0xff0000ff));
		add(new ColorOption(6,0xff6600ff));
		add(new ColorOption(7,0xffff00ff));
		add(new ColorOption(8,0xffffffff));
	}};
	
        /**
         * Also passed as the log tag by BaseConfig.getNameForLanguage.
         */
        public static final String CONFIG_FILE_NAME = "lxGmCfg";
        public static final boolean DEBUG_ENABLED = false;

        public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";
        public static final String gmInfoNameCfgKey  = "GmInFoNameCfg";


    /**
     * 存储APP的名称
     */
    public static final String APP_NAME = "Lummic";
        public static final int     DEVICE_COUNT    = 2;
        public static final int     MAX_SIZE        = 50;
        /**
         * CODE_ZERO is the default colorId of ColorOption and the ring uid and color level every
         * DeviceConfig starts from.
         */
        public static final int     CODE_ZERO       = 0;
        public static final int     CODE_ONE        = 1;
        public static final int     CODE_TWO        = 2;
        public static final int     CODE_THREE      = 3;
        public static final int     CODE_FOUR       = 4;
        public static final int     CODE_FIVE       = 5;
        public static final int     CODE_SIX        = 6;
        public static final int     CODE_SEVEN      = 7;
        public static final int     CODE_EIGHT      = 8;
        public static final int     CODE_TEN        = 10;
    /**
     * The network load, migrate and save methods spell "NetworkShar" and "NetworkCfg" as literals
     * rather than using this constant or NETWORK_CFG_NAME, so renaming these constants moves
     * neither the stored file nor the preference key.
     */
    public static final String NETWORK_SHAR_NAME = "NetworkShar";
    /**
     * Used both as the folder name passed to FileUtil.getRecFolder and as the SharedPreferences
     * name for custom configs; the file and key prefix "NetCustomCfg" is written as a literal
     * inside those methods.
     */
    public static final String CUSTOM_SHARE_PREF_NAME = "NetCustomShar";
    public static final String CFG_NAME_CUSTOM = "NetCustomCfg";
    public static final String NETWORK_CFG_NAME = "NetworkCfg";
    public static final int VALUE_9 = 9;
    public static final boolean DEBUG = false;
    public final static int MODEL_1 = 1;
    public final static int MODEL_2 = 2; public final static int DEFAULT_FOCUS_NUM = 2;

    public final static int MODEL_4 = 4;
    public final static int MODEL_5 = 5;
    /**
     * MODEL_GAME and MODEL_CENTER are the gameModel values GameModeConfig and CenterModeConfig set
     * in loadJson, matching cases 6 and 7 in the parseNetworkList and CustomNetConfig dispatch.
     */
    public final static int MODEL_GAME = 6;
    public final static int MODEL_CENTER = 7;
    public final static int MODEL_8 = 8;
    public final static int MODEL_10 = 10;
    public static final String NET_CUSTOM_CFG = "NetCustomCfg", NET_CUSTOM_SHAR = "NetCustomShar";
    public static final String LX_GM_CFG = "lxGmCfg";
    public static final String GM_PIANO_CFG = "GmPianoCfg";
    public static final String GM_INFO_NAME_CFG = "GmInFoNameCfg";
    public static final String NETWORK_CFG = "NetworkCfg";
    /**
     * CenterModeConfig.parseExtra names every parsed device BRAND_NAME, a space and its device
     * number, replacing any devName stored in the JSON.
     */
    public static final String BRAND_NAME = "Glowpod";
    public static final int DEFAULT_COUNT = 2;
    public static final int MAX_COUNT = 50;
    public static final int GAME_MODEL_0 = 0;
    public static final int GAME_MODEL_1 = 1;
    public static final int GAME_MODEL_2 = 2;
    public static final int GAME_MODEL_3 = 3;
    public static final int GAME_MODEL_4 = 4;
    public static final int GAME_MODEL_6 = 6;
    public static final int GAME_MODEL_7 = 7;
    public static final int GAME_MODEL_8 = 8;
    public static final int GAME_MODEL_10 = 10;
    public static final String LUMMIC_TAG = "Lummic";
    public static final int MODE_SIX = 6;

    /**
     * Built during class initialization, and the preset constructors call findSaveOptionByValue,
     * findLightByLevel, findSaveOptionByCode and findPathOption, so this field must stay below
     * soundOptions, colorOptions, timeLimitOptions, volumeOptions and gameModeOptions; placed
     * above them, those lists would still be null when read. Each preset parses its JSON through
     * the constructor's parseExtra and then takes the given name.
     */
    public static final List<BaseConfig> gamePresets = new ArrayList<BaseConfig>() {
        {
            // ==========  Piano    ==========
            add (new SingleDeviceConfig("Piano c-e-g-C", "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":26,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":30,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":22,\"dev_color\":-16776961}]}"));
            // Differs from the first piano preset in initLightOn and in the dev_ring uids.
            // dev_ring values are soundOptions uids, and each dev_color here is negative, so
            // DeviceConfig.fromJson reads it as a color code rather than a level.
            add (new SingleDeviceConfig("Piano c-m-g-C with light", "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":23,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":26,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":28,\"dev_color\":-16776961}]}"));
            // SingleDeviceConfig keeps these four DeviceConfig entries in its devices list and
            // builds no player groups from them.
            add (new SingleDeviceConfig("Aninal Piano", "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}"));
            add (new SingleDeviceConfig("Animal Piano with lights", "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}"));
            // ==========FollowSound    ==========
            add (new SingleGameConfig("Follow the sound", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"corect_ring\":36,\"player_ring\":1,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":2,\"lightDelay_fixedTime\":1,\"lightDelay_randomTime_min\":1,\"lightDelay_randomTime_max\":2.5,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":1}"));
            // ==========FollowColor   ==========
            add (new RoundGameConfig("Follow the color", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"interNum\":3,\"focusNum\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"focusLight_ring\":0,\"focusColors\":[-16776961],\"interColors\":[-39424,-256,-16711936],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"gamerUid\":0}"));
            // ==========StepMode     ==========
            add (new StepModeConfig("Follow the path", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":5,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-39424,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}"));
            // The StepModeConfig presets carry no playerGpConfigs, so parseExtra builds one group
            // from stepConfigs sorted by id. The steps have no markCl, so they read as Color.RED,
            // which is the same int as the fallback group's color -65536, and all four steps are
            // added.
            add (new StepModeConfig("Follow the path competition", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-65536,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}"));
            // ==========PlayerMode   ==========
            add (new PlayerModeConfig("Catch the light", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            // The PlayerModeConfig presets also lack playerGpConfigs, so parseExtra groups the
            // playerConfigs entries by markColor instead.
            add (new PlayerModeConfig("catch the light PRO", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536,-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            // Neither player entry has markCl, so both read as Color.RED and the fallback grouping
            // puts the two players into one PlayerGroup2 rather than one group each, even though
            // their colors arrays differ.
            add (new PlayerModeConfig("Catch the light normal. 2 players", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("Catch the light. Time. 2 players", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("catch the light PRO. 2 players", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            add (new PlayerModeConfig("Catch the light. 2 players(couple)", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}"));
            // ==========CenterMode     ==========
            add (new CenterModeConfig("Back to base", "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"centerDevNo\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":0,\"dev_color\":-65536,\"devName\":\"Glowtap 1\"},{\"devNo\":2,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Glowtap 2\"},{\"devNo\":3,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Glowtap 3\"},{\"devNo\":4,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Glowtap 4\"}],\"PlyItInfo\":{\"id\":0,\"ring\":0,\"color\":-65536,\"devCount\":1}}"));
            // ==========MultiGame     ==========
            add (new MultiGameConfig("Quiz Game. 4 players", "{\"playerNums\":4,\"deductionValue\":0,\"answerTime\":20,\"playerConfigs\":[{\"id\":1,\"ring\":6,\"color\":-65536,\"devCount\":1},{\"id\":2,\"ring\":1,\"color\":-16711681,\"devCount\":1},{\"id\":3,\"ring\":3,\"color\":-16711936,\"devCount\":1},{\"id\":4,\"ring\":9,\"color\":-16776961,\"devCount\":1}]}"));
            // ==========Memory Game     ==========
            add (new RingGameConfig("Classic memory game", "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}"));
            // RingGameConfig presets without playerGpConfigs get one PlayerGroup whose single
            // PlayerGroup2 holds a PianoDevice made from each of the four deviceConfigs.
            add (new RingGameConfig("PRO memory game", "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}"));
            // Same block as the classic memory preset except that initLightOn is 0.
            add (new RingGameConfig("Memory Game Training", "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":0,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}"));
        }
    };

    /**
     * Starts empty and is not filled from gamePresets.
     */
    public static final List<BaseConfig> _multiConfigs = new ArrayList<>();

    /**
     * Returns 1 when an entry's id equals pId, 0 when none does, and -1 for a null list.
     * parseCustomList uses it to drop repeated ids, so the first occurrence of an id is the one
     * kept.
     */
    public static int  findPresence(List<CustomNetConfig> pList, long pId){
            if (pList == null) return -1;
            for (CustomNetConfig config : pList) {
                if(pId == CustomNetConfig.idOf(config)) return 1;
            }
            return 0;
    }

    /**
     * Same contract as findPresence but compares BaseConfig.id; parseNetworkList calls it before
     * adding each config, so a later entry whose id is already in the list is skipped.
     */
    public static int  findPresenceByCode(List<BaseConfig> pList, long pId){
            if (pList == null) return -1;
            for (BaseConfig config : pList) {
                if(pId == config.id) return 1;
            }
            return 0;
    }

        /**
         * Searches timeLimitOptions by uid. The first entry is taken unconditionally and any later
         * entry whose uid equals value replaces it, so value 30 yields uid 30, value 0 yields the
         * final uid 0 entry and value 25 falls back to uid 10. The result is a new SoundItem built
         * from the match, not the table entry.
         */
        public static com.sys.lummic.lxView.SoundItem findSaveOptionByCode(int value){
            com.sys.lummic.lxView.SoundItem rtn= null;
            for(com.sys.lummic.lxView.SoundItem option:timeLimitOptions){
                if(rtn != null && option.uid != value) continue;
                rtn = option;
            }

            return new com.sys.lummic.lxView.SoundItem(rtn);
        }

        /**
         * Clamps level into 0..8 before searching colorId, e.g. -3 becomes 0 and 12 becomes 8, so
         * a match always exists. The ColorOption copy constructor copies the fields and clones
         * value, so callers may change the result without touching colorOptions.
         */
        public static ColorOption findLightByLevel(int level){
            if(level < 0)       level = 0;
            else if(level > 8)  level = 8;
            ColorOption rtn   = colorOptions.get(0);
            for(ColorOption option:colorOptions){
                if(option.colorId == level) {
                    rtn = option;
                }
            }
            return new ColorOption(rtn);
        }

        /**
         * Matches on the ARGB int. With no match the result is a copy of entry 0, so an unknown
         * code such as 0 quietly becomes the first color.
         */
        public static ColorOption findLightByCode(int code){
            ColorOption rtn = colorOptions.get(0);
            for(ColorOption option:colorOptions){
                if(option.color == code) {
                    rtn = option;
                }
            }
            return new ColorOption(rtn);
        }

        /**
         * Same first-then-last-match pattern as findSaveOptionByCode over gameModeOptions: value 2
         * yields uid 2 and any unlisted value yields uid 0.
         */
        public static com.sys.lummic.lxView.SoundItem findPathOption(int value){
            com.sys.lummic.lxView.SoundItem rtn= null;
            for(com.sys.lummic.lxView.SoundItem option:gameModeOptions){
                if(rtn != null && option.uid != value) continue;
                rtn = option;
            }
            return new com.sys.lummic.lxView.SoundItem(rtn);
        }

        /**
         * Compares within 0.0001 rather than exactly because the table holds floats while the
         * argument is a double; an unlisted value such as 0.3 falls back to the uid 0 entry.
         */
        public static com.sys.lummic.lxView.SoundItem findVolumeOption(double value){
            com.sys.lummic.lxView.SoundItem rtn= null;
            for(com.sys.lummic.lxView.SoundItem option:volumeOptions){
                if(rtn != null && !(Math.abs(option.fvl - value) < 0.0001f)) continue;
                rtn = option;
            }
            return new com.sys.lummic.lxView.SoundItem(rtn);
        }

        /**
         * Returns entry 0 of GLYPHS itself, not a copy, so a caller that changes it changes the
         * table; the result is null only if GLYPHS were empty.
         */
        public static ColorOption firstLight(){
            ColorOption rtn = null;
            List<ColorOption> colors = GLYPHS;
            if(colors.size() > 0){
                rtn = colors.get(0);
            }
            return rtn;
        }

        /**
         * Returns the triple for a game-model number, or null when gameModeInfos has no entry for
         * it.
         */
        public static IndexTriple getSlot(int slotInfo) {
            return gameModeInfos.get(slotInfo);
        }

        public static List<BaseConfig> filterPresetsByType(int value){
            // Reads the online list the games tab fetches (EMPTY_NETWORK_CONFIGS). Any value other
            // than 0 or 1 returns that shared list itself, so a caller that modifies the result
            // modifies that list. Values 0 and 1 get a fresh list holding only configs of that game type.
            if(value != 0 && value != 1){
                return EMPTY_NETWORK_CONFIGS;
            }
            List<BaseConfig> rtn = new ArrayList<>();
            for (BaseConfig config: EMPTY_NETWORK_CONFIGS){
                if(value != config.getGameType()) continue;
                rtn.add(config);
            }
            return rtn;
        }

        // first color that is neither excluded nor already picked
        public static ColorOption pickAvailableLight(List<ColorOption> pichOptions, List<ColorOption> excludeColor){
            // Fallback for when every color is excluded or already picked: the first picked color,
            // or entry 0 when nothing was picked.
            ColorOption rtn = colorOptions.get(0);
            if(pichOptions !=null && pichOptions.size() > 0){
                rtn = pichOptions.get(0);
            }
            // Colors are compared by ARGB int, not colorId, and tried in table order; for example,
            // excluding ids 0 and 1 with id 2 already picked returns id 3.
            for(ColorOption option:colorOptions){
                boolean bUsing = false;
                if(excludeColor != null){
                    for(ColorOption usingColor:excludeColor){
                        if(option.color == usingColor.color){
                            bUsing = true;  break;
                        }
                    }
                }
                if(bUsing) continue;

                bUsing = false;
                if(pichOptions != null){
                    for(ColorOption pickColor:pichOptions){
                        if(option.color == pickColor.color){
                            bUsing = true;  break;
                        }
                    }
                }
                if(bUsing) continue;

                rtn = option;   break;
            }
            // Whichever branch chose it, the result is returned as a copy.
            return new ColorOption(rtn);
        }

        /**
         * Picks from colorOptions after removing the entry whose color equals the given one; the
         * table colors are distinct, so a non-null argument whose color is in the table is never
         * returned. The result is the table entry itself, not a copy.
         */
        public static ColorOption pickRandomOtherLight(ColorOption pichOptions) {
            ColorOption rtn = null;
            List<ColorOption> _options = new ArrayList<>(colorOptions);
            if(pichOptions != null){
                for (ColorOption option : _options) {
                    if (option.color != pichOptions.color) continue;

                    // Removing inside a for-each works only because the loop breaks right after;
                    // continuing to iterate would throw ConcurrentModificationException.
                    _options.remove(option); break;
                }
            }
            // Scales a random double in [0,1) to 0..10000 and takes it modulo the list size; e.g.
            // 0.12345 gives 1235, and 1235 % 8 is 3.
            int _index = Math.round((float) (Math.random() * 10000));
            _index = _index % (_options.size());
            rtn = _options.get(_index);
            return rtn;
        }

        /**
         * Matches on SoundItem.sid rather than uid and stops at the first match; an unknown sid
         * yields a new SoundItem built from entry 0.
         */
        public static com.sys.lummic.lxView.SoundItem findSaveOptionByIndex(int sid){
            com.sys.lummic.lxView.SoundItem rtn   = soundOptions.get(0);
            for(com.sys.lummic.lxView.SoundItem option:soundOptions){
                if(option.sid == sid) {
                    rtn = option;   break;
                }
            }
            return new com.sys.lummic.lxView.SoundItem(rtn);
        }

        /**
         * The uid lookup almost every config uses for its ring fields. The first match wins, and
         * an unknown uid gives a new SoundItem built from entry 0, the empty sound.
         */
        public static com.sys.lummic.lxView.SoundItem findSaveOptionByValue(int value){
            com.sys.lummic.lxView.SoundItem rtn   = soundOptions.get(0);
            for(com.sys.lummic.lxView.SoundItem option:soundOptions){
                if(option.uid == value) {
                    rtn = option;   break;
                }
            }
            return new com.sys.lummic.lxView.SoundItem(rtn);
        }

    /**
     * Returns the first id of the mode's triple, an R.mipmap id in gameModeInfos, or 0 when the
     * mode has no entry; getModelIndex reads it.
     */
    public static int ringOf(int slotInfo) {
        int rtn = 0;
        try {
            IndexTriple slot = gameModeInfos.get(slotInfo);
            if (slot != null) {
                rtn = slot.first;
            }
        } catch (Exception ex) { }
        return rtn;
    }

    /**
     * Returns the third id of the mode's triple, an R.string tip resource in gameModeInfos, or 0
     * when the mode has no entry.
     */
    public static int colorOf(int slotInfo) {
        int rtn = 0;
        try {
            IndexTriple slot = gameModeInfos.get(slotInfo);
            if (slot != null) {
                rtn = slot.third;
            }
        } catch (Exception ex) { }
        return rtn;
    }

    /**
     * Returns the second id of the mode's triple, an R.string title resource in gameModeInfos, or
     * 0 when the mode has no entry.
     */
    public static int devNoOf(int slotInfo) {
        int rtn = 0;
        try {
            IndexTriple slot = gameModeInfos.get(slotInfo);
            if (slot != null) {
                rtn = slot.second;
            }
        } catch (Exception ex) { }
        return rtn;
    }


    /**
     * 预置配置组
     */
    public static final String PRESET_SET_1 = "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":26,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":30,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":22,\"dev_color\":-16776961}]}";
    /**
     * These strings repeat the JSON passed to the piano presets in gamePresets, which uses its own
     * literals, so editing a constant here does not change a preset.
     */
    public static final String PRESET_SET_2 = "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":21,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":23,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":26,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":28,\"dev_color\":-16776961}]}";
    public static final String PRESET_SET_3 = "{\"initLightOn\":0,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}";
    public static final String PRESET_SET_4 = "{\"initLightOn\":1,\"deviceNum\":4,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":4,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":2,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":7,\"dev_color\":-16776961}]}";
    /**
     * 默认游戏配置 (JSON)
     */
    public static final String GAME_CONFIG_TIMED = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"corect_ring\":36,\"player_ring\":1,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":2,\"lightDelay_fixedTime\":1,\"lightDelay_randomTime_min\":1,\"lightDelay_randomTime_max\":2.5,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":1}";
    /**
     * Same text as the "Follow the color" preset; read by RoundGameConfig, its focusColors and
     * interColors are ARGB ints that findLightByCode resolves.
     */
    public static final String GAME_CONFIG_FOCUS = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"interNum\":3,\"focusNum\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"focusLight_ring\":0,\"focusColors\":[-16776961],\"interColors\":[-39424,-256,-16711936],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"gamerUid\":0}";
    /**
     * 顺序
     */
    public static final String GAME_CONFIG_STEP = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":5,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-39424,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}";
    /**
     * Differs from GAME_CONFIG_STEP in the first step color, in gameInterval 10 instead of 5, and
     * in lighting0ffMode 1 with lighting0ffTime 3.
     */
    public static final String GAME_CONFIG_STEP_LIGHT_OFF = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":0,\"lightOff_ring\":0,\"stepNums\":4,\"stepConfigs\":[{\"devNo\":1,\"id\":1,\"ring\":0,\"color\":-65536,\"devCount\":1},{\"devNo\":2,\"id\":2,\"ring\":0,\"color\":-256,\"devCount\":1},{\"devNo\":3,\"id\":3,\"ring\":0,\"color\":-16711936,\"devCount\":1},{\"devNo\":4,\"id\":4,\"ring\":0,\"color\":-16776961,\"devCount\":1}],\"gmPlayIt\":{\"devNo\":-1,\"dev_ring\":0,\"dev_color\":-65536},\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0}";
    public static final String GAME_CONFIG_PLAYER_ONE = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYER_TWO_COLORS = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":1,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536,-16776961],\"devCount\":1,\"devName\":\"游客 0\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO_SLOW = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":1,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO_TIMED = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":10,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    public static final String GAME_CONFIG_PLAYERS_TWO_SLOW_ALT = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":0,\"playerNums\":2,\"playerConfigs\":[{\"id\":1,\"ring\":0,\"colors\":[-65536],\"devCount\":1,\"devName\":\"游客 0\"},{\"id\":0,\"ring\":0,\"colors\":[-16776961],\"devCount\":1,\"devName\":\"游客 1\"}],\"lighting0ffMode\":0,\"lighting0ffTime\":3,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"competitiveMode\":0}";
    /**
     * The devName values here differ from the "Back to base" preset, but
     * CenterModeConfig.parseExtra replaces every devName with BRAND_NAME and the device number, so
     * the stored names are not kept.
     */
    public static final String GAME_CONFIG_CENTER = "{\"deviceNum\":4,\"gameRounds\":1,\"gameInterval\":30,\"centerDevNo\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"lighting0ffMode\":0,\"lighting0ffTime\":0,\"lightDelayMode\":0,\"lightDelay_fixedTime\":0,\"lightDelay_randomTime_min\":0,\"lightDelay_randomTime_max\":0,\"gameOverModel\":0,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":0,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":0,\"dev_color\":-65536,\"devName\":\"Lummic 1\"},{\"devNo\":2,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Lummic 2\"},{\"devNo\":3,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Lummic 3\"},{\"devNo\":4,\"dev_ring\":0,\"dev_color\":-16776961,\"devName\":\"Lummic 4\"}],\"PlyItInfo\":{\"id\":0,\"ring\":0,\"color\":-65536,\"devCount\":1}}";
    /**
     * Player entries here carry "color" as a plain int; MultiGameConfig reads them as KIND_NONE
     * devices and recolors levels 0 and 3.
     */
    public static final String PLAYER_CONFIG_ANSWER = "{\"playerNums\":4,\"deductionValue\":0,\"answerTime\":20,\"playerConfigs\":[{\"id\":1,\"ring\":6,\"color\":-65536,\"devCount\":1},{\"id\":2,\"ring\":1,\"color\":-16711681,\"devCount\":1},{\"id\":3,\"ring\":3,\"color\":-16711936,\"devCount\":1},{\"id\":4,\"ring\":9,\"color\":-16776961,\"devCount\":1}]}";
    public static final String GAME_CONFIG_LEVELS = "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}";
    /**
     * Same text as GAME_CONFIG_LEVELS.
     */
    public static final String GAME_CONFIG_LEVELS_COPY = "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":1,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}";
    /**
     * Differs from GAME_CONFIG_LEVELS only in initLightOn 0.
     */
    public static final String GAME_CONFIG_LEVELS_OFF = "{\"deviceNum\":4,\"gameInterval\":3,\"gameLevels\":2,\"initLightOn\":0,\"stayLevel\":0,\"staySeq\":0,\"autoRestart\":1,\"gameSuccessRing\":36,\"gameFailRing\":39,\"lightDelay_fixedTime\":1,\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":10,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":11,\"dev_color\":-256},{\"devNo\":3,\"dev_ring\":12,\"dev_color\":-16711936},{\"devNo\":4,\"dev_ring\":13,\"dev_color\":-16776961}]}";

    /**
     * 点阵字形表: 名称与 8 字节点阵
     */
    public static final List<ColorOption> GLYPHS =
            new ArrayList<ColorOption>(){
                {
                    // The (key, value) constructor leaves colorId at CODE_ZERO and color at
                    // Color.RED and clones the array, so these entries differ only in key and
                    // bytes. firstLight returns index 0 of this list, so inserting an entry above
                    // it changes that result.
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                            (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
                            (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                            0x0, 0x0, (byte) 0xff, (byte) 0xff,
                            (byte) 0xff, (byte) 0xff, 0x0, 0x0,
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("", new byte[] {
                    }));
                    add(new ColorOption("+", new byte[]{
                    }));
                    add(new ColorOption("-", new byte[]{
                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("=", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    // Keys "0" to "9" sit at indexes 20 to 29, so digit d is entry 20 + d; adding
                    // or removing an entry above shifts them all.
                    add(new ColorOption("0", new byte[]{

                    }));
                    add(new ColorOption("1", new byte[]{
                    }));
                    add(new ColorOption("2", new byte[]{
                    }));
                    add(new ColorOption("3", new byte[]{
                    }));
                    add(new ColorOption("4", new byte[]{

                    }));
                    add(new ColorOption("5", new byte[]{

                    }));
                    add(new ColorOption("6", new byte[]{
                    }));
                    add(new ColorOption("7", new byte[]{

                    }));
                    add(new ColorOption("8", new byte[]{
                    }));
                    add(new ColorOption("9", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{
                            0x60, 0x60, 0x60, 0x60,
                            0x60, 0x60, 0x7e, 0x7e
                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{
                            0x7e, 0x7e, 0x18, 0x18,
                            0x18, 0x18, 0x18, 0x18
                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                    add(new ColorOption("", new byte[]{

                    }));
                }
            };

    /**
     * Shared mutable list that loadCustomConfig clears and refills for one netId at a time;
     * saveCustomConfig holds this list's monitor while reading it, but loadCustomConfig changes it
     * without that lock.
     */
    public static final List<CustomNetConfig> EMPTY_CUSTOM_CONFIGS = new ArrayList<>();
    /**
     * Filled by loadNetworkConfig through parseNetworkList, read by filterPresetsByType and
     * written by saveNetworkConfig, which holds the list's monitor only while serializing it.
     */
    public static final List<BaseConfig> EMPTY_NETWORK_CONFIGS = new ArrayList<>();

    // --------------------------------------------------------------------------------------------- 网络的自定义配置
    public static int loadCustomConfig(Context context, long netId) {
        // Returns -1 for a null context, -2 when reading the file throws, else 0. The list is
        // refilled from NetCustomCfg<netId>.cfg in the folder FileUtil.getRecFolder gives for
        // CUSTOM_SHARE_PREF_NAME, e.g. netId 42 reads NetCustomCfg42.cfg.
        if (context == null)
            return -1;

        // Cleared first, so a net with no saved file keeps none of another net's configs.
        EMPTY_CUSTOM_CONFIGS.clear();
        // Migration runs before the read so a value still held in SharedPreferences is first
        // written to the file and then read back from it; its return code is ignored.
        migrateCustomConfig(context, netId);

        String sharPath = FileUtil.getRecFolder(context, CUSTOM_SHARE_PREF_NAME);
        FileUtil.createDirectory(sharPath);
        String fileName = String.format(Locale.ENGLISH, "%s%d.cfg", "NetCustomCfg", netId);
        String filePath = sharPath + File.separator + fileName;
        try {
            // parseCustomList catches its own parse errors, so a malformed file leaves the list
            // empty and this method still returns 0. Empty text makes parseCustomList return -1
            // without touching the list, so anything the migration fallback parsed stays.
            String strJson = FileUtil.readTextFromPath(filePath);
            parseCustomList(EMPTY_CUSTOM_CONFIGS, strJson);
            // message is built but not logged
            new StringBuilder().append("网络自定义配置 加载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            // Reached when FileUtil throws or strJson.length() is called on a null text.
            return -2;
        }
        return 0;
    }

    /**
     * Moves the JSON array stored under key NetCustomCfg<netId> in SharedPreferences into the .cfg
     * file. Returns 0 when nothing is stored or the move ran, -1 for a null context and -2 when
     * the stored text is not a JSON array or writing throws.
     */
    public static int migrateCustomConfig(Context context, long netId) {
        if (context == null) return -1;

        String sharePath = FileUtil.getRecFolder(context, CUSTOM_SHARE_PREF_NAME);
        FileUtil.createDirectory(sharePath);
        String fileName = String.format(Locale.ENGLISH, "%s%d.cfg", "NetCustomCfg", netId);
        String filePath = sharePath + File.separator + fileName;
        SharedPreferences shareGame = context.getSharedPreferences(CUSTOM_SHARE_PREF_NAME, Context.MODE_PRIVATE);
        try {
            String guid = String.format(Locale.ENGLISH, "%s%d", "NetCustomCfg", netId);
            // The "[]" default makes an absent key look like an empty array, and re-serializing
            // through JSONArray normalizes the text so the check below catches both cases.
            JSONArray jsonArray = new JSONArray(shareGame.getString(guid, "[]"));
            String strJson = jsonArray.toString();
            if ("[]".equals(strJson)) {
                return 0;
            }

            // The preference is removed only after the file write succeeds, so a failed write
            // leaves it stored to be tried again on the next load.
            if (FileUtil.writeTextFile(filePath, strJson)) {
                SharedPreferences.Editor editor = shareGame.edit();
                // putString with a null value removes the key; commit writes synchronously, so the
                // removal is done before this method returns.
                editor.putString(guid, null);
                editor.commit();
            } else {
                // When the file cannot be written, the configs are parsed straight into
                // EMPTY_CUSTOM_CONFIGS so this session still has them.
                parseCustomList(EMPTY_CUSTOM_CONFIGS, strJson);
            }
            // message is built but not logged
            new StringBuilder().append("网络自定义配置 转载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    // --------------------------------------------------------------------------------------------- 网络配置
    public static int loadNetworkConfig(Context context) {
        // Same flow as loadCustomConfig for the single NetworkCfg.cfg file, but the list is not
        // cleared first: empty file text makes parseNetworkList return -1 before clearing, so
        // EMPTY_NETWORK_CONFIGS keeps its earlier contents.
        if (context == null)
            return -1;

        // Moves a leftover SharedPreferences value into the file before it is read; the return
        // code is ignored.
        migrateNetworkConfig(context);

        String sharPath = FileUtil.getRecFolder(context, "NetworkShar");
        FileUtil.createDirectory(sharPath);
        String fileName = String.format(Locale.ENGLISH, "%s.cfg", "NetworkCfg");
        String filePath = sharPath + File.separator + fileName;
        try {
            String strJson = FileUtil.readTextFromPath(filePath);
            // parseNetworkList catches its own errors, so a malformed file empties the list while
            // this method still returns 0.
            parseNetworkList(EMPTY_NETWORK_CONFIGS, strJson);
            // message is built but not logged
            new StringBuilder().append("网络配置 加载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }

        return 0;
    }

    /**
     * Same migration as migrateCustomConfig for key NetworkCfg in the NetworkShar preferences,
     * with the same return codes.
     */
    public static int migrateNetworkConfig(Context context) {
        if (context == null)
            return -1;

        String sharePath = FileUtil.getRecFolder(context, "NetworkShar");
        FileUtil.createDirectory(sharePath);
        String fileName = String.format(Locale.ENGLISH, "%s.cfg", "NetworkCfg");
        String filePath = sharePath + File.separator + fileName;
        SharedPreferences shareGame = context.getSharedPreferences("NetworkShar", Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(shareGame.getString("NetworkCfg", "[]"));
            String strJson = jsonArray.toString();
            if ("[]".equals(strJson))
                return 0;

            // As in the custom migration, the key is removed only after the file write succeeds;
            // otherwise the array is parsed into the shared list directly.
            if (FileUtil.writeTextFile(filePath, strJson)) {
                SharedPreferences.Editor editor = shareGame.edit();
                editor.putString("NetworkCfg", null);
                editor.commit();
            } else {
                parseNetworkList(EMPTY_NETWORK_CONFIGS, strJson);
            }
            // message is built but not logged
            new StringBuilder().append("网络配置 转载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    /**
     * Replaces the list's contents with configs parsed from a JSON array string. Returns -1 for a
     * null list or empty text (the list is untouched), -2 when the text is not an array or an
     * element is not an object (entries added so far stay), else 0.
     */
    public static int parseCustomList(List<CustomNetConfig> customCfgs, String strJson) {
        if (customCfgs == null || TextUtils.isEmpty(strJson))
            return -1;

        try {
            customCfgs.clear();

            JSONArray jsonArray = new JSONArray(strJson);
            for (int jdx = 0; jdx < jsonArray.length(); ++jdx) {
                JSONObject jsonObject = jsonArray.getJSONObject(jdx);
                CustomNetConfig cfg = new CustomNetConfig();
                // An entry is kept only if CustomNetConfig.parseJson returns 0 and no earlier
                // entry has the same id, so of two entries with id 7 only the first survives.
                if (cfg.parseJson(jsonObject) == 0 && findPresence(customCfgs, CustomNetConfig.idOf(cfg)) == 0) {
                    customCfgs.add(cfg);
                }
            }
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    /**
     * Replaces the list with configs parsed from a JSON array string, each built as the subclass
     * its gameModel names. Returns -1 for a null list or empty text, -2 on a parse error with the
     * stack trace printed and the partial list kept, else 0.
     */
    public static int parseNetworkList(List<BaseConfig> networkCfgs, String strJson) {
        if (networkCfgs == null || TextUtils.isEmpty(strJson))
            return -1;

        try {
            networkCfgs.clear();

            JSONArray array = new JSONArray(strJson);
            for (int jdx = 0; jdx < array.length(); jdx++) {
                JSONObject object = array.getJSONObject(jdx);
                // This first pass reads only the base fields to learn gameModel and id; the same
                // object is parsed again below into the chosen subclass.
                BaseConfig baseCfg = new BaseConfig();
                if (baseCfg.parseJson(object) == 0) {
                    // An id already in the list skips the entry, so the first of two entries
                    // sharing an id wins.
                    if (findPresenceByCode(networkCfgs, baseCfg.getId()) == 0) {
                        // Stays a plain BaseConfig for gameModel 0 or any value above 10;
                        // BaseConfig.parseJson succeeds on the base fields alone, so such entries
                        // are still added.
                        BaseConfig cfg = new BaseConfig();
                        switch (baseCfg.getGameModel()) {
                            case 1:
                                cfg = new SingleGameConfig();
                                break;
                            case 2:
                                cfg = new MultiGameConfig();
                                break;
                            case 3:
                                cfg = new RoundGameConfig();
                                break;
                            case 4:
                                cfg = new StepModeConfig();
                                break;
                            case 5:
                                cfg = new PlayerModeConfig();
                                break;
                            case 6:
                                cfg = new GameModeConfig();
                                break;
                            case 7:
                                cfg = new CenterModeConfig();
                                break;
                            case 8:
                                cfg = new RingGameConfig();
                                break;
                            case 9:
                                cfg = new SingleDeviceConfig();
                                break;
                            case 10:
                                cfg = new PlayerGameConfig();
                                break;
                        }
                        // A subclass parseJson runs the base parse and then parseExtra on the
                        // "gameConfigs" object; when that object is absent, parseExtra gets null,
                        // returns -1 and the entry is dropped. The subclass constructor has
                        // already parsed its built-in default block, and this parse overwrites
                        // those values.
                        if (cfg.parseJson(object) == 0) {
                            networkCfgs.add(cfg);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -2;
        }
        return 0;
    }

    // --------------------------------------------------------------------------------------------- 网络的自定义配置
    public static int saveCustomConfig(Context context, long netId) {
        // Returns -1 for a null context, 1 when NetCustomCfg<netId>.cfg was written, -2 when the
        // write failed and -3 when building the JSON threw. The whole EMPTY_CUSTOM_CONFIGS list is
        // written, whichever net it was loaded for.
        if (context == null)
            return -1;
        try {
            String sharPath = FileUtil.getRecFolder(context, CUSTOM_SHARE_PREF_NAME);
            FileUtil.createDirectory(sharPath);
            String fileName = String.format(Locale.ENGLISH, "%s%d.cfg", "NetCustomCfg", netId);
            String filePath = sharPath + File.separator + fileName;

            JSONArray arrJson = new JSONArray();
            // Only code that also synchronizes on this list is kept out while it is serialized;
            // loadCustomConfig clears and fills it without taking this lock.
            synchronized (EMPTY_CUSTOM_CONFIGS) {
                for (CustomNetConfig cfg : EMPTY_CUSTOM_CONFIGS)
                    arrJson.put(cfg.toJson());
            }
            // The file is overwritten in full with the array, so an empty list writes "[]".
            boolean result = FileUtil.writeTextFile(filePath, arrJson.toString());
            // message is built but not logged
            String.format(Locale.ENGLISH, "网络自定义配置 保存:%d data[%d]", result ? 1 : -1, arrJson.length());
            return result ? 1 : -2;
        } catch (Exception ex) {
        }
        return -3;
    }

    // --------------------------------------------------------------------------------------------- 网络配置
    public static int saveNetworkConfig(Context context) {
        // Same return codes as saveCustomConfig, for NetworkCfg.cfg and the EMPTY_NETWORK_CONFIGS
        // list; each entry is written through its subclass's toJson, whose gameModel lets
        // parseNetworkList rebuild the same subclass.
        if (context == null)
            return -1;

        String sharePath = FileUtil.getRecFolder(context, "NetworkShar");
        FileUtil.createDirectory(sharePath);
        String fileName = String.format(Locale.ENGLISH, "%s.cfg", "NetworkCfg");
        String filePath = sharePath + File.separator + fileName;
        try {
            JSONArray arrJson = new JSONArray();
            synchronized (EMPTY_NETWORK_CONFIGS) {
                for (BaseConfig netCfg : EMPTY_NETWORK_CONFIGS)
                    arrJson.put(netCfg.toJson());
            }
            boolean result = FileUtil.writeTextFile(filePath, arrJson.toString());
            // message is built but not logged
            String.format(Locale.ENGLISH, "网络配置 保存:%d data[%d]", result ? 1 : -1, arrJson.length());
            return result ? 1 : -2;
        } catch (Exception ex) {
        }
        return -3;
    }

    /**
     * A color entry: colorId indexes colorOptions, color is an ARGB int, and the optional key and
     * byte array carry GLYPHS data. The constructors and copyFrom clone the array, so options made
     * through them do not share it.
     */
    public static class ColorOption {
        /**
         * JSON keys read by parseJson and written by toJson; "key" and "vle" are written only when
         * value holds bytes.
         */
        public final static String UID_KEY = "uid";
        public final static String COLOR_KEY = "clr";
        public final static String KEY_KEY = "key";
        public final static String VALUE_KEY = "vle";

        /**
         * Defaults kept by the (key, value) constructor: colorId CODE_ZERO and Color.RED.
         */
        public int colorId = CODE_ZERO;
        public int color = Color.RED;
        public String key = null;
        public byte[] value = null;

        public ColorOption(int id, int clr) {
            setColor(id, clr);
        }

        public ColorOption(int id, int clr, String key, byte[] value) {
            setColor(id, clr);
            setKeyAndValue(key, value);
        }

        public ColorOption(String key, byte[] value) {
            setKeyAndValue(key, value);
        }

        /**
         * Copies param; a null param leaves the defaults colorId 0 and Color.RED.
         */
        public ColorOption(ColorOption param) {
            copyFrom(param);
        }

        /**
         * Replaces all four fields from param, while null leaves this option unchanged. Config
         * classes call it on their final ColorOption fields to change them in place.
         */
        public void copyFrom(ColorOption param) {
            if (param == null) {
                return;
            }

            colorId = param.colorId;
            color = param.color;
            key = param.key;
            value = (null == param.value) ? null : param.value.clone();
        }

        public void setKeyAndValue(String key, byte[] value) {
            this.key = key;
            this.value = (null == value) ? null : value.clone();
        }

        public void setColor(int id, int clr) {
            this.colorId = id;
            this.color = clr;
        }

        /**
         * The longer form with key and a byte dump from AppUtils.formatBytesDump is used only when
         * value is non-null; colors print in hex, e.g. 0xff00ff00 as ff00ff00.
         */
        @Override
        public String toString() {
            String render = "gmColor{cid=" + colorId + ", color=" + Integer.toHexString(color) + "}";
            if (value != null) {
                render = "gmColor{cid=" + colorId + ", color=" + Integer.toHexString(color) + ", key=" + key + ", vle=" + AppUtils.formatBytesDump(null, true, value, value.length) + "}";
            }
            return render;
        }

        /**
         * Returns -1 for null, -2 when a present key has the wrong type (stack trace printed,
         * fields set so far kept), else 0. Absent uid and clr become 0, not the Color.RED default,
         * so a gmclr object without clr yields color 0.
         */
        public int parseJson(JSONObject jn) {
            if (null == jn) {
                return -1;
            }

            try {
                colorId = AppUtils.hasJsonValue(jn, UID_KEY) ? jn.getInt(UID_KEY) : CODE_ZERO;
                color = AppUtils.hasJsonValue(jn, COLOR_KEY) ? jn.getInt(COLOR_KEY) : CODE_ZERO;
                key = AppUtils.hasJsonValue(jn, KEY_KEY) ? jn.getString(KEY_KEY) : null;
                // value is reset before reading so an object without "vle" keeps no bytes from an
                // earlier parse.
                value = null;

                JSONArray valueItems = AppUtils.hasJsonValue(jn, VALUE_KEY) ? jn.getJSONArray(VALUE_KEY) : null;
                if (null != valueItems) {
                    value = new byte[valueItems.length()];
                    for (int vdx = 0; vdx < valueItems.length(); ++vdx) {
                        // Each number is masked to its low 8 bits before the cast, so 255 and -1
                        // both store byte 0xff and 256 stores 0.
                        byte itv = (byte) (valueItems.getInt(vdx) & 0xFF);
                        value[vdx] = itv;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }

            return 0;
        }

        /**
         * Writes uid and clr always, and key and vle only when value has bytes, so a key with no
         * bytes is lost and parseJson reads it back as null. Bytes go out as signed numbers, e.g.
         * 0xff as -1, which parseJson masks back to 0xff.
         */
        public JSONObject toJson() {
            JSONObject jn = new JSONObject();
            try {
                jn.put(UID_KEY, colorId);
                jn.put(COLOR_KEY, color);

                if (null != value && value.length > 0) {
                    JSONArray vles = new JSONArray();
                    for (int vdx = 0; vdx < value.length; ++vdx)
                        vles.put(value[vdx]);
                    jn.put(KEY_KEY, key);
                    jn.put(VALUE_KEY, vles);
                }
            } catch (Exception ex) {
                // JSONException
            }
            return jn;
        }
    }

    /**
     * Wraps one custom config stored for a network: its id, two time strings, and the game config
     * kept both as the raw JSON text and as the parsed BaseConfig subclass.
     */
    public static class CustomNetConfig {
        public final static String ID_KEY = "id";
        public final static String CREATE_TIME_KEY = "createTime";
        public final static String UPDATE_TIME_KEY = "updateTime";
        public final static String CONFIG_KEY = "config";

        /**
         * -1 until parseJson runs; parseJson sets 0 when the key is absent.
         */
        public long id = -1;
        public String createTime = null;
        public String updateTime = null;
        public String configJson = null;
        public BaseConfig config = null;

        public long getId() {
            return id;
        }

        /**
         * Static form of getId used by findPresence.
         */
        public static long idOf(CustomNetConfig param) {
            return param.getId();
        }

        public BaseConfig getConfig() {
            return config;
        }

        /**
         * Returns -1 for null, -2 when "config" is absent, is not object text, fails the base
         * parse or names a gameModel outside 1 to 10, -3 when a top-level key has the wrong type,
         * else 0. On -2 the id, time fields and configJson keep the values just read.
         */
        public int parseJson(JSONObject jn) {
            if (null == jn) {
                return -1;
            }

            try {
                // getLong also accepts the numeric string that toJson writes, so ids survive the
                // round trip even though they are stored as text.
                id = AppUtils.hasJsonValue(jn, ID_KEY) ? jn.getLong(ID_KEY) : 0;
                createTime = AppUtils.hasJsonValue(jn, CREATE_TIME_KEY) ? jn.getString(CREATE_TIME_KEY) : null;
                updateTime = AppUtils.hasJsonValue(jn, UPDATE_TIME_KEY) ? jn.getString(UPDATE_TIME_KEY) : null;
                configJson = AppUtils.hasJsonValue(jn, CONFIG_KEY) ? jn.getString(CONFIG_KEY) : null;
                // The config arrives as a JSON string, not a nested object, so it is parsed
                // separately here.
                if (null != configJson) {
                    try {
                        config = null;

                        // The base parse only supplies gameModel to choose the subclass; the
                        // chosen subclass then parses the same object in full.
                        BaseConfig baseCfg = new BaseConfig();
                        JSONObject cfgJn = new JSONObject(configJson);
                        if (baseCfg.parseJson(cfgJn) == 0) {
                            switch (baseCfg.gameModel) {
                                case 1:
                                    config = new SingleGameConfig();
                                    break;
                                case 2:
                                    config = new MultiGameConfig();
                                    break;
                                case 3:
                                    config = new RoundGameConfig();
                                    break;
                                case 4:
                                    config = new StepModeConfig();
                                    break;
                                case 5:
                                    config = new PlayerModeConfig();
                                    break;
                                case 6:
                                    config = new GameModeConfig();
                                    break;
                                case 7:
                                    config = new CenterModeConfig();
                                    break;
                                case 8:
                                    config = new RingGameConfig();
                                    break;
                                case 9:
                                    config = new SingleDeviceConfig();
                                    break;
                                case 10:
                                    config = new PlayerGameConfig();
                                    break;
                            }

                            // Whatever the subclass parse returns, the config is kept, so one
                            // without a gameConfigs block keeps its constructor defaults for the
                            // game fields; setNetId tags it with this wrapper's id.
                            if (null != config) {
                                config.parseJson(cfgJn);
                                config.setNetId(id);
                            } else {
                                return -2;
                            }
                        } else {
                            return -2;
                        }
                    } catch (Exception ex) {
                        // message is built but not logged
                        new StringBuilder().append("网络自定义配置解析失败: ").append(jn);
                        return -2;
                    }
                } else {
                    return -2;
                }
            } catch (Exception e) {
                return -3;
            }
            return 0;
        }

        /**
         * id is written as a string and config as the serialized text of config.toJson(), matching
         * what parseJson reads. configJson itself is not written, and a null config or time string
         * leaves its key out, since put with a null value removes the key.
         */
        public JSONObject toJson() {
            JSONObject jn = new JSONObject();
            try {
                jn.put(ID_KEY, id + "");
                jn.put(CREATE_TIME_KEY, createTime);
                jn.put(UPDATE_TIME_KEY, updateTime);
                jn.put(CONFIG_KEY, (null != config) ? config.toJson().toString() : null);
            } catch (Exception ex) {
                // JSONException
            }
            return jn;
        }
    }

    /**
     * Common fields for every game config and the JSON they share; subclasses add a "gameConfigs"
     * block in toJson and read it back in parseExtra. Sorting with compareTo puts the latest
     * createTime first.
     */
    public static class BaseConfig implements Comparable<BaseConfig> {
        public final static String NET_ID_KEY = "netId";
        public final static String DEL_NET_KEY = "delNet";
        public final static String ID_KEY = "id";
        public final static String GAME_NAME_KEY = "gameName";
        public final static String GAME_MODEL_KEY = "gameModel";
        public final static String GAME_TYPE_KEY = "gameType";
        public final static String STATUS_KEY = "status";
        public final static String CUSTOMER_ID_KEY = "customerId";
        public final static String ONLINE_TIME_KEY = "onlineTime";
        public final static String CREATE_TIME_KEY = "createTime";
        public final static String CUSTOMER_NAME_KEY = "customerName";
        public final static String GAME_CONFIGS_KEY = "gameConfigs";
        public static final String LANGUAGES_KEY = "languages";

        /**
         * Pattern for createTime and onlineTime; strings in this fixed-width form compare in time
         * order, which compareTo depends on.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        /**
         * Starts as the construction time in milliseconds; findPresenceByCode and parseNetworkList
         * treat equal ids as the same config.
         */
        public long id = 0;
        public int gameModel = 0;
        public int gameType = 0;
        public int status = 0;

        /**
         * parseJson replaces this, with null when "customerId" is absent.
         */
        public String customerId = "YOUR_DEFAULT_CUSTOMER_ID";
        public String onlineTime = null;
        public String createTime = null;
        public String customerName = null;

        public String gameName = null;
        /**
         * The raw "gameConfigs" object from the last parseJson; subclasses pass it to parseExtra
         * and getExtraJson prints it.
         */
        public JSONObject gameConfigs = null;
        /**
         * Final, so parseJson clears and refills it in place; toJson writes it as a nested object
         * under "languages".
         */
        public final Map<String, String> languageNames = new HashMap<>();    // 名称（多语言支持）

        /**
         * -1 means no network. parseJson sets 0, not -1, when "netId" is absent, so
         * matchesNetId(0) is true after such a parse.
         */
        public long netId = -1;
        public boolean delNet = false;
        /**
         * enabled and changed are neither written by toJson nor read by parseJson, so they are
         * false again after every reload.
         */
        public boolean enabled = false;
        public boolean changed = false;

        /**
         * Both time strings are formatted from the same instant, so onlineTime equals createTime
         * until parseJson replaces them.
         */
        public BaseConfig() {
            long now = System.currentTimeMillis();
            id = now;
            gameType = 0;
            status = 0;
            onlineTime = AppUtils.formatTime(DATE_FORMAT, now);
            createTime = AppUtils.formatTime(DATE_FORMAT, now);
        }

        public long getId() {
            return id;
        }

        /**
         * Treats id as a millisecond timestamp: createTime is formatted from it with DATE_FORMAT
         * and onlineTime is set to the same text.
         */
        public void setIdAndTime(long id) {
            this.id = id;
            this.createTime = AppUtils.formatTime(DATE_FORMAT, this.id);
            this.onlineTime = createTime;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNetId(long netId) {
            this.netId = netId;
        }

        /**
         * False whenever this config has no network (-1), even when the argument is -1 as well.
         */
        public boolean matchesNetId(long netId) {
            return this.netId != -1 && this.netId == netId;
        }

        /**
         * Same rule against another config's netId; a null argument gives false.
         */
        public boolean sameNetAs(BaseConfig net) {
            return net != null && this.netId != -1 && this.netId == net.getNetId();
        }

        public long getNetId() {
            return netId;
        }

        public int getGameModel() {
            return gameModel;
        }

        public String getGameName() {
            return gameName;
        }

        public int getGameType() {
            return gameType;
        }

        /**
         * Default row count of 2; each subclass returns its own count, usually deviceNum or a
         * player or pod total.
         */
        public int getRowType() {
            return 2;
        }

        /**
         * 1 unless a subclass counts its players.
         */
        public int getNetworkType() {
            return 1;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Default period of 30; subclasses return seconds, -1 or 0 by their own end rules.
         */
        public int getDefaultPeriod() {
            return 30;
        }

        /**
         * Writes the base fields only; each subclass calls this first and then adds "gameConfigs".
         * Null strings such as an absent customerName are left out, since put with a null value
         * removes the key.
         */
        public JSONObject toJson() {
            JSONObject jsGameName = new JSONObject();
            try {
                for (Map.Entry<String, String> lanItem : languageNames.entrySet())
                    jsGameName.put(lanItem.getKey(), lanItem.getValue());
            } catch (Exception ex) {
                // JSONException
            }
            JSONObject jn = new JSONObject();
            try {
                jn.put(DEL_NET_KEY, delNet ? 1 : 0);
                jn.put(NET_ID_KEY, netId);
                jn.put(ID_KEY, id);
                jn.put(GAME_MODEL_KEY, gameModel);
                jn.put(GAME_TYPE_KEY, gameType);
                jn.put(STATUS_KEY, status);
                jn.put(CUSTOMER_ID_KEY, customerId);
                jn.put(ONLINE_TIME_KEY, onlineTime);
                jn.put(CREATE_TIME_KEY, createTime);
                jn.put(CUSTOMER_NAME_KEY, customerName);
                jn.put(GAME_NAME_KEY, gameName);
                jn.put(LANGUAGES_KEY, jsGameName);
            } catch (Exception ex) {
                // JSONException
            }
            return jn;
        }

        /**
         * "{}" when no gameConfigs object was parsed.
         */
        public String getExtraJson() {
            return null != gameConfigs ? gameConfigs.toString() : "{}";
        }

        /**
         * Looks up the name for the language code the app_language string resource resolves to.
         */
        public String getDisplayName(@NonNull Context context) {
            String language = context.getString(com.sys.lummic.R.string.app_language);
            return getNameForLanguage(language);
        }

        /**
         * Falls back to gameName when the language is empty or has no entry; every lookup is
         * logged with CONFIG_FILE_NAME as the tag.
         */
        public String getNameForLanguage(String strLan) {
            String gameName = TextUtils.isEmpty(strLan) ? null : languageNames.get(strLan);
            Logger.info(CONFIG_FILE_NAME, "onInitHistoryRecord getLageName: %s  %s  [%s]", strLan, gameName, languageNames.toString());
            return gameName != null ? gameName : getGameName();
        }

        /**
         * The mipmap resource id from gameModeInfos for this gameModel, or 0 for a model without
         * an entry.
         */
        public int getModelIndex() {
            return ringOf(gameModel);
        }

        /**
         * A plain BaseConfig has no game block; -1 tells callers nothing was read.
         */
        public int parseExtra(JSONObject gameCfgJson) {
            return -1;
        }

        public int parseWithNetId(JSONObject gameJson, long netId) {
            this.netId = netId;
            return parseJson(gameJson);
        }

        /**
         * Returns -1 for null, -2 when a base key has the wrong type, else 0. Every base field is
         * assigned, so an absent key resets it to 0, false or null rather than keeping the earlier
         * value.
         */
        public int parseJson(JSONObject jn) {
            if (null == jn) {
                return -1;
            }

            try {
                delNet = AppUtils.hasJsonValue(jn, DEL_NET_KEY) && jn.getInt(DEL_NET_KEY) != 0;
                netId = AppUtils.hasJsonValue(jn, NET_ID_KEY) ? jn.getLong(NET_ID_KEY) : 0;
                id = AppUtils.hasJsonValue(jn, ID_KEY) ? jn.getLong(ID_KEY) : 0;
                gameModel = AppUtils.hasJsonValue(jn, GAME_MODEL_KEY) ? jn.getInt(GAME_MODEL_KEY) : 0;
                gameType = AppUtils.hasJsonValue(jn, GAME_TYPE_KEY) ? jn.getInt(GAME_TYPE_KEY) : 0;
                status = AppUtils.hasJsonValue(jn, STATUS_KEY) ? jn.getInt(STATUS_KEY) : 0;
                customerId = AppUtils.hasJsonValue(jn, CUSTOMER_ID_KEY) ? jn.getString(CUSTOMER_ID_KEY) : null;
                onlineTime = AppUtils.hasJsonValue(jn, ONLINE_TIME_KEY) ? jn.getString(ONLINE_TIME_KEY) : null;
                createTime = AppUtils.hasJsonValue(jn, CREATE_TIME_KEY) ? jn.getString(CREATE_TIME_KEY) : null;
                customerName = AppUtils.hasJsonValue(jn, CUSTOMER_NAME_KEY) ? jn.getString(CUSTOMER_NAME_KEY) : null;
                gameName = AppUtils.hasJsonValue(jn, GAME_NAME_KEY) ? jn.getString(GAME_NAME_KEY) : null;
                gameConfigs = AppUtils.hasJsonValue(jn, GAME_CONFIGS_KEY) ? jn.getJSONObject(GAME_CONFIGS_KEY) : null;
            } catch (Exception e) {
                return -2;
            }
            // Names are read in a separate try so a bad "languages" block only loses names and
            // does not fail the parse; names read before the error stay.
            try {
                languageNames.clear();

                JSONObject jsGameName = AppUtils.hasJsonValue(jn, LANGUAGES_KEY) ? jn.getJSONObject(LANGUAGES_KEY) : null;
                if (jsGameName != null) {
                    Iterator<String> lanKeys = jsGameName.keys();
                    while (lanKeys.hasNext()) {
                        String lanKey = lanKeys.next();
                        // Keys whose value fails hasJsonValue are skipped.
                        if (AppUtils.hasJsonValue(jsGameName, lanKey)) {
                            String lanValue = jsGameName.getString(lanKey);

                            languageNames.put(lanKey, lanValue);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Compares param against this rather than this against param, so sorting orders by
         * descending createTime string; both createTime values must be non-null or compareTo
         * throws NullPointerException.
         */
        @Override
        public int compareTo(BaseConfig param) {
            return param.createTime.compareTo(createTime);
        }
    }

    /**
     * 游戏状态
     */
    public enum GameState {
        Nil,
        Touch,
        Demoing,
        DemoEd,//演示完成
        Game;

        /**
         * Returns a new array in declaration order on every call, so callers may change it freely.
         */
        public static GameState[] allModes() {
            return new GameState[]{Nil, Touch, Demoing, DemoEd, Game};
        }
    }


    /**
     * A set of PlaySession objects for one group; addItem keeps insertion order and rejects the
     * same object twice.
     */
    public static class GameItemSet {

        public final List<PlaySession> items = new ArrayList<>();

        /**
         * Returns -1 for null, 1 when added and 0 when that object is already present; PlaySession
         * does not override equals, so two sessions with equal fields are both kept.
         */
        public int addItem(PlaySession item) {
            if (item == null) {
                return -1;
            }
            if (!items.contains(item)) {
                items.add(item);
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Config for gameModel 1: device count, rounds and timing, a correct-hit sound, the player's
     * sound and name, end rules and groups of PlayerGroup2.
     */
    public static class SingleGameConfig extends BaseConfig {
        public static final String deviceNumKey = "deviceNum";
        public static final String gameRoundsKey = "gameRounds";
        public static final String gameIntervalKey = "gameInterval";
        public static final String corectRingKey = "corect_ring";
        public static final String playerRingKey = "player_ring";
        public static final String lighting0ffModeKey = "lighting0ffMode";
        public static final String lighting0ffTimeKey = "lighting0ffTime";
        public static final String lightDelayModeKey = "lightDelayMode";
        public static final String lightDelayFixedTimeKey = "lightDelay_fixedTime";
        public static final String lightDelayRandomMinKey = "lightDelay_randomTime_min";
        public static final String lightDelayRandomMaxKey = "lightDelay_randomTime_max";
        public static final String gameOverModelKey = "gameOverModel";
        public static final String gameOverFrequencyKey = "gameOver_frequency";
        public static final String gameOverTimeKey = "gameOver_time";
        public static final String playerGpConfigsKey = "playerGpConfigs";
        public static final String playerNameKey = "player_name";

        /**
         * 设备数
         */
        public int deviceNum = 0;
        public int gameRounds = 1;      //  游戏回合数
        public int gameInterval = 1;    //  游戏间隔时间
        /**
         * Resolved from "corect_ring" by uid; parseExtra updates this item through set rather than
         * replacing it.
         */
        public com.sys.lummic.lxView.SoundItem corectRing = findSaveOptionByValue(0);
        /**
         * Carries "player_ring" and "player_name"; the default DeviceConfig starts with device
         * number 0, ring uid 0 and the level 0 color.
         */
        public DeviceConfig player = new DeviceConfig();
        public int lighting0ffMode = 0;
        public double lighting0ffTime = 0;
        public int lightDelayMode = 0;
        public double lightDelayFixedTime = 0;
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0;
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;            //  按时间结束游戏时的总时间(秒)

        /**
         * Final, so parseExtra clears and refills it; without saved playerGpConfigs the fallback
         * puts exactly one group in it.
         */
        public final List<PlayerGroup2> playerGroups = new ArrayList<>();

        /**
         * Counts devices across all groups, e.g. groups of 2 and 3 items give 5.
         */
        public int countPlayers() {
            int count = 0;
            for (PlayerGroup2 device : playerGroups) {
                count += device.items.size();
            }
            return count;
        }

        /**
         * Sets gameModel 1 before parsing so even a failed parse leaves the model right; a
         * non-empty value replaces the built-in default block entirely.
         */
        private void loadConfig(String value) {
            this.gameModel = 1;
            try {
                //  未提供配置时使用默认配置
                if (TextUtils.isEmpty(value)) {
                    // The default block stores numbers as strings; getInt and getDouble convert
                    // numeric strings, so "4" reads as 4 and "0.5" as 0.5.
                    value = "{\"deviceNum\":\"4\",\"lightDelay_fixedTime\":\"0.5\",\"lightDelayMode\":\"1\",\"gameOverModel\":\"0\",\"id\":48,\"lighting0ffMode\":\"0\",\"gameRounds\":\"1\",\"gameOver_time\":\"0:30\",\"player_ring\":\"35\",\"corect_ring\":\"36\",\"gameInterval\":\"10\"}";
                }
                // Errors are swallowed and the parseExtra result is ignored, so a bad value leaves
                // whatever fields were set before the failure.
                this.parseExtra(new JSONObject(value));
            } catch (Exception ignored) {
            }
        }

        /**
         * The row count is deviceNum from the block, not a total of the group sizes.
         */
        @Override
        public int getRowType() {
            return deviceNum;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        /**
         * Rebuilds the block from the fields and stores it under "gameConfigs" last, so a put that
         * throws leaves only the base fields in the result.
         */
        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                final JSONArray array = new JSONArray();
                for (PlayerGroup2 g : playerGroups) {
                    array.put(g.toJson());
                }
                final JSONObject config = new JSONObject();
                config.put(deviceNumKey, deviceNum);
                config.put(gameRoundsKey, gameRounds);
                config.put(gameIntervalKey, gameInterval);
                config.put(corectRingKey, corectRing.uid);
                // player_ring and player_name come from player, which parseExtra fills from those
                // same keys.
                config.put(playerRingKey, player.ring.uid);
                config.put(playerNameKey, player.devName);
                config.put(lighting0ffModeKey, lighting0ffMode);
                config.put(lighting0ffTimeKey, lighting0ffTime);
                config.put(lightDelayModeKey, lightDelayMode);
                config.put(lightDelayFixedTimeKey, lightDelayFixedTime);
                config.put(lightDelayRandomMinKey, lightDelayRandomMin);
                config.put(lightDelayRandomMaxKey, lightDelayRandomMax);
                config.put(gameOverModelKey, gameOverModel);
                // Seconds are written as minutes:seconds without zero padding, e.g. 65 becomes
                // "1:5", which parseExtra reads back as 65.
                config.put(gameOverTimeKey, String.format(Locale.ENGLISH, "%d:%d", gameOverTime / 60, gameOverTime % 60));
                config.put(gameOverFrequencyKey, gameOverFrequency);
                config.put(playerGpConfigsKey, array);
                obj.put("gameConfigs", config);
            } catch (Exception ignored) {
            }
            return obj;
        }

        /**
         * A timed end (model 0) returns the total seconds, e.g. "0:30" gives 30; any other model
         * returns -1.
         */
        @Override
        public int getDefaultPeriod() {
            if (gameOverModel != 0) {
                return -1;
            }
            return gameOverTime;
        }

        /**
         * Returns -1 for null, -2 when a key has the wrong type (fields set so far remain), else
         * 0. Absent numbers become 0, so a block without "gameRounds" yields 0 rather than the
         * field default 1.
         */
        @Override
        public int parseExtra(JSONObject obj) {
            if (obj == null) {
                return -1;
            }
            JSONArray playerGpConfigs;
            try {
                JSONObject gameConfigs = obj;
                this.deviceNum = AppUtils.hasJsonValue(gameConfigs, deviceNumKey) ? gameConfigs.getInt(deviceNumKey) : 0;
                this.gameRounds = AppUtils.hasJsonValue(gameConfigs, gameRoundsKey) ? gameConfigs.getInt(gameRoundsKey) : 0;
                this.gameInterval = AppUtils.hasJsonValue(gameConfigs, gameIntervalKey) ? gameConfigs.getInt(gameIntervalKey) : 0;
                int corectRingID = AppUtils.hasJsonValue(gameConfigs, corectRingKey) ? gameConfigs.getInt(corectRingKey) : 0;
                int playerRingID = AppUtils.hasJsonValue(gameConfigs, playerRingKey) ? gameConfigs.getInt(playerRingKey) : 0;
                this.lighting0ffMode = AppUtils.hasJsonValue(gameConfigs, lighting0ffModeKey) ? gameConfigs.getInt(lighting0ffModeKey) : 0;
                this.lighting0ffTime = AppUtils.hasJsonValue(gameConfigs, lighting0ffTimeKey) ? gameConfigs.getDouble(lighting0ffTimeKey) : 0;
                this.lightDelayMode = AppUtils.hasJsonValue(gameConfigs, lightDelayModeKey) ? gameConfigs.getInt(lightDelayModeKey) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(gameConfigs, lightDelayFixedTimeKey) ? gameConfigs.getDouble(lightDelayFixedTimeKey) : 0;
                this.lightDelayRandomMin = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMinKey) ? gameConfigs.getDouble(lightDelayRandomMinKey) : 0;
                this.lightDelayRandomMax = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMaxKey) ? gameConfigs.getDouble(lightDelayRandomMaxKey) : 0;
                this.gameOverModel = AppUtils.hasJsonValue(gameConfigs, gameOverModelKey) ? gameConfigs.getInt(gameOverModelKey) : 0;
                this.gameOverFrequency = AppUtils.hasJsonValue(gameConfigs, gameOverFrequencyKey) ? gameConfigs.getInt(gameOverFrequencyKey) : 0;
                String playerName = AppUtils.hasJsonValue(gameConfigs, playerNameKey) ? gameConfigs.getString(playerNameKey) : null;
                // The "0:0" default and the split below give 0 seconds when the key is absent; a
                // value not of the form m:s, such as "30", also leaves 0.
                String valueX = AppUtils.hasJsonValue(gameConfigs, gameOverTimeKey) ? gameConfigs.getString(gameOverTimeKey) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(valueX)) {
                    try {
                        String[] arr = valueX.split(":");
                        if (arr.length == 2) {
                            // e.g. "2:15" gives 2 * 60 + 15 = 135; a non-numeric part throws, is
                            // swallowed, and leaves 0.
                            this.gameOverTime = Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1]);
                        }
                    } catch (Exception ignored) {
                    }
                }

                // The existing items are updated through set, so references handed out earlier see
                // the new sounds.
                this.corectRing.set(findSaveOptionByValue(corectRingID));
                this.player.ring.set(findSaveOptionByValue(playerRingID));
                this.player.devName = playerName;

                this.playerGroups.clear();

                playerGpConfigs = AppUtils.hasJsonValue(gameConfigs, playerGpConfigsKey) ? gameConfigs.getJSONArray(playerGpConfigsKey) : null;

                // Fallback for blocks without groups: one group holding one KIND_SIMPLE device
                // whose devCount is deviceNum and whose ring and name are the player's.
                // PlayerGroup2(PianoDevice) takes the device's markColor, Color.RED here, as the
                // group color.
                if (playerGpConfigs == null) {
                    PianoDevice dev = new PianoDevice(PianoDevice.KIND_SIMPLE);
                    dev.devCount = deviceNum;
                    dev.ringOption.set(findSaveOptionByValue(playerRingID));
                    dev.devName = playerName;
                    PlayerGroup2 g = new PlayerGroup2(dev);
                    playerGroups.add(g);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }

            // Groups are read in their own try, so a broken entry stops the loop, keeps the groups
            // already added and still returns 0.
            try {
                for (int i = 0; i < playerGpConfigs.length(); i++) {
                    JSONObject obj2 = playerGpConfigs.getJSONObject(i);
                    PlayerGroup2 group = new PlayerGroup2();
                    // Each saved group is parsed with kind 1, KIND_SIMPLE; groups whose fromJson
                    // fails are skipped.
                    if (group.fromJson(obj2, 1) == 0) {
                        playerGroups.add(group);
                    }
                }
            } catch (Exception ignored) {
            }

            return 0;
        }

        /**
         * The base parse must succeed before the block is read; an absent "gameConfigs" makes
         * parseExtra return -1.
         */
        @Override
        public int parseJson(JSONObject obj) {
            int result = super.parseJson(obj);
            if (result == 0) {
                return parseExtra(gameConfigs);
            }
            return result;
        }

        public SingleGameConfig() {
            loadConfig(null);
        }

        public SingleGameConfig(String name) {
            loadConfig(null);
            gameName = name;
        }

        /**
         * config replaces the built-in default block, while an empty string falls back to it; the
         * name is set after parsing.
         */
        public SingleGameConfig(String name, String config) {
            loadConfig(config);
            gameName = name;
        }

    }

    /**
     * Config for gameModel 2: a list of answer players, a score deduction and an answer time.
     */
    public static class MultiGameConfig extends BaseConfig {
        public static final String playerNumsKey = "playerNums";
        public static final String playerConfigsKey = "playerConfigs";
        public static final String deductionValueKey = "deductionValue";
        public static final String answerTimeKey = "answerTime";

        public final List<PianoDevice> players = new ArrayList<>();
        /**
         * Default deduction is uid 1 with 0.5; parseExtra replaces its contents with the
         * volumeOptions entry matching "deductionValue".
         */
        public final com.sys.lummic.lxView.SoundItem deduction = new com.sys.lummic.lxView.SoundItem(CODE_ONE, 0.5F);
        /**
         * Default answer time is uid 20; parseExtra sets it from "answerTime" through
         * findSaveOptionByCode.
         */
        public final com.sys.lummic.lxView.SoundItem answerTime = new com.sys.lummic.lxView.SoundItem(20, com.sys.lummic.R.string.AsTimeList_20);

        public PianoDevice findPlayerByName(String playerName) {
            if (TextUtils.isEmpty(playerName)) {
                return null;
            }
            for (PianoDevice dev : players) {
                // Compares the name with macAddress, not devName. The first match wins, and null
                // or empty input returns null.
                if (playerName.equals(dev.macAddress)) {
                    return dev;
                }
            }

            return null;
        }

        /**
         * Sets gameModel 2 first; errors are swallowed and the parse result is ignored.
         */
        private void loadConfig(String value) {
            this.gameModel = 2;
            try {
                //  未提供配置时使用默认配置
                if (TextUtils.isEmpty(value)) {
                    // All four default players use ring uid 31; after parseExtra's recolor rule,
                    // players 1 and 4 change from levels 0 and 3 to level 2.
                    value = "{\"id\":56,\"answerTime\":\"20\",\"playerNums\":\"4\",\"playerConfigs\":[{\"color\":-65536,\"ring\":\"31\",\"id\":1},{\"color\":-39424,\"id\":2,\"ring\":\"31\"},{\"color\":-256,\"ring\":\"31\",\"id\":3},{\"id\":4,\"ring\":\"31\",\"color\":-16711936}],\"deductionValue\":\"0\"}";
                }
                this.parseExtra(new JSONObject(value));
            } catch (Exception e) {
            }
        }

        /**
         * The row count is the number of parsed players.
         */
        @Override
        public int getRowType() {
            return players.size();
        }

        /**
         * The network count is also the number of parsed players.
         */
        @Override
        public int getNetworkType() {
            return players.size();
        }

        /**
         * playerNums is written as the list size, and deduction and answer time as their fvl and
         * uid values.
         */
        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                final JSONArray array = new JSONArray();
                for (PianoDevice g : players) {
                    array.put(g.toJson());
                }
                final JSONObject config = new JSONObject();
                config.put(playerNumsKey, players.size());
                config.put(deductionValueKey, deduction.fvl);
                config.put(answerTimeKey, answerTime.uid);
                config.put(playerConfigsKey, array);
                obj.put("gameConfigs", config);
            } catch (Exception ignored) {
            }
            return obj;
        }

        /**
         * answerTime.uid is taken as seconds, and 0 or less gives -1; the default of 20 gives a
         * period of 20.
         */
        @Override
        public int getDefaultPeriod() {
            int seconds = answerTime.uid;
            if (seconds <= 0) {
                return -1;
            }
            return seconds;
        }

        /**
         * Returns -1 for null, -2 when a top-level key has the wrong type, else 0; a broken player
         * entry ends the player loop without failing the parse.
         */
        @Override
        public int parseExtra(JSONObject obj) {
            if (obj == null) {
                return -1;
            }

            JSONArray playerConfigs;
            try {
                JSONObject gameConfigs = obj;
                double deductionValue = AppUtils.hasJsonValue(gameConfigs, deductionValueKey) ? gameConfigs.getDouble(deductionValueKey) : 0f;
                int answerTimeValue = AppUtils.hasJsonValue(gameConfigs, answerTimeKey) ? gameConfigs.getInt(answerTimeKey) : 0;
                // e.g. "deductionValue":0 resolves to volume uid 0 and 1.0 to uid 2, while an
                // unlisted 0.3 also falls back to uid 0.
                this.deduction.set(findVolumeOption(deductionValue));
                // e.g. 20 resolves to uid 20, 0 to the final uid 0 entry, and 25 to the first
                // entry, uid 10.
                this.answerTime.set(findSaveOptionByCode(answerTimeValue));
                playerConfigs = AppUtils.hasJsonValue(gameConfigs, playerConfigsKey) ? gameConfigs.getJSONArray(playerConfigsKey) : null;
                // Cleared only after the other keys were read, so a -2 return leaves the previous
                // players in place.
                players.clear();
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            if (playerConfigs != null) {
                try {
                    for (int i = 0; i < playerConfigs.length(); i++) {
                        JSONObject obj2 = playerConfigs.getJSONObject(i);
                        // Players are parsed as KIND_NONE, so each keeps one color in color and an
                        // empty colors list unless the JSON has "gmclrAry" or "colors".
                        PianoDevice item = new PianoDevice(PianoDevice.KIND_NONE);
                        if (item.fromJson(obj2) == 0) {
                            // Colors equal to level 0 or level 3 are swapped for level 2, so a
                            // saved -65536 comes back as -256. Only color and colorId change; the
                            // rest of the player stays as parsed.
                            if (item.color.color == findLightByLevel(0).color || item.color.color == findLightByLevel(3).color) {
                                ColorOption aItem = findLightByLevel(2);
                                item.color.setColor(aItem.colorId, aItem.color);
                            }
                            players.add(item);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            return 0;
        }

        @Override
        public int parseJson(JSONObject obj) {
            int result = super.parseJson(obj);
            if (result == 0) {
                return parseExtra(gameConfigs);
            }
            return result;
        }

        public MultiGameConfig() {
            loadConfig(null);
        }

        public MultiGameConfig(String name) {
            loadConfig(null);
            gameName = name;
        }

        public MultiGameConfig(String name, String config) {
            loadConfig(config);
            gameName = name;
        }
    }

    /**
     * Config for gameModel 3: one focus and one interference player, each KIND_MULTI with a color
     * list, plus timing, end rules and groups saved as SongList objects of GmSettings.
     */
    public static class RoundGameConfig extends BaseConfig {
        public static final String gameOverModelKey = "gameOverModel";
        public static final String gameOverFrequencyKey = "gameOver_frequency";
        public static final String gameOverTimeKey = "gameOver_time";
        public static final String gamerUidKey = "gamerUid";
        public static final String gamerNameKey = "gamerName";
        public static final String playerGpConfigsKey = "playerGpConfigs";
        public static final String deviceNumKey = "deviceNum";
        public static final String gameRoundsKey = "gameRounds";
        public static final String gameIntervalKey = "gameInterval";
        public static final String interNumKey = "interNum";
        public static final String focusNumKey = "focusNum";
        public static final String hitVocKey = "hitVoc";
        public static final String lightOffRingKey = "lightOff_ring";
        public static final String focusLightRingKey = "focusLight_ring";
        public static final String focusColorsKey = "focusColors";
        public static final String interColorsKey = "interColors";
        public static final String lighting0ffModeKey = "lighting0ffMode";
        public static final String lighting0ffTimeKey = "lighting0ffTime";
        public static final String lightDelayModeKey = "lightDelayMode";
        public static final String lightDelayFixedTimeKey = "lightDelay_fixedTime";
        public static final String lightDelayRandomMinKey = "lightDelay_randomTime_min";
        public static final String lightDelayRandomMaxKey = "lightDelay_randomTime_max";


        /**
         * 设备数
         */
        public int deviceNum = 0;
        public int gameRounds = 1;      //  游戏回合数
        public int gameInterval = 1;    //  游戏间隔时间
        /**
         * interNum and focusNum are stored as read and copied into the fallback GmSettings.
         */
        public int interNum = 1;
        public int focusNum = 1;
        public boolean hitVoc = false;         //  击键音效
        public final com.sys.lummic.lxView.SoundItem lightOffRing = findSaveOptionByValue(0);    //  灭灯音效ID
        /**
         * Both are KIND_MULTI, so each starts with one level 0 color that parseExtra clears and
         * refills.
         */
        public final PianoDevice focusPlayer = new PianoDevice(PianoDevice.KIND_MULTI);
        public final PianoDevice interPlayer = new PianoDevice(PianoDevice.KIND_MULTI);
        public int lighting0ffMode = 0;
        public double lighting0ffTime = 0;
        public int lightDelayMode = 0;
        public double lightDelayFixedTime = 0;
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0;
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;            //  按时间结束游戏时的总时间(秒)

        /**
         * SongList groups; countPlayers sums their songs.
         */
        public final List<SongList> playerGroups = new ArrayList<>();

        /**
         * Counts GmSettings entries across all SongList groups.
         */
        public int countPlayers() {
            int count = 0;
            for (SongList device : playerGroups) {
                count += device.songs.size();
            }
            return count;
        }

        /**
         * Sets gameModel 3 before parsing; an empty value uses the built-in default block, and
         * errors are swallowed.
         */
        private void loadConfig(String value) {
            this.gameModel = 3;
            try {
                //  未提供配置时使用默认配置
                if (TextUtils.isEmpty(value)) {
                    value = "{\"gameOver_time\":\"0:30\",\"lightOff_ring\":\"33\",\"focusLight_ring\":\"35\",\"focusNum\":\"1\",\"deviceNum\":\"4\",\"lightDelayMode\":\"0\",\"focusColors\":[-65536],\"hitVoc\":\"0\",\"id\":55,\"lighting0ffMode\":\"0\",\"gameOverModel\":\"0\",\"gameRounds\":\"1\",\"gameInterval\":\"5\",\"interNum\":\"3\",\"interColors\":[-39424]}";
                }
                this.parseExtra(new JSONObject(value));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getRowType() {
            return deviceNum;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        /**
         * focusColors and interColors are written as plain color ints, and gamerUid and gamerName
         * come from focusPlayer.
         */
        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                final JSONArray array = new JSONArray();
                for (SongList g : playerGroups) {
                    array.put(g.toJson());
                }

                final JSONArray focusColors = new JSONArray();
                for (ColorOption item : focusPlayer.colors) {
                    focusColors.put(item.color);
                }
                final JSONArray interColors = new JSONArray();
                for (ColorOption item : interPlayer.colors) {
                    interColors.put(item.color);
                }

                final JSONObject config = new JSONObject();
                config.put(deviceNumKey, deviceNum);
                config.put(gameRoundsKey, gameRounds);
                config.put(gameIntervalKey, gameInterval);
                config.put(interNumKey, interNum);
                config.put(focusNumKey, focusNum);
                config.put(hitVocKey, hitVoc ? 1 : 0);
                config.put(lightOffRingKey, lightOffRing.uid);
                config.put(focusLightRingKey, focusPlayer.ringOption.uid);
                config.put(focusColorsKey, focusColors);
                config.put(interColorsKey, interColors);
                config.put(lighting0ffModeKey, lighting0ffMode);
                config.put(lighting0ffTimeKey, lighting0ffTime);
                config.put(lightDelayModeKey, lightDelayMode);
                config.put(lightDelayFixedTimeKey, lightDelayFixedTime);
                config.put(lightDelayRandomMinKey, lightDelayRandomMin);
                config.put(lightDelayRandomMaxKey, lightDelayRandomMax);

                config.put(gameOverModelKey, gameOverModel);
                config.put(gameOverTimeKey, String.format(Locale.ENGLISH, "%d:%d", gameOverTime / 60, gameOverTime % 60));
                config.put(gameOverFrequencyKey, gameOverFrequency);

                config.put(gamerUidKey, focusPlayer.id);
                config.put(gamerNameKey, focusPlayer.devName);
                // obj holds a reference to config, so the playerGpConfigs put on the next line
                // still ends up inside the "gameConfigs" object.
                obj.put("gameConfigs", config);

                config.put(playerGpConfigsKey, array);
            } catch (Exception ignored) {
            }
            return obj;
        }

        /**
         * Same rule as SingleGameConfig: the total seconds when gameOverModel is 0, else -1.
         */
        @Override
        public int getDefaultPeriod() {
            if (gameOverModel != 0) {
                return -1;
            }
            return gameOverTime;
        }

        /**
         * Returns -1 for null, -2 when a key has the wrong type, else 0; absent numbers become 0
         * and absent flags false.
         */
        @Override
        public int parseExtra(JSONObject obj) {
            if (obj == null) {
                return -1;
            }
            JSONArray playerGpConfigs;
            try {
                JSONObject gameConfigs = obj;
                this.deviceNum = AppUtils.hasJsonValue(gameConfigs, deviceNumKey) ? gameConfigs.getInt(deviceNumKey) : 0;
                this.gameRounds = AppUtils.hasJsonValue(gameConfigs, gameRoundsKey) ? gameConfigs.getInt(gameRoundsKey) : 0;
                this.gameInterval = AppUtils.hasJsonValue(gameConfigs, gameIntervalKey) ? gameConfigs.getInt(gameIntervalKey) : 0;
                this.interNum = AppUtils.hasJsonValue(gameConfigs, interNumKey) ? gameConfigs.getInt(interNumKey) : 0;
                this.focusNum = AppUtils.hasJsonValue(gameConfigs, focusNumKey) ? gameConfigs.getInt(focusNumKey) : 0;
                // Any nonzero int turns the hit sound on, e.g. 2 reads as true, and toJson writes
                // it back as 1.
                this.hitVoc = AppUtils.hasJsonValue(gameConfigs, hitVocKey) && gameConfigs.getInt(hitVocKey) != 0;
                int lightOffRingID = AppUtils.hasJsonValue(gameConfigs, lightOffRingKey) ? gameConfigs.getInt(lightOffRingKey) : 0;
                int focusLightRingID = AppUtils.hasJsonValue(gameConfigs, focusLightRingKey) ? gameConfigs.getInt(focusLightRingKey) : 0;
                int gamerUid = AppUtils.hasJsonValue(gameConfigs, gamerUidKey) ? gameConfigs.getInt(gamerUidKey) : 0;
                String gamerName = AppUtils.hasJsonValue(gameConfigs, gamerNameKey) ? gameConfigs.getString(gamerNameKey) : null;
                JSONArray focusColors = AppUtils.hasJsonValue(gameConfigs, focusColorsKey) ? gameConfigs.getJSONArray(focusColorsKey) : null;
                JSONArray interColors = AppUtils.hasJsonValue(gameConfigs, interColorsKey) ? gameConfigs.getJSONArray(interColorsKey) : null;
                this.lighting0ffMode = AppUtils.hasJsonValue(gameConfigs, lighting0ffModeKey) ? gameConfigs.getInt(lighting0ffModeKey) : 0;
                this.lighting0ffTime = AppUtils.hasJsonValue(gameConfigs, lighting0ffTimeKey) ? gameConfigs.getDouble(lighting0ffTimeKey) : 0;
                this.lightDelayMode = AppUtils.hasJsonValue(gameConfigs, lightDelayModeKey) ? gameConfigs.getInt(lightDelayModeKey) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(gameConfigs, lightDelayFixedTimeKey) ? gameConfigs.getDouble(lightDelayFixedTimeKey) : 0;
                this.lightDelayRandomMin = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMinKey) ? gameConfigs.getDouble(lightDelayRandomMinKey) : 0;
                this.lightDelayRandomMax = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMaxKey) ? gameConfigs.getDouble(lightDelayRandomMaxKey) : 0;

                this.gameOverModel = AppUtils.hasJsonValue(gameConfigs, gameOverModelKey) ? gameConfigs.getInt(gameOverModelKey) : 0;
                this.gameOverFrequency = AppUtils.hasJsonValue(gameConfigs, gameOverFrequencyKey) ? gameConfigs.getInt(gameOverFrequencyKey) : 0;

                String valX = AppUtils.hasJsonValue(gameConfigs, gameOverTimeKey) ? gameConfigs.getString(gameOverTimeKey) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(valX)) {
                    try {
                        String[] arr = valX.split(":");
                        if (arr.length == 2) {
                            this.gameOverTime = Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1]);
                        }
                    } catch (Exception ignore) {
                    }
                }

                this.lightOffRing.set(findSaveOptionByValue(lightOffRingID));
                this.focusPlayer.ringOption.set(findSaveOptionByValue(focusLightRingID));

                // gamerUid and gamerName land on focusPlayer, which is where toJson writes them
                // from.
                this.focusPlayer.id = gamerUid;
                this.focusPlayer.devName = gamerName;

                // Colors go through findLightByCode, so an int not in colorOptions becomes level
                // 0; a non-int element ends the loop and keeps the colors read before it.
                this.focusPlayer.colors.clear();
                try {
                    if (focusColors != null) {
                        for (int i = 0; i < focusColors.length(); i++) {
                            int ox = focusColors.getInt(i);
                            this.focusPlayer.colors.add(findLightByCode(ox));
                        }
                    }
                } catch (Exception ignore) {
                }
                // A list left empty gets one level 0 color, so focusPlayer never ends a parse
                // without colors.
                if (this.focusPlayer.colors.size() == 0) {
                    this.focusPlayer.colors.add(findLightByLevel(0));
                }

                this.interPlayer.colors.clear();
                try {
                    if (interColors != null) {
                        for (int i = 0; i < interColors.length(); i++) {
                            int ox = interColors.getInt(i);
                            this.interPlayer.colors.add(findLightByCode(ox));
                        }
                    }
                } catch (Exception ignore) {
                }
                // Same rule for interPlayer: an empty list gets one level 0 color.
                if (this.interPlayer.colors.size() == 0) {
                    this.interPlayer.colors.add(findLightByLevel(0));
                }

                this.playerGroups.clear();

                playerGpConfigs = AppUtils.hasJsonValue(gameConfigs, playerGpConfigsKey) ? gameConfigs.getJSONArray(playerGpConfigsKey) : null;

                // Fallback: one SongList holding one GmSettings built from the counts and a JSON
                // copy of each player, so the settings hold their own device data rather than
                // sharing focusPlayer.
                if (playerGpConfigs == null) {
                    GmSettings x = new GmSettings();
                    x.deviceNum = deviceNum;
                    x.interNum = interNum;
                    x.focusNum = focusNum;

                    // A KIND_MULTI device's toJson writes "gmclrAry", which fromJson reads into
                    // colors, so the copy keeps every color along with ring, id and name.
                    x.focusRing.fromJson(this.focusPlayer.toJson());
                    x.interRing.fromJson(this.interPlayer.toJson());

                    SongList dev = new SongList();
                    dev.addSong(x);
                    playerGroups.add(dev);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }

            // Saved groups are read in their own try: a broken entry ends the loop, keeps earlier
            // groups, and the method still returns 0.
            try {
                for (int i = 0; i < playerGpConfigs.length(); i++) {
                    JSONObject obj2 = playerGpConfigs.getJSONObject(i);
                    SongList group = new SongList();
                    // SongList.fromJson reads a "list" of GmSettings; a group whose parse fails is
                    // skipped.
                    if (group.fromJson(obj2) == 0) {
                        playerGroups.add(group);
                    }
                }
            } catch (Exception ignored) {
            }

            return 0;
        }

        @Override
        public int parseJson(JSONObject obj) {
            int result = super.parseJson(obj);
            if (result == 0) {
                return parseExtra(gameConfigs);
            }
            return result;
        }

        public RoundGameConfig() {
            loadConfig(null);
        }

        public RoundGameConfig(String name) {
            loadConfig(null);
            gameName = name;
        }

        public RoundGameConfig(String name, String config) {
            loadConfig(config);
            gameName = name;
        }

    }


    public static final List<BaseConfig> configList = new ArrayList<>();

    /**
     * Config for gameModel 4: ordered step devices, a common play-it device, timing, end rules and
     * groups of type PlayerGroup.
     */
    public static class StepModeConfig extends BaseConfig {
        public static final String KEY_DEVICE_NUM = "deviceNum";
        public static final String KEY_GAME_ROUNDS = "gameRounds";
        public static final String KEY_GAME_INTERVAL = "gameInterval";
        public static final String KEY_HIT_VOC = "hitVoc";
        public static final String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public static final String KEY_STEP_NUMS = "stepNums";
        public static final String KEY_STEP_CONFIGS = "stepConfigs";
        public static final String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public static final String KEY_LIGHTING_OFF_MODE = "lighting0ffMode";
        public static final String KEY_LIGHTING_OFF_TIME = "lighting0ffTime";
        public static final String KEY_LIGHT_DELAY_MODE = "lightDelayMode";
        public static final String KEY_LIGHT_DELAY_FIXED_TIME = "lightDelay_fixedTime";
        public static final String KEY_LIGHT_DELAY_RANDOM_MIN = "lightDelay_randomTime_min";
        public static final String KEY_LIGHT_DELAY_RANDOM_MAX = "lightDelay_randomTime_max";
        public static final String KEY_GAME_OVER_MODEL = "gameOverModel";
        public static final String KEY_GAME_OVER_TIME = "gameOver_time";
        public static final String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public static final String KEY_GM_PLAY_IT = "gmPlayIt";

        public int deviceNum = 0;
        public int gameRounds = 1; // 游戏轮次
        public int gameInterval = 1; // 游戏间隔
        public boolean hitVoc = false; // 打击声音
        /**
         * Field initializers run before any constructor body, so this item exists before
         * parseExtra calls set on it.
         */
        public com.sys.lummic.lxView.SoundItem lightOffRing = findSaveOptionByValue(0);// 关灯音效
        /**
         * Device number 0 and a null name until "gmPlayIt" is parsed; its devName becomes the
         * fallback group player's name.
         */
        public final DeviceConfig gmPlayIt = new DeviceConfig(0, null); // 总播放设备
        /**
         * Parsed step devices, sorted by id after every parse.
         */
        public final List<PianoDevice> stepConfigs = new ArrayList<>(); // 单点游戏列表
        /**
         * Each PlayerGroup holds PlayerGroup2 entries; getStepCount counts those entries.
         */
        public final List<PlayerGroup> playerGroups = new ArrayList<>(); // 分组游戏列表
        public int lighting0ffMode = 0; // 关灯方式
        public double lighting0ffTime = 0;// 自动消灯时间
        public int lightDelayMode = 0;// 延时点灯模式
        public double lightDelayFixedTime = 0;// 固定时间
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0; // 游戏结束模式
        public int gameOverTime = 0;// 自动结束时间
        public int gameOverFrequency = 0;

        public StepModeConfig() {
            initFromJson(null);
        }

        /**
         * Sets gameModel 4 (CODE_FOUR) before parsing; the default block has four steps with ids 1
         * to 4 and no groups.
         */
        private void initFromJson(String str) {
            this.gameModel = CODE_FOUR;
            String jstr = str;
            try {
                if (TextUtils.isEmpty(str)) {
                    jstr = "{\"stepConfigs\":[{\"devNo\":\"1\",\"id\":1,\"ring\":\"0\",\"color\":-39424},{\"color\":-256,\"id\":2,\"devNo\":\"2\",\"ring\":\"0\"},{\"id\":3,\"devNo\":\"3\",\"ring\":\"0\",\"color\":-16711936},{\"id\":4,\"color\":-16711681,\"ring\":\"0\",\"devNo\":\"4\"}],\"deviceNum\":\"4\",\"stepNums\":\"4\",\"lighting0ffMode\":\"0\",\"hitVoc\":\"0\",\"lightOff_ring\":\"33\",\"id\":54,\"gameRounds\":\"1\",\"gameOver_time\":\"0:30\",\"gameOverModel\":\"0\",\"lightDelayMode\":\"0\",\"gameInterval\":\"5\"}";
                }
                JSONObject jObj = new JSONObject(jstr);
                parseExtra(jObj);
            } catch (Exception ex) {
                // do nothing
            }
        }

        public StepModeConfig(String name) {
            initFromJson(null);
            this.gameName = name;
        }

        public StepModeConfig(String name, String str) {
            initFromJson(str);
            this.gameName = name;
        }

        // 获取游戏过程总步骤数
        public int getStepCount() {
            // Counts PlayerGroup2 entries across groups, not the devices inside them; the fallback
            // layout holds a single PlayerGroup2, so it counts 1 however many steps it has.
            int count = 0;
            for (PlayerGroup gp : playerGroups) {
                count += gp.items.size();
            }
            return count;
        }

        /**
         * The row count is deviceNum from the block.
         */
        @Override
        public int getRowType() {
            return deviceNum;
        }

        /**
         * stepNums records stepConfigs.size(), while the step devices themselves are written only
         * as members inside playerGpConfigs; gmPlayIt is nested as a DeviceConfig object.
         */
        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                JSONArray jgps = new JSONArray();
                for (PlayerGroup gp : playerGroups) {
                    jgps.put(gp.toJson());
                }
                JSONObject gameCfg = new JSONObject();
                gameCfg.put(StepModeConfig.KEY_DEVICE_NUM, deviceNum);
                gameCfg.put(StepModeConfig.KEY_GAME_ROUNDS, gameRounds);
                gameCfg.put(StepModeConfig.KEY_GAME_INTERVAL, gameInterval);
                gameCfg.put(StepModeConfig.KEY_HIT_VOC, (hitVoc ? 1 : 0));
                gameCfg.put(StepModeConfig.KEY_LIGHT_OFF_RING, lightOffRing.uid);
                gameCfg.put(StepModeConfig.KEY_STEP_NUMS, stepConfigs.size());
                gameCfg.put(StepModeConfig.KEY_PLAYER_GP_CONFIGS, jgps);
                gameCfg.put(StepModeConfig.KEY_GM_PLAY_IT, gmPlayIt.toJson());
                gameCfg.put(StepModeConfig.KEY_LIGHTING_OFF_MODE, lighting0ffMode);
                gameCfg.put(StepModeConfig.KEY_LIGHTING_OFF_TIME, lighting0ffTime);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_MODE, lightDelayMode);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_FIXED_TIME, lightDelayFixedTime);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_RANDOM_MIN, lightDelayRandomMin);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_RANDOM_MAX, lightDelayRandomMax);
                gameCfg.put(StepModeConfig.KEY_GAME_OVER_MODEL, gameOverModel);
                String gotime = String.format(Locale.ENGLISH,"%d:%d", gameOverTime / 60, gameOverTime % 60);
                gameCfg.put(StepModeConfig.KEY_GAME_OVER_TIME, gotime);
                gameCfg.put(StepModeConfig.KEY_GAME_OVER_FREQUENCY, gameOverFrequency);
                obj.put("gameConfigs", gameCfg);
            } catch (Exception e) {

            }
            return obj;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        /**
         * Returns the total seconds for a timed end, gameOverModel 0, and -1 for any other model.
         */
        @Override
        public int getDefaultPeriod() {
            if (gameOverModel == 0) { //定时
                return gameOverTime;
            } else { // 计分
                return -1;
            }
        }

        /**
         * Returns -1 for null, -2 when a key has the wrong type, else 0; the step and group loops
         * swallow their own errors and keep the entries read so far.
         */
        @Override
        public int parseExtra(JSONObject jobj) {
            if (jobj == null) {
                return -1;
            }
            try {
                this.deviceNum = AppUtils.hasJsonValue(jobj, KEY_DEVICE_NUM) ? jobj.getInt(KEY_DEVICE_NUM) : 0;
                this.gameRounds = AppUtils.hasJsonValue(jobj, KEY_GAME_ROUNDS) ? jobj.getInt(KEY_GAME_ROUNDS) : 0;
                this.gameInterval = AppUtils.hasJsonValue(jobj, KEY_GAME_INTERVAL) ? jobj.getInt(KEY_GAME_INTERVAL) : 0;
                this.hitVoc = AppUtils.hasJsonValue(jobj, KEY_HIT_VOC) && jobj.getInt(KEY_HIT_VOC) != 0;
                int ringVal = AppUtils.hasJsonValue(jobj, KEY_LIGHT_OFF_RING) ? jobj.getInt(KEY_LIGHT_OFF_RING) : 0;
                JSONArray jstips = AppUtils.hasJsonValue(jobj, KEY_STEP_CONFIGS) ? jobj.getJSONArray(KEY_STEP_CONFIGS) : null;
                JSONObject jgm = AppUtils.hasJsonValue(jobj, KEY_GM_PLAY_IT) ? jobj.getJSONObject(KEY_GM_PLAY_IT) : null;
                this.lighting0ffMode = AppUtils.hasJsonValue(jobj, KEY_LIGHTING_OFF_MODE) ? jobj.getInt(KEY_LIGHTING_OFF_MODE) : 0;
                this.lighting0ffTime = AppUtils.hasJsonValue(jobj, KEY_LIGHTING_OFF_TIME) ? jobj.getDouble(KEY_LIGHTING_OFF_TIME) : 0;
                this.lightDelayMode = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_MODE) ? jobj.getInt(KEY_LIGHT_DELAY_MODE) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_FIXED_TIME) ? jobj.getDouble(KEY_LIGHT_DELAY_FIXED_TIME) : 0;
                this.lightDelayRandomMin = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MIN) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MIN) : 0;
                this.lightDelayRandomMax = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MAX) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MAX) : 0;
                this.gameOverModel = AppUtils.hasJsonValue(jobj, KEY_GAME_OVER_MODEL) ? jobj.getInt(KEY_GAME_OVER_MODEL) : 0;
                this.gameOverFrequency = AppUtils.hasJsonValue(jobj, KEY_GAME_OVER_FREQUENCY) ? jobj.getInt(KEY_GAME_OVER_FREQUENCY) : 0;
                String gotime = AppUtils.hasJsonValue(jobj, KEY_GAME_OVER_TIME) ? jobj.getString(KEY_GAME_OVER_TIME) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(gotime)) {
                    try {
                        String[] ret = gotime.split(":");
                        if (ret.length == 2) {
                            int min = Integer.parseInt(ret[0]);
                            int sec = Integer.parseInt(ret[1]);
                            this.gameOverTime = min * 60 + sec;
                        }
                    } catch (Exception ignored) {
                    }
                }
                lightOffRing.set(findSaveOptionByValue(ringVal));
                // gmPlayIt is updated only when the key is present, so without it the previous
                // play-it device stays.
                if (jgm != null) {
                    this.gmPlayIt.fromJson(jgm);
                }
                this.stepConfigs.clear();
                if (jstips != null) {
                    try {
                        for (int i = 0; i < jstips.length(); i++) {
                            JSONObject jo = jstips.getJSONObject(i);
                            // Steps are KIND_SIMPLE, so toJson later writes their devNo.
                            PianoDevice ckd = new PianoDevice(PianoDevice.KIND_SIMPLE);
                            int retCode = ckd.fromJson(jo);
                            if (retCode == 0) {
                                this.stepConfigs.add(ckd);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // PianoDevice.compareTo orders by ascending id, so steps saved with ids 3, 1, 2
                // come back as 1, 2, 3.
                Collections.sort(stepConfigs);
                this.playerGroups.clear();
                JSONArray jgroups = AppUtils.hasJsonValue(jobj, KEY_PLAYER_GP_CONFIGS) ? jobj.getJSONArray(KEY_PLAYER_GP_CONFIGS) : null;
                // Fallback when no groups are saved: one PlayerGroup with one PlayerGroup2 whose
                // player has devCount deviceNum and gmPlayIt's name, holding the sorted steps.
                if (jgroups == null) { // 兼容处理
                    PlayerGroup mpGp = new PlayerGroup();
                    PlayerGroup2 sgp = new PlayerGroup2(deviceNum, gmPlayIt.devName, PianoDevice.KIND_SIMPLE);
                    for (PianoDevice i : stepConfigs) { // 已排序的
                        // addItem accepts a step only when its markColor equals the group color,
                        // -65536 from PlayerGroup2's default; steps without "markCl" read as
                        // Color.RED, which is that same int, while any other markCl is rejected
                        // with -2.
                        sgp.addItem(i);
                    }
                    mpGp.addPlayer(sgp);
                    this.playerGroups.add(mpGp);
                    return 0;
                }
                try {
                    for (int i = 0; i < jgroups.length(); i++) {
                        JSONObject jo = jgroups.getJSONObject(i);
                        PlayerGroup gp = new PlayerGroup();
                        // Saved groups are parsed with KIND_SIMPLE for every device they create.
                        int retCode = gp.fromJson(jo, PianoDevice.KIND_SIMPLE);
                        if (retCode == 0) {
                            this.playerGroups.add(gp);
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        public int parseJson(JSONObject jobj) {
            int ret = super.parseJson(jobj);
            if (ret == 0) {
                ret = parseExtra(this.gameConfigs);
            }
            return ret;
        }
    }

    /**
     * Config for gameModel 5: a player list of KIND_MULTI devices with color lists, groups of
     * PlayerGroup2, timing, end rules and a competitive mode.
     */
    public static class PlayerModeConfig extends BaseConfig {
        public static final String KEY_GAME_OVER_MODEL = "gameOverModel";
        public static final String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public static final String KEY_GAME_OVER_TIME = "gameOver_time";
        public static final String KEY_COMPETITIVE_MODE = "competitiveMode";
        public static final String KEY_DEVICE_NUM = "deviceNum";
        public static final String KEY_GAME_ROUNDS = "gameRounds";
        public static final String KEY_GAME_INTERVAL = "gameInterval";
        public static final String KEY_HIT_VOC = "hitVoc";
        public static final String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public static final String KEY_DEVICE_GROUP = "deviceGroup";
        public static final String KEY_DEVICE_REPEAT = "deviceRepeat";
        public static final String KEY_PLAYER_NUMS = "playerNums";
        public static final String KEY_PLAYER_CONFIGS = "playerConfigs";
        public static final String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public static final String KEY_LIGHTING_OFF_MODE = "lighting0ffMode";
        public static final String KEY_LIGHTING_OFF_TIME = "lighting0ffTime";
        public static final String KEY_LIGHT_DELAY_MODE = "lightDelayMode";
        public static final String KEY_LIGHT_DELAY_FIXED_TIME = "lightDelay_fixedTime";
        public static final String KEY_LIGHT_DELAY_RANDOM_MIN = "lightDelay_randomTime_min";
        public static final String KEY_LIGHT_DELAY_RANDOM_MAX = "lightDelay_randomTime_max";

        public int deviceNum = 0;
        public int gameRounds = 1; // 游戏轮次
        public int gameInterval = 1; // 游戏间隔
        public boolean hitVoc = false; // 打击声音
        public com.sys.lummic.lxView.SoundItem lightOffRing = findSaveOptionByValue(0);// 关灯音效
        /**
         * deviceGroup and deviceRepeat are stored as 0/1 ints and read back as nonzero-is-true.
         */
        public boolean deviceGroup = false;
        public boolean deviceRepeat = false;
        /**
         * Parsed from "playerConfigs"; toJson writes only its size as playerNums, with the players
         * themselves inside the groups.
         */
        public final List<PianoDevice> playerConfigs = new ArrayList<>();
        public final List<PlayerGroup2> playerGpConfigs = new ArrayList<>();
        public int lighting0ffMode = 0; // 关灯方式
        public double lighting0ffTime = 0;// 自动消灯时间
        public int lightDelayMode = 0;// 延时点灯模式
        public double lightDelayFixedTime = 0;// 固定时间
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0; // 游戏结束模式
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;// 自动结束时间
        /**
         * Holds a gameModeOptions uid; parseExtra resolves "competitiveMode" through
         * findPathOption, so an unknown value becomes uid 0.
         */
        public com.sys.lummic.lxView.SoundItem competitiveMode = findPathOption(0);//竞赛方式
        public String playerName = null;   // the random screen's player label; none set: the default name

        public PlayerModeConfig() {
            initFromJson(null);
        }
        /**
         * Sets gameModel 5 before parsing; the default block has one player with ring uid 35 and
         * no groups, and errors are swallowed.
         */
        private void initFromJson(String str) {
            this.gameModel = 5;
            String jstr = str;
            try {
                if (TextUtils.isEmpty(str)) {
                    jstr = "{\"deviceNum\":\"4\",\"gameOverModel\":\"0\",\"gameInterval\":\"30\",\"lightOff_ring\":\"33\",\"playerConfigs\":[{\"id\":1,\"ring\":\"35\",\"colors\":[-65536]}],\"lightDelayMode\":\"0\",\"gameOver_time\":\"0:30\",\"gameRounds\":\"1\",\"id\":51,\"hitVoc\":\"0\",\"competitiveMode\":\"0\",\"playerNums\":\"1\",\"lighting0ffMode\":\"0\"}";
                }
                JSONObject jObj = new JSONObject(jstr);
                parseExtra(jObj);
            } catch (Exception ex) {
                // do nothing
            }
        }

        public PlayerModeConfig(String name) {
            initFromJson(null);
            this.gameName = name;
        }

        public PlayerModeConfig(String name, String str) {
            initFromJson(str);
            this.gameName = name;
        }

        /**
         * Counts devices across all groups.
         */
        public int getPlayerCount() {
            int count = 0;
            for (PlayerGroup2 gp : playerGpConfigs) {
                count += gp.items.size();
            }
            return count;
        }

        @Override
        public int getRowType() {
            return deviceNum;
        }

        /**
         * Serializes the groups, flags and timing; the competitive mode goes out as its uid.
         */
        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                JSONArray jgps = new JSONArray();
                for (PlayerGroup2 gp : playerGpConfigs) {
                    jgps.put(gp.toJson());
                }
                JSONObject gameCfg = new JSONObject();
                gameCfg.put(KEY_DEVICE_NUM, deviceNum);
                gameCfg.put(KEY_GAME_ROUNDS, gameRounds);
                gameCfg.put(KEY_GAME_INTERVAL, gameInterval);
                gameCfg.put(KEY_HIT_VOC, (hitVoc ? 1 : 0));
                gameCfg.put(KEY_LIGHT_OFF_RING, lightOffRing.uid);
                gameCfg.put(KEY_DEVICE_GROUP, (deviceGroup ? 1 : 0));
                gameCfg.put(KEY_DEVICE_REPEAT, (deviceRepeat ? 1 : 0));
                gameCfg.put(KEY_PLAYER_NUMS, playerConfigs.size());
                gameCfg.put(KEY_PLAYER_GP_CONFIGS, jgps);
                gameCfg.put(KEY_LIGHTING_OFF_MODE, lighting0ffMode);
                gameCfg.put(KEY_LIGHTING_OFF_TIME, lighting0ffTime);
                gameCfg.put(KEY_LIGHT_DELAY_MODE, lightDelayMode);
                gameCfg.put(KEY_LIGHT_DELAY_FIXED_TIME, lightDelayFixedTime);
                gameCfg.put(KEY_LIGHT_DELAY_RANDOM_MIN, lightDelayRandomMin);
                gameCfg.put(KEY_LIGHT_DELAY_RANDOM_MAX, lightDelayRandomMax);
                gameCfg.put(KEY_GAME_OVER_MODEL, gameOverModel);
                String got = String.format(Locale.ENGLISH,"%d:%d", gameOverTime / 60, gameOverTime % 60);
                gameCfg.put(KEY_GAME_OVER_TIME, got);
                gameCfg.put(KEY_GAME_OVER_FREQUENCY, gameOverFrequency);
                gameCfg.put(KEY_COMPETITIVE_MODE, competitiveMode.uid);
                obj.put("gameConfigs", gameCfg);
            } catch (Exception ignored) {

            }
            return obj;
        }

        /**
         * The network count is the number of players parsed from playerConfigs.
         */
        @Override
        public int getNetworkType() {
            return playerConfigs.size();
        }

        /**
         * Same end rule as the other timed modes: seconds for model 0, else -1.
         */
        @Override
        public int getDefaultPeriod() {
            if (gameOverModel == 0) {
                return gameOverTime;
            } else {
                return -1;
            }
        }

        /**
         * Returns -1 for null, -2 when a top-level key has the wrong type, else 0; absent numbers
         * become 0 and absent flags false.
         */
        @Override
        public int parseExtra(JSONObject jobj) {
            if (jobj == null) {
                return -1;
            }
            try {
                this.deviceNum = AppUtils.hasJsonValue(jobj, KEY_DEVICE_NUM) ? jobj.getInt(KEY_DEVICE_NUM) : 0;
                this.gameRounds = AppUtils.hasJsonValue(jobj, KEY_GAME_ROUNDS) ? jobj.getInt(KEY_GAME_ROUNDS) : 0;
                this.gameInterval = AppUtils.hasJsonValue(jobj, KEY_GAME_INTERVAL) ? jobj.getInt(KEY_GAME_INTERVAL) : 0;
                this.hitVoc = AppUtils.hasJsonValue(jobj, KEY_HIT_VOC) && jobj.getInt(KEY_HIT_VOC) != 0;
                int ringVal = AppUtils.hasJsonValue(jobj, KEY_LIGHT_OFF_RING) ? jobj.getInt(KEY_LIGHT_OFF_RING) : 0;
                this.deviceGroup = AppUtils.hasJsonValue(jobj, KEY_DEVICE_GROUP) && jobj.getInt(KEY_DEVICE_GROUP) != 0;
                this.deviceRepeat = AppUtils.hasJsonValue(jobj, KEY_DEVICE_REPEAT) && jobj.getInt(KEY_DEVICE_REPEAT) != 0;
                this.lighting0ffMode = AppUtils.hasJsonValue(jobj, KEY_LIGHTING_OFF_MODE) ? jobj.getInt(KEY_LIGHTING_OFF_MODE) : 0;
                this.lighting0ffTime = AppUtils.hasJsonValue(jobj, KEY_LIGHTING_OFF_TIME) ? jobj.getDouble(KEY_LIGHTING_OFF_TIME) : 0;
                this.lightDelayMode = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_MODE) ? jobj.getInt(KEY_LIGHT_DELAY_MODE) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_FIXED_TIME) ? jobj.getDouble(KEY_LIGHT_DELAY_FIXED_TIME) : 0;
                this.lightDelayRandomMin = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MIN) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MIN) : 0;
                this.lightDelayRandomMax = AppUtils.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MAX) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MAX) : 0;
                this.gameOverModel = AppUtils.hasJsonValue(jobj, KEY_GAME_OVER_MODEL) ? jobj.getInt(KEY_GAME_OVER_MODEL) : 0;
                this.gameOverFrequency = AppUtils.hasJsonValue(jobj, KEY_GAME_OVER_FREQUENCY) ? jobj.getInt(KEY_GAME_OVER_FREQUENCY) : 0;
                int competVal = AppUtils.hasJsonValue(jobj, KEY_COMPETITIVE_MODE) ? jobj.getInt(KEY_COMPETITIVE_MODE) : 0;
                String got = AppUtils.hasJsonValue(jobj, KEY_GAME_OVER_TIME) ? jobj.getString(KEY_GAME_OVER_TIME) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(got)) {
                    try {
                        String[] ret = got.split(":");
                        if (ret.length == 2) {
                            int min = Integer.parseInt(ret[0]);
                            int sec = Integer.parseInt(ret[1]);
                            this.gameOverTime = min * 60 + sec;
                        }
                    } catch (Exception ignored) {
                    }
                }
                lightOffRing.set(findSaveOptionByValue(ringVal));
                competitiveMode.set(findPathOption(competVal));
                this.playerConfigs.clear();
                JSONArray jarr = AppUtils.hasJsonValue(jobj, KEY_PLAYER_CONFIGS) ? jobj.getJSONArray(KEY_PLAYER_CONFIGS) : null;
                if (jarr != null) {
                    try {
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jo = jarr.getJSONObject(i);
                            // Players are KIND_MULTI, so their colors list is what toJson writes
                            // for them.
                            PianoDevice ckd = new PianoDevice(PianoDevice.KIND_MULTI);
                            int retCode = ckd.fromJson(jo);
                            if (retCode == 0) {
                                this.playerConfigs.add(ckd);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                this.playerGpConfigs.clear();
                JSONArray jgps = AppUtils.hasJsonValue(jobj, KEY_PLAYER_GP_CONFIGS) ? jobj.getJSONArray(KEY_PLAYER_GP_CONFIGS) : null;
                // Fallback when no groups are saved: players are grouped by markColor in list
                // order, each joining the first group whose color matches or starting a new one;
                // e.g. markCl values red, blue, red give two groups, the first holding two
                // players.
                if (jgps == null) { // 兼容处理
                    for (PianoDevice dev : playerConfigs) {
                        PlayerGroup2 pgr = null;
                        for (PlayerGroup2 t : playerGpConfigs) {
                            if (t.color == dev.markColor) {
                                pgr = t;
                                break;
                            }
                        }
                        if (pgr == null) {
                            pgr = new PlayerGroup2(dev);
                            playerGpConfigs.add(pgr);
                        } else {
                            // The group color equals dev.markColor here, so addItem can reject
                            // only the same object twice.
                            pgr.addItem(dev);
                        }
                    }
                    return 0;
                }
                try {
                    for (int i = 0; i < jgps.length(); i++) {
                        JSONObject jo = jgps.getJSONObject(i);
                        PlayerGroup2 gp = new PlayerGroup2();
                        // Saved groups build KIND_MULTI devices.
                        int retCode = gp.fromJson(jo, PianoDevice.KIND_MULTI);
                        if (retCode == 0) {
                            this.playerGpConfigs.add(gp);
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }
            return 0;
        }
        @Override
        public int parseJson(JSONObject jobj) {
            int ret = super.parseJson(jobj);
            if (ret == 0) {
                ret = parseExtra(this.gameConfigs);
            }
            return ret;
        }
    }

    /**
     * Config for gameModel 6: a light-on device setting, a focus count, end rules and groups of
     * PlayerGroup2.
     */
    public static class GameModeConfig extends BaseConfig {
        public final static String KEY_DEVICE_NUM = "deviceNum";
        public final static String KEY_GAME_ROUNDS = "gameRounds";
        public final static String KEY_GAME_INTERVAL = "gameInterval";
        public final static String KEY_HIT_VOC = "hitVoc";
        public final static String KEY_FOCUS_NUM = "focusNum";
        public final static String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public final static String KEY_LIGHT_ON_RING = "lightOn_ring";
        public final static String KEY_LIGHT_ON_COLOR = "lightOn_color";
        public final static String KEY_GAME_OVER_MODEL = "gameOverModel";
        public final static String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public final static String KEY_GAME_OVER_TIME = "gameOver_time";

        public final static String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public final static String KEY_GAME_PLAY_NAME = "gamePlay_name";
        public int deviceNum = 0;
        /**
         * rounds and interval are written under "gameRounds" and "gameInterval".
         */
        public int rounds = 1;
        public int interval = 1;
        public boolean hitVoc = false;
        public int focusNum = 1;
        /**
         * Starts as the entry with sid 0 and is then set by uid from "lightOff_ring" in
         * parseExtra.
         */
        public final com.sys.lummic.lxView.SoundItem lightOffSound = findSaveOptionByIndex(0);
        /**
         * Device 0 with ring uid 0 and the level 0 color; its ring, color and devName are written
         * as "lightOn_ring", "lightOn_color" and "gamePlay_name".
         */
        public final DeviceConfig lightOnConfig = new DeviceConfig(0, 0, 0);
        public int gameOverModel = 0;
        public int gameOverTime = 0;
        public int gameOverFrequency = 0;
        public final List<PlayerGroup2> playerGroups = new ArrayList<>();

        public GameModeConfig() {
            loadJson(null);
        }
        public GameModeConfig(String gameName) {
            loadJson(null);
            this.gameName = gameName;
        }
        public GameModeConfig(String gameName, String gameConfig) {
            loadJson(gameConfig);
            this.gameName = gameName;
        }
        /**
         * Counts devices across all groups.
         */
        public int countDevices() {
            int outCount = 0;
            for (PlayerGroup2 pair : playerGroups) outCount += pair.items.size();
            return outCount;
        }

        /**
         * Sets gameModel to MODEL_GAME first; an empty json uses the built-in block with focusNum
         * 2 and a -65536 light-on color, and errors are swallowed.
         */
        public final void loadJson(String json) {
            gameModel = MODEL_GAME;
            try {
                if(TextUtils.isEmpty(json))
                    json = "{\"gameOver_time\":\"0:30\",\"lightOn_color\":-65536,\"hitVoc\":\"1\",\"lightOff_ring\":\"33\",\"lightOn_ring\":\"35\",\"gameOverModel\":\"0\",\"focusNum\":\"2\",\"deviceNum\":\"4\",\"gameInterval\":\"30\",\"gameRounds\":\"1\",\"id\":50}";
                JSONObject config = new JSONObject(json);
                parseExtra(config);
            } catch (Exception ignored) { }
        }
        /**
         * Flattens lightOnConfig's ring, color and name into the block alongside the timing and
         * groups.
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONArray playerGroupArr = new JSONArray();
                for(PlayerGroup2 pair : playerGroups)
                    playerGroupArr.put(pair.toJson());
                JSONObject config = new JSONObject();
                config.put(KEY_DEVICE_NUM, deviceNum);
                config.put(KEY_GAME_ROUNDS, rounds);
                config.put(KEY_GAME_INTERVAL, interval);
                config.put(KEY_HIT_VOC, hitVoc ?1:0);
                config.put(KEY_FOCUS_NUM, focusNum);
                config.put(KEY_LIGHT_OFF_RING, lightOffSound.uid);
                config.put(KEY_LIGHT_ON_RING, lightOnConfig.ring.uid);
                config.put(KEY_LIGHT_ON_COLOR, lightOnConfig.color.color);
                config.put(KEY_GAME_PLAY_NAME, lightOnConfig.devName);
                config.put(KEY_GAME_OVER_MODEL, gameOverModel);
                config.put(KEY_GAME_OVER_TIME, String.format(Locale.ENGLISH,"%d:%d",gameOverTime /60, gameOverTime %60));
                config.put(KEY_GAME_OVER_FREQUENCY, gameOverFrequency);
                config.put(KEY_PLAYER_GP_CONFIGS, playerGroupArr);
                json.put("gameConfigs", config);
            } catch (Exception ignored) { }
            return json;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        /**
         * Unlike the other timed modes, a non-timed gameOverModel gives 0 rather than -1.
         */
        @Override
        public int getDefaultPeriod() {
            return gameOverModel ==0
                ? gameOverTime : 0;
        }

        @Override
        public int getRowType() {
            return deviceNum;
        }

        @Override
        public int parseJson(JSONObject baseCfg) {
            int ret = super.parseJson(baseCfg);
            if(ret ==0) ret = parseExtra(gameConfigs);
            return ret;
        }

        /**
         * Returns -1 for null, -2 when a key has the wrong type, else 0.
         */
        @Override
        public int parseExtra(JSONObject extraCfg) {
            if(extraCfg ==null) return -1;
            JSONArray groupArr;
            try {
                deviceNum = hasJsonValue(extraCfg,KEY_DEVICE_NUM)? extraCfg.getInt(KEY_DEVICE_NUM): 0;
                rounds = hasJsonValue(extraCfg, KEY_GAME_ROUNDS)? extraCfg.getInt(KEY_GAME_ROUNDS): 0;
                interval = hasJsonValue(extraCfg,KEY_GAME_INTERVAL)? extraCfg.getInt(KEY_GAME_INTERVAL): 0;
                hitVoc = hasJsonValue(extraCfg,KEY_HIT_VOC) && extraCfg.getInt(KEY_HIT_VOC) !=0;
                // An absent focusNum defaults to 2 here, while other absent numbers become 0.
                int focusNum =    hasJsonValue(extraCfg, KEY_FOCUS_NUM) ? extraCfg.getInt(KEY_FOCUS_NUM) : 2;
                int val_soundRing = hasJsonValue(extraCfg, KEY_LIGHT_OFF_RING) ? extraCfg.getInt(KEY_LIGHT_OFF_RING) : 0;
                int val_light = hasJsonValue(extraCfg, KEY_LIGHT_ON_RING) ? extraCfg.getInt(KEY_LIGHT_ON_RING) : 0;
                int val_color = hasJsonValue(extraCfg, KEY_LIGHT_ON_COLOR) ? extraCfg.getInt(KEY_LIGHT_ON_COLOR) : 0;
                gameOverModel = hasJsonValue(extraCfg, KEY_GAME_OVER_MODEL) ? extraCfg.getInt(KEY_GAME_OVER_MODEL) : 0;
                gameOverFrequency = hasJsonValue(extraCfg, KEY_GAME_OVER_FREQUENCY) ? extraCfg.getInt(KEY_GAME_OVER_FREQUENCY) : 0;
                final String nameDevs = hasJsonValue(extraCfg, KEY_GAME_PLAY_NAME) ? extraCfg.getString(KEY_GAME_PLAY_NAME) : null;
                final String str_Time = hasJsonValue(extraCfg, KEY_GAME_OVER_TIME) ? extraCfg.getString(KEY_GAME_OVER_TIME) : "0:0";
                groupArr = null;
                // Clamped to at least 1, e.g. 0 or -3 becomes 1.
                this.focusNum = Math.max(1, focusNum);
                this.gameOverTime = 0;
                if(!TextUtils.isEmpty(str_Time))
                try {
                    String[] parts = str_Time.split(":");
                    if(parts.length ==2)
                        gameOverTime = Integer.parseInt(parts[0]) *60 + Integer.parseInt(parts[1]);
                } catch (Exception e) { }
                // The targets are final fields, so they are updated through copyFrom and set rather than
                // reassigned. References held elsewhere keep pointing at the same objects.
                lightOffSound.set(findSaveOptionByValue(val_soundRing));
                lightOnConfig.ring.set(findSaveOptionByValue(val_light));
                lightOnConfig.color.copyFrom(findLightByCode(val_color));
                lightOnConfig.devName = nameDevs;
                playerGroups.clear();
                if (hasJsonValue(extraCfg, KEY_PLAYER_GP_CONFIGS))
                    groupArr = extraCfg.getJSONArray(KEY_PLAYER_GP_CONFIGS);
                // Fallback group: one KIND_SIMPLE device whose devCount is deviceNum and whose
                // devNo holds focusNum, with the light-on ring, color and name.
                if (groupArr ==null) {
                    PianoDevice base = new PianoDevice(PianoDevice.KIND_SIMPLE);
                    base.devCount = deviceNum;
                    base.devNo = this.focusNum;
                    base.ringOption.set(findSaveOptionByValue(val_light));
                    // An unlisted color code falls back to entry 0 through findLightByCode.
                    base.color.copyFrom(findLightByCode(val_color));
                    base.devName = nameDevs;
                    PlayerGroup2 player = new PlayerGroup2(base);
                    playerGroups.add(player);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            // a broken entry ends the list but keeps the groups read before it
            try {
                for (int i = 0; i < groupArr.length(); i++) {
                    JSONObject obj = groupArr.getJSONObject(i);
                    PlayerGroup2 player = new PlayerGroup2();
                    // Saved groups are parsed with kind 1, KIND_SIMPLE.
                    if (player.fromJson(obj, 1) ==0) playerGroups.add(player);
                }
            } catch (Exception ignored) { }
            return 0;
        }
    }

    /**
     * Config for gameModel 7: a device list with one center device number, a play-it device,
     * timing, end rules and PlayerGroup groups.
     */
    public static class CenterModeConfig extends BaseConfig{

        public final static String KEY_DEVICE_CONFIGS = "deviceConfigs";
        public final static String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public final static String KEY_DEVICE_NUM = "deviceNum";
        public final static String KEY_GAME_ROUNDS = "gameRounds";
        public final static String KEY_GAME_INTERVAL = "gameInterval";
        public final static String KEY_CENTER_DEV_NO = "centerDevNo";
        public final static String KEY_HIT_VOC = "hitVoc";
        public final static String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public final static String KEY_LIGHTING_OFF_MODE = "lighting0ffMode";
        public final static String KEY_LIGHTING_OFF_TIME = "lighting0ffTime";
        public final static String KEY_LIGHT_DELAY_MODE = "lightDelayMode";
        public final static String KEY_LIGHT_DELAY_FIXED_TIME = "lightDelay_fixedTime";
        public final static String KEY_LIGHT_DELAY_RANDOM_MIN = "lightDelay_randomTime_min";
        public final static String KEY_LIGHT_DELAY_RANDOM_MAX = "lightDelay_randomTime_max";
        public final static String KEY_GAME_OVER_MODEL = "gameOverModel";
        public final static String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public final static String KEY_GAME_OVER_TIME = "gameOver_time";

        public final static String KEY_PLY_IT_INFO = "PlyItInfo";

        /**
         * Final list refilled by parseExtra; toJson does not write it, and the devices travel
         * inside playerGpConfigs instead.
         */
        public final List<DeviceConfig> deviceConfigs = new ArrayList<>();
        public final List<PlayerGroup> playerGroups = new ArrayList<>();
        public int rounds = 1;
        public int interval = 1;
        /**
         * Matched against DeviceConfig.deviceNo by findCenterDevice and copied into the fallback
         * group player's devNo.
         */
        public int centerDevNo = 1;
        public boolean hitVoc = false;
        public com.sys.lummic.lxView.SoundItem lightOffSound = findSaveOptionByValue(0);
        public int lightOffMode = 0;
        public double lightOffTime = 0.;
        public int lightDelayMode = 0;
        public double lightDelayFixedTime = 0.;
        public double lightDelayRandomMin = 0.;
        public double lightDelayRandomMax = 0.;
        public int gameOverModel = 0;
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;
        /**
         * KIND_NONE device with id 0 and a copy of the entry for Color.RED; it is updated in place
         * from "PlyItInfo".
         */
        public final PianoDevice plyItInfo = new PianoDevice(PianoDevice.KIND_NONE, 0, Color.RED);

        /**
         * Takes the first device, then any later one whose deviceNo equals centerDevNo; e.g.
         * centerDevNo 3 over devices 1 to 4 gives device 3, and 9 gives device 1. Null only when
         * the list is empty.
         */
        public DeviceConfig findCenterDevice() {
            DeviceConfig outVal = null;
            for (DeviceConfig dc : deviceConfigs)
                if(outVal ==null || dc.deviceNo == centerDevNo)
                    outVal = dc;
            return outVal;
        }

        /**
         * Compares against devMac, not devName, and returns the first match; null or empty input
         * gives null.
         */
        public DeviceConfig findDeviceByName(String devName) {
            DeviceConfig outVal = null;
            if(!TextUtils.isEmpty(devName))
                for (DeviceConfig dc : deviceConfigs)
                    if(devName.equals(dc.devMac)) {
                        outVal = dc;
                        break;
                    }
            return outVal;
        }

        /**
         * Counts PlayerGroup2 entries across the groups.
         */
        public int countPlayers() {
            int outCount = 0;
            for (PlayerGroup player: playerGroups)
                outCount += player.items.size();
            return outCount;
        }
        public CenterModeConfig() {
            loadJson(null);
        }
        public CenterModeConfig(String gameName) {
            loadJson(null);
            this.gameName = gameName;
        }
        public CenterModeConfig(String gameName, String gameConfig) {
            loadJson(gameConfig);
            this.gameName = gameName;
        }
        /**
         * Sets gameModel MODEL_CENTER first; the built-in block has four devices, device 1 at
         * -65536, and centerDevNo 1.
         */
        private void loadJson(String json) {
            gameModel = MODEL_CENTER;
            try {
                if(TextUtils.isEmpty(json))
                    json = "{\"deviceNum\":\"4\",\"gameOverModel\":\"0\",\"lightDelayMode\":\"0\",\"lightOff_ring\":\"33\",\"id\":49,\"centerDevNo\":\"1\",\"gameInterval\":\"30\",\"gameRounds\":\"1\",\"gameOver_time\":\"0:30\",\"deviceConfigs\":[{\"devNo\":1,\"dev_color\":-65536,\"dev_ring\":\"0\"},{\"dev_color\":-16711936,\"dev_ring\":\"0\",\"devNo\":2},{\"dev_ring\":\"0\",\"devNo\":3,\"dev_color\":-16711936},{\"dev_color\":-16711936,\"devNo\":4,\"dev_ring\":\"0\"}],\"lighting0ffMode\":\"0\",\"hitVoc\":\"0\"}";
                JSONObject config = new JSONObject(json);
                parseExtra(config);
            } catch (Exception ignored) { }
        }

        /**
         * Writes the groups, timing and plyItInfo into the block.
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONObject config = new JSONObject();

                JSONArray playerGroupArr = new JSONArray();
                for (PlayerGroup player: playerGroups)
                    playerGroupArr.put(player.toJson());
                // deviceNum is the pods of the groups, as the config screen counts them. parseExtra
                // never reads it back.
                config.put(KEY_DEVICE_NUM, getRowType());
                config.put(KEY_GAME_ROUNDS, rounds);
                config.put(KEY_GAME_INTERVAL, interval);
                config.put(KEY_CENTER_DEV_NO, centerDevNo);
                config.put(KEY_HIT_VOC, hitVoc ?1:0);
                config.put(KEY_LIGHT_OFF_RING, lightOffSound.uid);
                config.put(KEY_LIGHTING_OFF_MODE, lightOffMode);
                config.put(KEY_LIGHTING_OFF_TIME, lightOffTime);
                config.put(KEY_LIGHT_DELAY_MODE, lightDelayMode);
                config.put(KEY_LIGHT_DELAY_FIXED_TIME, lightDelayFixedTime);
                config.put(KEY_LIGHT_DELAY_RANDOM_MIN, lightDelayRandomMin);
                config.put(KEY_LIGHT_DELAY_RANDOM_MAX, lightDelayRandomMax);
                config.put(KEY_GAME_OVER_MODEL, gameOverModel);
                config.put(KEY_GAME_OVER_TIME, String.format(Locale.ENGLISH,"%d:%d",gameOverTime /60, gameOverTime %60));
                config.put(KEY_GAME_OVER_FREQUENCY, gameOverFrequency);

                config.put(KEY_PLAYER_GP_CONFIGS, playerGroupArr);
                config.put(KEY_PLY_IT_INFO, plyItInfo.toJson());

                json.put("gameConfigs", config);
            } catch (Exception ignored) {}
            return json;
        }


        @Override
        public int getNetworkType() {
            return 1;
        }

        /**
         * Only gameOverModel 1 gives -1; every other model, including unknown ones, returns the
         * total seconds.
         */
        @Override
        public int getDefaultPeriod() {
            return gameOverModel ==1
                ? -1 : gameOverTime;
        }

        /**
         * Returns -1 for null, -2 when a key or device entry has the wrong type, else 0; unlike
         * the group loop, a broken device entry fails the whole parse.
         */
        @Override
        public int parseExtra(JSONObject extraCfg) {
            if(extraCfg ==null) return -1;
            JSONArray playerGroups;
            try {
                rounds = hasJsonValue(extraCfg,KEY_GAME_ROUNDS)? extraCfg.getInt(KEY_GAME_ROUNDS):0;
                interval = hasJsonValue(extraCfg,KEY_GAME_INTERVAL)? extraCfg.getInt(KEY_GAME_INTERVAL):0;
                // An absent centerDevNo gives 0, so findCenterDevice then matches only a device
                // numbered 0 and otherwise returns the first device.
                centerDevNo = hasJsonValue(extraCfg,KEY_CENTER_DEV_NO)? extraCfg.getInt(KEY_CENTER_DEV_NO):0;
                hitVoc = hasJsonValue(extraCfg,KEY_HIT_VOC) && extraCfg.getInt(KEY_HIT_VOC)!=0;
                int soundRing = hasJsonValue(extraCfg,KEY_LIGHT_OFF_RING)? extraCfg.getInt(KEY_LIGHT_OFF_RING):0;
                lightOffMode = hasJsonValue(extraCfg,KEY_LIGHTING_OFF_MODE)? extraCfg.getInt(KEY_LIGHTING_OFF_MODE):0;
                lightOffTime = hasJsonValue(extraCfg,KEY_LIGHTING_OFF_TIME)? extraCfg.getDouble(KEY_LIGHTING_OFF_TIME):0.;
                lightDelayMode = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_MODE)? extraCfg.getInt(KEY_LIGHT_DELAY_MODE):0;
                lightDelayFixedTime = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_FIXED_TIME)? extraCfg.getDouble(KEY_LIGHT_DELAY_FIXED_TIME):0.;
                lightDelayRandomMin = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_RANDOM_MIN)? extraCfg.getDouble(KEY_LIGHT_DELAY_RANDOM_MIN):0.;
                lightDelayRandomMax = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_RANDOM_MAX)? extraCfg.getDouble(KEY_LIGHT_DELAY_RANDOM_MAX):0.;
                gameOverModel = hasJsonValue(extraCfg,KEY_GAME_OVER_MODEL)? extraCfg.getInt(KEY_GAME_OVER_MODEL):0;
                gameOverFrequency = hasJsonValue(extraCfg, KEY_GAME_OVER_FREQUENCY)? extraCfg.getInt(KEY_GAME_OVER_FREQUENCY):0;
                JSONObject plyItInfo = hasJsonValue(extraCfg,KEY_PLY_IT_INFO)? extraCfg.getJSONObject(KEY_PLY_IT_INFO):null;
                // PlyItInfo updates the existing device only when present.
                if(plyItInfo!=null)
                    this.plyItInfo.fromJson(plyItInfo);
                String str_Time = hasJsonValue(extraCfg,KEY_GAME_OVER_TIME)? extraCfg.getString(KEY_GAME_OVER_TIME):"0:0";
                this.lightOffSound.set(findSaveOptionByValue(soundRing));
                this.gameOverTime = 0;
                if(!TextUtils.isEmpty(str_Time))
                try {
                    String[] parts = str_Time.split(":");
                    if(parts.length ==2)
                        gameOverTime = Integer.parseInt(parts[0]) *60 + Integer.parseInt(parts[1]);
                } catch (Exception e) { }
                // read deviceConfigs
                JSONArray deviceConfigs = hasJsonValue(extraCfg,KEY_DEVICE_CONFIGS)? extraCfg.getJSONArray(KEY_DEVICE_CONFIGS):null;
                this.deviceConfigs.clear();
                if(deviceConfigs!=null)
                    for (int i = 0; i < deviceConfigs.length(); i++) {
                        JSONObject obj = deviceConfigs.getJSONObject(i);
                        DeviceConfig dc = new DeviceConfig();
                        if(dc.fromJson(obj)==0) {
                            // Any stored devName is replaced by BRAND_NAME, a space and the
                            // number, e.g. device 2 gets BRAND_NAME + " 2".
                            dc.devName = BRAND_NAME + " " + dc.deviceNo;
                            this.deviceConfigs.add(dc);
                        }
                    }

                // read playerGroups
                this.playerGroups.clear();
                playerGroups = hasJsonValue(extraCfg,KEY_PLAYER_GP_CONFIGS)? extraCfg.getJSONArray(KEY_PLAYER_GP_CONFIGS):null;
                // Fallback: one PlayerGroup with one PlayerGroup2 holding a PianoDevice per
                // device; the group player's devCount is the device count and its devNo is
                // centerDevNo.
                if(playerGroups==null) {
                    PlayerGroup player = new PlayerGroup();
                    PlayerGroup2 group = new PlayerGroup2(this.deviceConfigs.size(),null,PianoDevice.KIND_SIMPLE);
                    group.player.devNo = centerDevNo;
                    for (DeviceConfig dc : this.deviceConfigs) {
                        // PianoDevice(DeviceConfig) keeps markColor at Color.RED, equal to the
                        // group color -65536, so addItem accepts every device.
                        PianoDevice dev = new PianoDevice(dc);
                        group.addItem(dev);
                        // The trace text is built and dropped; it affects nothing.
                        new StringBuilder().append("ActGmCenter  --  setGmCfig: ").append(dc.deviceNo)
                                .append("  ").append(dev.devNo).append("  ").append(dev.kind);
                    }
                    player.addPlayer(group);
                    this.playerGroups.add(player);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            // a broken entry ends the list but keeps the groups read before it
            try {
                for (int i = 0; i < playerGroups.length(); i++) {
                    JSONObject obj = playerGroups.getJSONObject(i);
                    PlayerGroup player = new PlayerGroup();
                    // Saved groups are parsed with kind 1, KIND_SIMPLE.
                    if(player.fromJson(obj, 1)==0)
                        this.playerGroups.add(player);
                }
            } catch (Exception ignored) { }

            return 0;
        }
        @Override
        public int parseJson(JSONObject baseCfg) {
            int ret = super.parseJson(baseCfg);
            if(ret ==0) ret = parseExtra(gameConfigs);
            return ret;
        }
        @Override
        public int getRowType() {
            return PlayerGroup.countPods(playerGroups);
        }
    }

    /**
     * Config for gameModel 8: a device list, level and sequence flags, success and fail sounds,
     * and PlayerGroup groups.
     */
    public static class RingGameConfig extends BaseConfig {
        public boolean autoRestart;
        public final List<DeviceConfig> devices;
        public final List<PlayerGroup> playerGroups;
        public boolean staySeq;
        public com.sys.lummic.lxView.SoundItem gameFailRing;
        public int gameInterval;
        public boolean stayLevel;
        public int gameLevels;
        public boolean initLightOn;
        public double lightDelayFixedTime;
        public com.sys.lummic.lxView.SoundItem gameSuccessRing;
        public static final String DEVICE_NUM_KEY = "deviceNum";
        public static final String GAME_INTERVAL_KEY = "gameInterval";
        public static final String GAME_LEVELS_KEY = "gameLevels";
        public static final String INIT_LIGHT_ON_KEY = "initLightOn";
        public static final String STAY_LEVEL_KEY = "stayLevel";
        public static final String STAY_SEQ_KEY = "staySeq";
        public static final String AUTO_RESTART_KEY = "autoRestart";
        public static final String GAME_SUCCESS_RING_KEY = "gameSuccessRing";
        public static final String GAME_FAIL_RING_KEY = "gameFailRing";
        public static final String LIGHT_DELAY_FIXED_TIME_KEY = "lightDelay_fixedTime";
        public static final String DEVICE_CONFIGS_KEY = "deviceConfigs";
        public static final String PLAYER_GROUP_CONFIGS_KEY = "playerGpConfigs";

        /**
         * Fields are assigned before init so parseExtra finds the lists and sound items ready;
         * staySeq starts true, but parseExtra sets it false when the key is absent.
         */
        public RingGameConfig() {
            this.gameInterval = 1;
            this.gameLevels = 0;
            this.initLightOn = false;
            this.stayLevel = false;
            this.staySeq = true;
            this.autoRestart = false;
            this.gameSuccessRing = findSaveOptionByValue(0);
            this.gameFailRing = findSaveOptionByValue(0);
            this.lightDelayFixedTime = 0.0d;
            this.devices = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
        }

        public RingGameConfig(String title) {
            this.gameInterval = 1;
            this.gameLevels = 0;
            this.initLightOn = false;
            this.stayLevel = false;
            this.staySeq = true;
            this.autoRestart = false;
            this.gameSuccessRing = findSaveOptionByValue(0);
            this.gameFailRing = findSaveOptionByValue(0);
            this.lightDelayFixedTime = 0.0d;
            this.devices = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
            this.gameName = title;
        }

        public RingGameConfig(String title, String data) {
            this.gameInterval = 1;
            this.gameLevels = 0;
            this.initLightOn = false;
            this.stayLevel = false;
            this.staySeq = true;
            this.autoRestart = false;
            this.gameSuccessRing = findSaveOptionByValue(0);
            this.gameFailRing = findSaveOptionByValue(0);
            this.lightDelayFixedTime = 0.0d;
            this.devices = new ArrayList();
            this.playerGroups = new ArrayList();
            init(data);
            this.gameName = title;
        }

        /**
         * Sets gameModel 8 first; the built-in block has four devices with ring uids 10 to 13 and
         * two levels.
         */
        private void init(String data) {
            this.gameModel = 8;
            try {
                if (TextUtils.isEmpty(data)) {
                    data = "{\"gameFailRing\":\"39\",\"autoRestart\":\"1\",\"gameInterval\":\"3\",\"gameSuccessRing\":\"36\",\"initLightOn\":\"1\",\"deviceConfigs\":[{\"dev_ring\":\"10\",\"devNo\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_color\":-39424,\"dev_ring\":\"11\"},{\"dev_ring\":\"12\",\"dev_color\":-256,\"devNo\":3},{\"devNo\":4,\"dev_color\":-16711936,\"dev_ring\":\"13\"}],\"stayLevel\":\"0\",\"lightDelay_fixedTime\":\"1\",\"gameLevels\":\"2\",\"deviceNum\":\"4\",\"staySeq\":\"1\",\"id\":53}";
                }
                parseExtra(new JSONObject(data));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int parseJson(JSONObject data) {
            int i = super.parseJson(data);
            if (i != 0) {
                return i;
            }
            return parseExtra(this.gameConfigs);
        }

        /**
         * Returns -1 for null, -2 when a key or device entry has the wrong type, else 0; absent
         * numbers become 0 and absent flags false.
         */
        @Override
        public int parseExtra(JSONObject data) {
            JSONArray deviceArray;
            if (data == null) {
                return -1;
            }
            try {
                int deviceIndex;
                JSONArray playerGroupArray;
                JSONObject deviceJson;
                this.gameInterval = AppUtils.hasJsonValue(data, GAME_INTERVAL_KEY) ? data.getInt(GAME_INTERVAL_KEY) : 0;
                this.gameLevels = AppUtils.hasJsonValue(data, GAME_LEVELS_KEY) ? data.getInt(GAME_LEVELS_KEY) : 0;
                this.initLightOn = AppUtils.hasJsonValue(data, INIT_LIGHT_ON_KEY) && data.getInt(INIT_LIGHT_ON_KEY) != 0;
                this.stayLevel = AppUtils.hasJsonValue(data, STAY_LEVEL_KEY) && data.getInt(STAY_LEVEL_KEY) != 0;
                this.staySeq = AppUtils.hasJsonValue(data, STAY_SEQ_KEY) && data.getInt(STAY_SEQ_KEY) != 0;
                this.autoRestart = AppUtils.hasJsonValue(data, AUTO_RESTART_KEY) && data.getInt(AUTO_RESTART_KEY) != 0;
                int successRingId = AppUtils.hasJsonValue(data, GAME_SUCCESS_RING_KEY) ? data.getInt(GAME_SUCCESS_RING_KEY) : 0;
                int failRingId = AppUtils.hasJsonValue(data, GAME_FAIL_RING_KEY) ? data.getInt(GAME_FAIL_RING_KEY) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(data, LIGHT_DELAY_FIXED_TIME_KEY) ? data.getDouble(LIGHT_DELAY_FIXED_TIME_KEY) : 0.0d;
                // The ring items are updated through set rather than reassigned, so the same
                // instances stay in the fields.
                this.gameSuccessRing.set(findSaveOptionByValue(successRingId));
                this.gameFailRing.set(findSaveOptionByValue(failRingId));
                if (AppUtils.hasJsonValue(data, DEVICE_CONFIGS_KEY)) {
                    deviceArray = data.getJSONArray(DEVICE_CONFIGS_KEY);
                } else {
                    deviceArray = null;
                }
                this.devices.clear();
                if (deviceArray != null) {
                    deviceIndex = 0;
                    while (deviceIndex < deviceArray.length()) {
                        deviceJson = deviceArray.getJSONObject(deviceIndex);
                        DeviceConfig deviceConfig = new DeviceConfig();
                        if (deviceConfig.fromJson(deviceJson) == 0) {
                            this.devices.add(deviceConfig);
                        }
                        deviceIndex++;
                    }
                }
                this.playerGroups.clear();
                if (AppUtils.hasJsonValue(data, PLAYER_GROUP_CONFIGS_KEY)) {
                    playerGroupArray = data.getJSONArray(PLAYER_GROUP_CONFIGS_KEY);
                } else {
                    playerGroupArray = null;
                }
                if (playerGroupArray == null) {
                    // No saved groups: put every device into one default group
                    PlayerGroup playerGroup = new PlayerGroup();
                    // The group player takes devCount from the device count and a null name.
                    PlayerGroup2 playerGroup2 = new PlayerGroup2(this.devices.size(), null, PianoDevice.KIND_SIMPLE);
                    Iterator it = this.devices.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        DeviceConfig config = (DeviceConfig) it.next();
                        PianoDevice pd = new PianoDevice(config);
                        // Each PianoDevice keeps markColor Color.RED, matching the group color, so
                        // every device is added.
                        playerGroup2.addItem(pd);
                        // The StringBuilder only assembles trace text that nothing reads.
                        StringBuilder sb = new StringBuilder();
                        sb.append("GmMemoryCfg  --  setGmCfig: ");
                        sb.append(config.deviceNo);
                        sb.append("  ");
                        sb.append(pd.devNo);
                        sb.append("  ");
                        sb.append(pd.kind);
                    }
                    playerGroup.addPlayer(playerGroup2);
                    this.playerGroups.add(playerGroup);
                    return 0;
                }
                try {
                    for (int groupIndex = 0; groupIndex < playerGroupArray.length(); groupIndex++) {
                        JSONObject groupJson = playerGroupArray.getJSONObject(groupIndex);
                        PlayerGroup pg = new PlayerGroup();
                        // Saved groups are parsed with kind 1, KIND_SIMPLE.
                        if (pg.fromJson(groupJson, 1) == 0) {
                            this.playerGroups.add(pg);
                        }
                    }
                } catch (Exception ignored) {
                }
                return 0;
            } catch (Exception e3) {
                e3.printStackTrace();
                return -2;
            }
        }

        /**
         * No timed end, so always -1.
         */
        @Override
        public int getDefaultPeriod() {
            return -1;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        /**
         * The pod total from countPods, which toJson also writes as deviceNum.
         */
        @Override
        public int getRowType() {
            return PlayerGroup.countPods(this.playerGroups);
        }

        /**
         * Writes the groups but not the devices, so the devices are saved only as group members.
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONObject extras = new JSONObject();
                JSONArray playerGpConfigs = new JSONArray();
                for (PlayerGroup playerGroup : this.playerGroups) {
                    playerGpConfigs.put(playerGroup.toJson());
                }
                extras.put(DEVICE_NUM_KEY, getRowType());
                extras.put(GAME_INTERVAL_KEY, this.gameInterval);
                extras.put(GAME_LEVELS_KEY, this.gameLevels);
                extras.put(INIT_LIGHT_ON_KEY, this.initLightOn ? 1 : 0);
                extras.put(STAY_LEVEL_KEY, this.stayLevel ? 1 : 0);
                extras.put(STAY_SEQ_KEY, this.staySeq ? 1 : 0);
                extras.put(AUTO_RESTART_KEY, this.autoRestart ? 1 : 0);
                extras.put(GAME_SUCCESS_RING_KEY, this.gameSuccessRing.uid);
                extras.put(GAME_FAIL_RING_KEY, this.gameFailRing.uid);
                extras.put(LIGHT_DELAY_FIXED_TIME_KEY, this.lightDelayFixedTime);
                extras.put(PLAYER_GROUP_CONFIGS_KEY, playerGpConfigs);
                json.put("gameConfigs", extras);
            } catch (Exception ignored) {
            }
            return json;
        }

        /**
         * Counts PlayerGroup2 entries across the groups.
         */
        public int countPlayers() {
            int num = 0;
            for (PlayerGroup playerGroup : this.playerGroups) {
                num += playerGroup.items.size();
            }
            return num;
        }

        /**
         * First device whose devMac equals mac; null or empty input gives null.
         */
        public DeviceConfig findDeviceByMac(String mac) {
            if (TextUtils.isEmpty(mac)) {
                return null;
            }
            for (DeviceConfig device : this.devices) {
                if (mac.equals(device.devMac)) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * Config for gameModel 9: a flat device list and an initial-light flag, with no groups or
     * timing.
     */
    public static class SingleDeviceConfig extends BaseConfig {
        public final List<DeviceConfig> devices;
        public boolean initLightOn;
        public static final String INIT_LIGHT_ON_KEY = "initLightOn";
        public static final String DEVICE_NUM_KEY = "deviceNum";
        public static final String DEVICE_CONFIGS_KEY = "deviceConfigs";

        /**
         * Fields are set before init so parseExtra can fill the list.
         */
        public SingleDeviceConfig() {
            this.initLightOn = false;
            this.devices = new ArrayList();
            init(null);
        }

        public SingleDeviceConfig(String title) {
            this.initLightOn = false;
            this.devices = new ArrayList();
            init(null);
            this.gameName = title;
        }

        public SingleDeviceConfig(String title, String data) {
            this.initLightOn = false;
            this.devices = new ArrayList();
            init(data);
            this.gameName = title;
        }

        /**
         * Sets gameModel 9 first; the built-in block has four devices with ring uids 21, 23, 26
         * and 28.
         */
        private void init(String json) {
            this.gameModel = 9;
            try {
                if (TextUtils.isEmpty(json)) {
                    json = "{\"deviceConfigs\":[{\"dev_ring\":\"21\",\"devNo\":1,\"dev_color\":-65536},{\"dev_color\":-39424,\"devNo\":2,\"dev_ring\":\"23\"},{\"dev_ring\":\"26\",\"dev_color\":-256,\"devNo\":3},{\"dev_color\":-16711936,\"devNo\":4,\"dev_ring\":\"28\"}],\"deviceNum\":\"4\",\"initLightOn\":\"0\",\"id\":52}";
                }
                parseExtra(new JSONObject(json));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int parseJson(JSONObject data) {
            int i = super.parseJson(data);
            if (i != 0) {
                return i;
            }
            return parseExtra(this.gameConfigs);
        }

        /**
         * Returns -1 for null, -2 when a key or entry has the wrong type, else 0; a device whose
         * fromJson fails is skipped.
         */
        @Override
        public int parseExtra(JSONObject data) {
            if (data == null) {
                return -1;
            }
            try {
                this.initLightOn = AppUtils.hasJsonValue(data, INIT_LIGHT_ON_KEY) && data.getInt(INIT_LIGHT_ON_KEY) != 0;
                JSONArray deviceArray;
                if (AppUtils.hasJsonValue(data, DEVICE_CONFIGS_KEY)) {
                    deviceArray = data.getJSONArray(DEVICE_CONFIGS_KEY);
                } else {
                    deviceArray = null;
                }
                this.devices.clear();
                if (deviceArray != null) {
                    for (int deviceIndex = 0; deviceIndex < deviceArray.length(); deviceIndex++) {
                        JSONObject deviceJson = deviceArray.getJSONObject(deviceIndex);
                        DeviceConfig deviceConfig = new DeviceConfig();
                        // Only result 0 adds the device; the switch falls through to an empty
                        // default for every other result.
                        switch (deviceConfig.fromJson(deviceJson)) {
                            case 0:
                                this.devices.add(deviceConfig);
                            default:
                        }
                    }
                    return 0;
                }
                return 0;
            } catch (Exception ex) {
                return -2;
            }
        }

        /**
         * No timed end, so always -1.
         */
        @Override
        public int getDefaultPeriod() {
            return -1;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public int getRowType() {
            return this.devices.size();
        }

        /**
         * deviceNum is written as the list size and each device through its own toJson, which
         * fromJson reads back.
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONObject extras = new JSONObject();
                JSONArray deviceConfigs = new JSONArray();
                for (DeviceConfig device : this.devices) {
                    deviceConfigs.put(device.toJson());
                }
                extras.put(INIT_LIGHT_ON_KEY, this.initLightOn ? 1 : 0);
                extras.put(DEVICE_NUM_KEY, this.devices.size());
                extras.put(DEVICE_CONFIGS_KEY, deviceConfigs);
                json.put("gameConfigs", extras);
            } catch (Exception ignored) {
            }
            return json;
        }

        /**
         * Same lookup as RingGameConfig.findDeviceByMac, over this list.
         */
        public DeviceConfig findDeviceByMac(String mac) {
            if (TextUtils.isEmpty(mac)) {
                return null;
            }
            for (DeviceConfig device : this.devices) {
                if (mac.equals(device.devMac)) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * Config for gameModel 10: players with colors, groups of PlayerGroup2, a light-off sound and
     * a competitive mode, with no timing fields.
     */
    public static class PlayerGameConfig extends BaseConfig {
        public boolean hitVoc;
        public String playerName = null;   // the lap-timing screen's player label; none set: the default name
        public final List<PianoDevice> playerConfigs;
        public final List<PlayerGroup2> playerGroups;
        public boolean initLightOn;
        public boolean deviceGroup;
        public int deviceNum;
        public com.sys.lummic.lxView.SoundItem lightOffRing;
        public com.sys.lummic.lxView.SoundItem competitiveMode;
        public static final String DEVICE_NUM_KEY = "deviceNum";
        public static final String INIT_LIGHT_ON_KEY = "initLightOn";
        public static final String HIT_VOC_KEY = "hitVoc";
        public static final String LIGHT_OFF_RING_KEY = "lightOff_ring";
        public static final String DEVICE_GROUP_KEY = "deviceGroup";
        public static final String PLAYER_NUMS_KEY = "playerNums";
        public static final String COMPETITIVE_MODE_KEY = "competitiveMode";
        public static final String PLAYER_CONFIGS_KEY = "playerConfigs";
        public static final String PLAYER_GROUP_CONFIGS_KEY = "playerGpConfigs";

        /**
         * Fields are set before init so parseExtra finds the lists and items ready.
         */
        public PlayerGameConfig() {
            this.deviceNum = 0;
            this.initLightOn = false;
            this.hitVoc = false;
            this.lightOffRing = findSaveOptionByValue(0);
            this.deviceGroup = false;
            this.competitiveMode = findPathOption(0);
            this.playerConfigs = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
        }

        public PlayerGameConfig(String title) {
            this.deviceNum = 0;
            this.initLightOn = false;
            this.hitVoc = false;
            this.lightOffRing = findSaveOptionByValue(0);
            this.deviceGroup = false;
            this.competitiveMode = findPathOption(0);
            this.playerConfigs = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
            this.gameName = title;
        }

        public PlayerGameConfig(String title, String data) {
            this.deviceNum = 0;
            this.initLightOn = false;
            this.hitVoc = false;
            this.lightOffRing = findSaveOptionByValue(0);
            this.deviceGroup = false;
            this.competitiveMode = findPathOption(0);
            this.playerConfigs = new ArrayList();
            this.playerGroups = new ArrayList();
            init(data);
            this.gameName = title;
        }

        /**
         * Sets gameModel 10 first; the built-in block has deviceNum 1 and one player with ring uid
         * 35.
         */
        private void init(String data) {
            this.gameModel = 10;
            try {
                if (TextUtils.isEmpty(data)) {
                    data = "{\"deviceNum\":\"1\",\"gameOverModel\":\"0\",\"gameInterval\":\"30\",\"lightOff_ring\":\"33\",\"playerConfigs\":[{\"id\":1,\"ring\":\"35\",\"colors\":[-65536]}],\"lightDelayMode\":\"0\",\"gameOver_time\":\"0:30\",\"gameRounds\":\"1\",\"id\":51,\"hitVoc\":\"0\",\"competitiveMode\":\"0\",\"playerNums\":\"1\",\"lighting0ffMode\":\"0\"}";
                }
                parseExtra(new JSONObject(data));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int parseJson(JSONObject data) {
            int i = super.parseJson(data);
            if (i != 0) {
                return i;
            }
            return parseExtra(this.gameConfigs);
        }

        /**
         * Returns -1 for null, -2 when a top-level key has the wrong type, else 0.
         */
        @Override
        public int parseExtra(JSONObject data) {
            JSONArray playerArray;
            JSONArray playerGroupArray;
            if (data == null) {
                return -1;
            }
            try {
                // Same fallback rules as RingGameConfig: missing numbers become 0 and missing
                // flags false. Keys this method does not read, such as "gameRounds" in the default
                // JSON, are ignored.
                this.deviceNum = AppUtils.hasJsonValue(data, DEVICE_NUM_KEY) ? data.getInt(DEVICE_NUM_KEY) : 0;
                this.initLightOn = AppUtils.hasJsonValue(data, INIT_LIGHT_ON_KEY) && data.getInt(INIT_LIGHT_ON_KEY) != 0;
                this.hitVoc = AppUtils.hasJsonValue(data, HIT_VOC_KEY) && data.getInt(HIT_VOC_KEY) != 0;
                int ringId = AppUtils.hasJsonValue(data, LIGHT_OFF_RING_KEY) ? data.getInt(LIGHT_OFF_RING_KEY) : 0;
                this.deviceGroup = AppUtils.hasJsonValue(data, DEVICE_GROUP_KEY) && data.getInt(DEVICE_GROUP_KEY) != 0;
                int modeId = AppUtils.hasJsonValue(data, COMPETITIVE_MODE_KEY) ? data.getInt(COMPETITIVE_MODE_KEY) : 0;
                this.lightOffRing.set(findSaveOptionByValue(ringId));
                // An unknown competitive mode resolves to uid 0.
                this.competitiveMode.set(findPathOption(modeId));
                if (AppUtils.hasJsonValue(data, PLAYER_CONFIGS_KEY)) {
                    playerArray = data.getJSONArray(PLAYER_CONFIGS_KEY);
                } else {
                    playerArray = null;
                }
                this.playerConfigs.clear();
                if (playerArray != null) {
                    try {
                        for (int i = 0; i < playerArray.length(); i++) {
                            JSONObject obj = playerArray.getJSONObject(i);
                            // Players are KIND_NONE here, unlike PlayerModeConfig's KIND_MULTI, so
                            // only "gmclrAry" or "colors" in the JSON fill their colors list.
                            PianoDevice player = new PianoDevice(PianoDevice.KIND_NONE);
                            if (player.fromJson(obj) == 0) {
                                this.playerConfigs.add(player);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                this.playerGroups.clear();
                if (AppUtils.hasJsonValue(data, PLAYER_GROUP_CONFIGS_KEY)) {
                    playerGroupArray = data.getJSONArray(PLAYER_GROUP_CONFIGS_KEY);
                } else {
                    playerGroupArray = null;
                }
                if (playerGroupArray == null) {
                    // No saved groups: group the players by their mark color
                    for (PianoDevice player : this.playerConfigs) {
                        PlayerGroup2 attachedGroup = null;
                        for (PlayerGroup2 group : this.playerGroups) {
                            if (group.color == player.markColor) {
                                attachedGroup = group;
                                break;
                            }
                        }
                        if (attachedGroup == null) {
                            PlayerGroup2 bindGroup = new PlayerGroup2(player);
                            this.playerGroups.add(bindGroup);
                        } else {
                            attachedGroup.addItem(player);
                        }
                    }
                    return 0;
                }
                try {
                    for (int groupIndex = 0; groupIndex < playerGroupArray.length(); groupIndex++) {
                        JSONObject groupJson = playerGroupArray.getJSONObject(groupIndex);
                        PlayerGroup2 group = new PlayerGroup2();
                        // Saved groups are parsed with kind 0, KIND_NONE.
                        if (group.fromJson(groupJson, 0) == 0) {
                            this.playerGroups.add(group);
                        }
                    }
                } catch (Exception ignored) {
                }
                return 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }
        }

        /**
         * Always 0.
         */
        @Override
        public int getDefaultPeriod() {
            return 0;
        }

        /**
         * Counts playerConfigs, which toJson records only as playerNums.
         */
        @Override
        public int getNetworkType() {
            return this.playerConfigs.size();
        }

        @Override
        public int getRowType() {
            return this.deviceNum;
        }

        /**
         * Writes the groups and flags; players appear only inside playerGpConfigs.
         */
        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONArray playerGpConfigs = new JSONArray();
                for (PlayerGroup2 playerGroup2 : this.playerGroups) {
                    playerGpConfigs.put(playerGroup2.toJson());
                }
                JSONObject extras = new JSONObject();
                extras.put(DEVICE_NUM_KEY, this.deviceNum);
                extras.put(INIT_LIGHT_ON_KEY, this.initLightOn ? 1 : 0);
                extras.put(HIT_VOC_KEY, this.hitVoc ? 1 : 0);
                extras.put(LIGHT_OFF_RING_KEY, this.lightOffRing.uid);
                extras.put(DEVICE_GROUP_KEY, this.deviceGroup ? 1 : 0);
                extras.put(PLAYER_NUMS_KEY, this.playerConfigs.size());
                extras.put(PLAYER_GROUP_CONFIGS_KEY, playerGpConfigs);
                extras.put(COMPETITIVE_MODE_KEY, this.competitiveMode.uid);
                json.put("gameConfigs", extras);
            } catch (Exception ignored) {
            }
            return json;
        }

        /**
         * Counts devices across all groups.
         */
        public int countPlayers() {
            int num = 0;
            for (PlayerGroup2 playerGroup : this.playerGroups) {
                num += playerGroup.items.size();
            }
            return num;
        }
    }

    /**
     * One round of play: item sets of PlaySession objects built from one of four group layouts,
     * plus round timing.
     */
    public static class GameRound {
        public long elapsedTime;
        public long endTime;
        public final List<GameItemSet> itemSets;
        public int roundIndex;
        public long startTime;

        /**
         * One item set with a session per device, in order; the set is added even when devices is
         * empty. Each session's color comes from IndexUtil.mapIndex of a running sequence number.
         */
        public GameRound(int roundIndex, List<PianoDevice> devices, String name) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (devices != null) {
                int seq = 0;
                GameItemSet itemSet = new GameItemSet();
                this.itemSets.add(itemSet);
                for (PianoDevice device : devices) {
                    itemSet.addItem(new PlaySession(device, IndexUtil.mapIndex(seq)));
                    seq++;
                }
            }
        }

        /**
         * One item set per PlayerGroup2 with a session per device; the sequence keeps counting
         * across groups, so groups of 2 and 3 devices get mapIndex(0) to mapIndex(4). Empty groups
         * add no set.
         */
        public GameRound(int roundIndex, List<PlayerGroup2> playerGroups) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (playerGroups != null) {
                int seq = 0;
                for (PlayerGroup2 playerGroup2 : playerGroups) {
                    GameItemSet itemSet = new GameItemSet();
                    Iterator it = playerGroup2.items.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PianoDevice obj = (PianoDevice) it.next();
                        itemSet.addItem(new PlaySession(obj, IndexUtil.mapIndex(seq)));
                        seq++;
                    }
                    if (itemSet.items.size() > 0) {
                        this.itemSets.add(itemSet);
                    }
                }
            }
        }

        /**
         * One set per PlayerGroup with a session per PlayerGroup2 that has a player; the session's
         * device is that player and its devices list copies the group's items. A PlayerGroup whose
         * entries all lack a player adds no set.
         */
        public GameRound(int roundIndex, List<PlayerGroup> playerGroups, int mode) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (playerGroups != null) {
                int seq = 0;
                for (PlayerGroup playerGroup : playerGroups) {
                    GameItemSet itemSet = new GameItemSet();
                    for (PlayerGroup2 playerGroup2 : playerGroup.items) {
                        PianoDevice pd = playerGroup2.player;
                        if (pd != null) {
                            itemSet.addItem(new PlaySession(pd, IndexUtil.mapIndex(seq), playerGroup2.items));
                            seq++;
                        }
                    }
                    if (itemSet.items.size() > 0) {
                        this.itemSets.add(itemSet);
                    }
                }
            }
        }

        /**
         * One set per SongList with a session per GmSettings; PlaySession takes each song's
         * focusRing as its device.
         */
        public GameRound(int roundIndex, List<SongList> songLists, boolean ignored) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (songLists != null) {
                int seq = 0;
                for (SongList songList : songLists) {
                    GameItemSet itemSet = new GameItemSet();
                    Iterator it = songList.songs.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        GmSettings obj = (GmSettings) it.next();
                        itemSet.addItem(new PlaySession(obj, IndexUtil.mapIndex(seq)));
                        seq++;
                    }
                    if (itemSet.items.size() > 0) {
                        this.itemSets.add(itemSet);
                    }
                }
            }
        }

        /**
         * Highest matchCount over all sessions, or 0 when there are none.
         */
        public int maxMatchCount() {
            int max = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.matchCount >= max) {
                        max = session.matchCount;
                    }
                }
            }
            return max;
        }

        /**
         * Highest doneCount over all sessions, or 0 when there are none.
         */
        public int maxDoneCount() {
            int max = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.doneCount >= max) {
                        max = session.doneCount;
                    }
                }
            }
            return max;
        }

        /**
         * Highest per-device hit count, e.g. a session with 7 hits over 3 devices counts 2.
         */
        public int maxHitsPerDevice() {
            int max = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    int hits = session.getHitsPerDevice();
                    if (hits >= max) {
                        max = hits;
                    }
                }
            }
            return max;
        }

        /**
         * Total number of sessions across all sets.
         */
        public int countSessions() {
            int count = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession ignored : itemSet.items) {
                    count++;
                }
            }
            return count;
        }

        /**
         * First session, in set and session order, for which isHit is true; null or empty devMac
         * gives null.
         */
        public PlaySession findHitSession(boolean isHits, String devMac) {
            if (TextUtils.isEmpty(devMac)) {
                return null;
            }
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.isHit(isHits, devMac)) {
                        return session;
                    }
                }
            }
            return null;
        }

        /**
         * Counts sessions whose current record was ever pressed; sessions without a current record
         * are not counted.
         */
        public int countEverPressed() {
            int count = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.currentRecord != null && session.currentRecord.everPressed) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * True when every session's current record was ever pressed; with no sessions it is true,
         * since 0 equals 0.
         */
        public boolean allEverPressed() {
            int pressed = 0;
            int total = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    total++;
                    if (session.currentRecord != null && session.currentRecord.everPressed) {
                        pressed++;
                    }
                }
            }
            return pressed == total;
        }

        /**
         * Sets the start time and clears hitCount on every session; the other counters stay.
         */
        public void setStartTime(long time) {
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    session.startTime = time;
                    session.hitCount = 0;
                }
            }
        }

        /**
         * Resets round timing to time and calls reset on every session, which clears counters and
         * currentRecord but not the record lists.
         */
        public void restart(long time) {
            this.elapsedTime = 0L;
            this.startTime = time;
            this.endTime = time;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    session.reset();
                }
            }
        }
    }

    /**
     * Press statistics for one id: a list of PressRecord and right, wrong, hit and locked counts
     * driven by recordHit.
     */
    public static class SessionStats {
        public long startTime = 0;
        public final List<GameConfigs.PressRecord> records = new ArrayList<GameConfigs.PressRecord>();
        public int id = 0;
        public GameConfigs.PressRecord current = null;

        public int totalCount = 0;
        public long lastTime = 0;
        public long firstTime = 0;
        public long spanTime = 0;
        public int hitCount = 0;
        public int rightCount = 0;
        public int wrongCount = 0;
        public int lockedCount = 0;

        public void addRecord(GameConfigs.PressRecord record) {
            this.records.add(record);
        }

        /**
         * Time of the last record, or 0 when there are none.
         */
        public long getLastValue() {
            if (this.records.size() > 0) {
                GameConfigs.PressRecord item = records.get(records.size() - 1);
                return item.time;
            }
            return 0;
        }

        /**
         * Integer mean of the record times, e.g. 100, 150 and 201 give 451 / 3 = 150; 0 when there
         * are none.
         */
        public long getAverageValue() {
            long average = 0;

            long totalValue = 0;
            long totalCount = 0;
            for (GameConfigs.PressRecord item : records) {
                totalCount++;
                totalValue += item.time;
            }
            if (totalCount != 0) {
                average = totalValue / totalCount;
            }
            return average;
        }

        /**
         * startTime is the construction time in milliseconds.
         */
        public SessionStats(int ix) {
            this.startTime = System.currentTimeMillis();
            this.id = ix;
            this.records.clear();
        }

        /**
         * Returns -1 for an empty name or negative time, else 0. With a current record the press
         * is judged by PressRecord.press and counted; without one only hitCount grows.
         */
        public int recordHit(String anyName, long hitTime, int mode) {
            if (TextUtils.isEmpty(anyName) || hitTime < 0) return -1;
            if (this.current != null) {
                // True when the name had not been matched before this press.
                boolean isMatched = !this.current.isMatched(anyName);
                this.current.press(anyName, hitTime);
                if (current.pressed) {
                    // in mode 1 a repeated press of an already matched name is not counted
                    if (mode == 1) {
                        if (isMatched)
                            rightCount++;
                    } else {
                        rightCount++;
                    }
                } else
                    wrongCount++;
                // lockedCount grows on every press while the record is complete, not just the
                // first; e.g. expected A, pressing A twice in mode 1 gives right 1 and locked 2.
                if (current.complete)
                    lockedCount++;

                // hitCount is recomputed as right plus wrong, dropping any count built up earlier
                // without a current record.
                hitCount = rightCount + wrongCount;
            } else {
                hitCount++;
            }
            return 0;
        }

        /**
         * Clears counters and lastTime but keeps records, current, startTime and the other times.
         */
        public void reset() {
            lastTime = 0;
            hitCount = 0;
            rightCount = 0;
            wrongCount = 0;
            totalCount = 0;
            lockedCount = 0;
        }
    }

    /**
     * Tracks one player's or device's play in a round: press records, counters, mode state and the
     * device or song played.
     */
    public static class PlaySession {

        public long startTime = 0;
        public long lastTime = 0;
        public int streak = 0;
        public long pauseTime = 0;
        public long endTime = 0;

        public GameState mode = GameState.Nil;
        public long elapsed = 0;

        public final List<PressRecord> records = new ArrayList<>();
        /**
         * Set by the constructors to the value GameRound passes from IndexUtil.mapIndex;
         * Color.BLACK otherwise.
         */
        public int color = Color.BLACK;
        public PressRecord currentRecord = null;
        public int hitCount = 0;
        public int matchCount = 0;
        public int rightCount = 0;
        public int wrongCount = 0;
        public PianoDevice device = null;
        /**
         * Set only by the GmSettings constructor.
         */
        public GmSettings song = null;
        public int doneCount = 0;
        public int stepIndex = 0;   // the step sequence screen's next step in devices

        /**
         * Filled only by the constructor that takes a device list; getCenterDevice,
         * findDeviceByMac and getHitsPerDevice read it.
         */
        public final List<PianoDevice> devices = new ArrayList<>();

        public void addRecord(PressRecord record) {
            this.records.add(record);
        }

        /**
         * Builds a chain of transitions: the first call opens a record with the name as prevName,
         * the second completes it, and each later call adds a record starting where the last
         * ended. pressCount holds the earlier device number and deviceNo the later one.
         */
        public PressRecord appendRecord(int dev, String anyName, long hit) {
            PressRecord result = null;
            // e.g. A on device 1, then B on device 2 at 300, then C on device 3 at 500 give two
            // records: A to B (1, 2, 300) and B to C (2, 3, 500).
            if (this.records.size() == 0) {
                result = new PressRecord();
                result.pressCount = dev;
                result.prevName = anyName;
                result.nextName = null;
                result.time = 0;

                this.records.add(result);

            } else if (records.size() == 1 && records.get(0).nextName == null) {
                // The open first record is completed rather than a new one added.
                result = records.get(0);
                result.deviceNo = dev;
                result.nextName = anyName;
                result.time = hit;
            } else

            {
                PressRecord pre = records.get(records.size() - 1);
                PressRecord item = new PressRecord();
                item.pressCount = pre.deviceNo;
                item.prevName = pre.nextName;
                item.deviceNo = dev;
                item.nextName = anyName;
                item.time = hit;

                this.records.add(item);
                result = item;
            }
            return result;
        }

        public PlaySession(PianoDevice device) {
            this.device = device;
        }

        public PlaySession(PianoDevice device, int color) {
            this.device = device;
            this.color = color;
        }

        public PlaySession(GmSettings anySong, int color) {
            this.song = anySong;
            // anySong must not be null, since its focusRing is read directly.
            this.device = anySong.focusRing;
            this.color = color;
        }

        /**
         * The given list is copied into devices, so it must not be null.
         */
        public PlaySession(PianoDevice device, int color, List<PianoDevice> devices) {
            this.device = device;
            this.color = color;
            this.devices.clear();
            this.devices.addAll(devices);
        }

        public boolean isGameMode() {
            return this.mode == GameState.Game;
        }

        /**
         * In Bluetooth mode a hit is any of the device's macs; otherwise the name must equal the
         * current record's name. A null name, device or record gives false.
         */
        public boolean isHit(boolean isBluetoothMode, String anyName) {
            boolean hited = false;
            if (isBluetoothMode) {
                if (anyName != null && device != null)
                    hited = device.macs.contains(anyName);
            } else {
                if (anyName != null && currentRecord != null)
                    hited = currentRecord.name.equals(anyName);
            }
            return hited;
        }

        /**
         * Collects the distinct names seen in the records. A one-mac device is complete once a
         * transition with one distinct name exists; otherwise the distinct-name count must equal
         * the mac count, e.g. macs A, B, C with records A to B and B to C give three names and
         * true.
         */
        public boolean isComplete() {
            boolean yes = false;
            if (this.device == null) return false;
            List<String> deviceList = new ArrayList<String>();
            for (PressRecord item : this.records) {
                if (!TextUtils.isEmpty(item.prevName)) {
                    if (!deviceList.contains(item.prevName))
                        deviceList.add(item.prevName);
                }
                if (!TextUtils.isEmpty(item.nextName)) {
                    if (!deviceList.contains(item.nextName))
                        deviceList.add(item.nextName);
                }
            }

            // With one mac, a lone open record (nextName null) is not enough; a second press of
            // the same name completes it.
            if (device.macs.size() == 1) {
                yes = deviceList.size() == 1 &&
                        (records.size() > 1 ||
                                (records.size() > 0 && records.get(0).nextName != null));

            } else {
                yes = deviceList.size() != 0 && deviceList.size() == device.macs.size();
            }

            return yes;
        }

        /**
         * Same pick as PlayerGroup2.getCenterItem: the first device, replaced by any later one
         * with the session device's devNo; the formatted string is discarded.
         */
        public PianoDevice getCenterDevice() {
            PianoDevice result = null;
            for (PianoDevice item : this.devices) {
                if (result == null) {
                    result = item;
                } else if (this.device != null && item.devNo == this.device.devNo) {
                    result = item;
                }
                // trace text for the current pick; the result is not used
                String.format(Locale.ENGLISH, "getCenterItem: pit[%d]:%d  plyIt:%d  \u4e2d\u5fc3:%s  mac:%s",
                        result != null ? result.devNo : -1, item.devNo,
                        this.device != null ? this.device.devNo : -1,
                        this.device != null ? this.device.macAddress : null, item.macAddress);
            }
            return result;
        }

        /**
         * First device whose macAddress equals anyMac; null or empty input gives null.
         */
        public PianoDevice findDeviceByMac(String anyMac) {

            if (TextUtils.isEmpty(anyMac)) return null;
            for (PianoDevice item : this.devices) {
                if (anyMac.equals(item.macAddress))
                    return item;
            }
            return null;
        }

        public long getLastRecordTime() {
            long ms = 0;
            if (records.size() > 0) {
                PressRecord item = records.get(records.size() - 1);
                ms = item.time;
            }
            return ms;
        }

        /**
         * Returns the device's live macs list, not a copy, or null without a device.
         */
        public List<String> getDeviceNames() {
            if (this.device != null)
                return this.device.macs;
            return null;
        }

        /**
         * Integer division by at least 1, e.g. 7 hits over 3 devices gives 2 and over no devices
         * gives 7.
         */
        public int getHitsPerDevice() {
            return hitCount / Math.max(1, this.devices.size());
        }

        public String getDeviceName() {
            if (this.device != null)
                return this.device.devName;
            return null;
        }

        /**
         * Index from Math.round of a random 0..10000 value modulo the list size; returns the list
         * entry itself, or null without colors.
         */
        public ColorOption pickRandomColor() {
            if (device != null && device.colors.size() != 0) {
                float rdx = (float) (Math.random() * 10000);
                int ix = Math.round(rdx) % device.colors.size();
                return device.colors.get(ix);
            }
            return null;
        }

        public String pickRandomString(List<String> items) {
            if (items != null && items.size() != 0) {
                float rdx = (float) (Math.random() * 10000);
                int ix = Math.round(rdx) % items.size();
                return items.get(ix);
            }
            return null;
        }

        /**
         * With useMacs any mac may be picked; otherwise defaultName is removed first and used only
         * when no other name remains, e.g. macs [X] with defaultName X returns X. Null when there
         * is no device or no macs.
         */
        public String pickRandomName(boolean useMacs) {
            if (device == null || device.macs.size() == 0) return null;
            if (useMacs) {
                return pickRandomString(device.macs);
            }
            List<String> names = new ArrayList<>(device.macs);
            if (device.defaultName != null) {
                names.remove(device.defaultName);
            }
            String result = pickRandomString(names);
            if (result == null && device.defaultName != null) {
                result = device.defaultName;
            }
            return result;

        }

        /**
         * The device's ring uid, or 0 without a device.
         */
        public int getRingValue() {
            return device != null ? device.ringOption.uid : 0;
        }

        /**
         * Integer mean of the record times, or 0 without records.
         */
        public long getAverageTime() {
            long result = 0;
            long total = 0;
            long sum = 0;
            for (PressRecord item : this.records) {
                total++;
                sum += item.time;
            }
            if (total != 0)
                result = sum / total;
            return result;
        }

        /**
         * Returns -1 for an empty name or negative time, else 0. matchCount grows on every valid
         * call; a miss counts as wrong only in Bluetooth mode when the name is one of the device's
         * macs, and outside Bluetooth mode a miss resets wrongCount to 0.
         */
        public int recordHit(boolean isBluetoothMode, String anyData, long hitTime) {
            if (TextUtils.isEmpty(anyData) || hitTime < 0) return -1;
            matchCount++;
            if (this.currentRecord != null) {
                this.currentRecord.press(anyData, hitTime);
                if (currentRecord.pressed) {
                    rightCount++;
                } else {
                    if (isBluetoothMode && this.device != null && this.device.macs.contains(anyData))
                        wrongCount++;
                    if (!isBluetoothMode)
                        wrongCount = 0;
                }
            }
            return 0;
        }

        /**
         * Graded form of recordHit with the same wrong-count rules: in mode 1 a name counts as
         * right once, doneCount grows on every press while the record is complete, and matchCount
         * is recomputed as right plus wrong. Without a current record only matchCount grows.
         */
        public int recordHitWithGrade(boolean isBluetoothMode, String dataName, long hitTime, int mode) {
            if (TextUtils.isEmpty(dataName) || hitTime < 0) return -1;
            if (this.currentRecord != null) {
                // True when the name had not been matched before this press.
                boolean isMatched = !this.currentRecord.isMatched(dataName);
                this.currentRecord.press(dataName, hitTime);

                if (currentRecord.pressed) {
                    // in mode 1 a repeated press of an already matched name is not counted
                    if (mode == 1) {
                        if (isMatched)
                            rightCount++;
                    } else {
                        rightCount++;
                    }
                } else {
                    if (isBluetoothMode && this.device != null && this.device.macs.contains(dataName))
                        wrongCount++;
                    if (!isBluetoothMode)
                        wrongCount = 0;
                }
                if (currentRecord.complete)
                    doneCount++;

                matchCount = rightCount + wrongCount;

            } else {
                matchCount++;
            }
            return 0;
        }

        /**
         * Appends the press to the chain, then presses the resulting record with its own time,
         * which is 0 for the very first record; an empty name or negative time returns null.
         */
        public PressRecord addRecordAndGrade(int pos, String anyName, long hit) {
            PressRecord result = null;
            if (!TextUtils.isEmpty(anyName) && hit >= 0) {
                result = appendRecord(pos, anyName, hit);
                if (result != null)
                    result.press(anyName, result.time);
            }
            return result;
        }

        /**
         * Clears counters, currentRecord, lastTime, pauseTime and mode; records, startTime,
         * endTime and elapsed keep their values.
         */
        public void reset() {
            currentRecord = null;
            matchCount = rightCount = wrongCount = 0;
            lastTime = 0;
            pauseTime = 0;
            mode = GameState.Nil;
            hitCount = 0;
            doneCount = 0;
        }

        /**
         * Changing mode clears the timing fields but keeps counters and records.
         */
        public void setMode(GameState mode) {
            this.mode = mode;
            lastTime = 0;
            pauseTime = 0;
            endTime = 0;
            elapsed = 0;
        }

    }

    /**
     * Same add rules as GameItemSet, keyed on object identity.
     */
    public static class SessionGroup {
        public final List<PlaySession> sessions = new ArrayList<>();

        // returns -1 for null, 1 when added, 0 when already present
        public int addSession(PlaySession session) {
            if (session == null) return -1;
            if (!sessions.contains(session)) {
                sessions.add(session);
                return 1;
            }
            return 0;
        }
    }

    /**
     * One expected press: the names that count as right, which of them were matched, and flags for
     * pressed, ever pressed and complete. PlaySession.appendRecord also uses it as a transition
     * through prevName and nextName.
     */
    static public class PressRecord {
        public String name = null;
        public long startTime = 0;
        public long time = 0;
        public boolean pressed = Boolean.FALSE;
        public boolean everPressed = Boolean.FALSE;
        public boolean complete = Boolean.FALSE;
        public int pressCount = 0;
        public int deviceNo = 0;

        public String prevName = null;
        public String nextName = null;

        /**
         * allNames is filled by addName and the list constructor; press does not read it.
         */
        public final List<String> allNames = new ArrayList<>();
        public final List<String> expectedNames = new ArrayList<>();
        public final List<String> matchedNames = new ArrayList<>();

        /**
         * Only names already in expectedNames are recorded, each once.
         */
        public void markMatched(String anyName) {
            if (TextUtils.isEmpty(anyName))
                return;
            if (!this.matchedNames.contains(anyName) && this.expectedNames.contains(anyName))
                this.matchedNames.add(anyName);
        }

        public void addExpected(String anyName) {
            if (TextUtils.isEmpty(anyName))
                return;
            if (!this.expectedNames.contains(anyName))
                this.expectedNames.add(anyName);
        }

        public void addName(String anyName) {
            if (TextUtils.isEmpty(anyName))
                return;
            if (!this.allNames.contains(anyName))
                this.allNames.add(anyName);
        }

        /**
         * False until at least one name is matched; since only expected names are ever matched,
         * equal sizes mean every expected name was hit.
         */
        public boolean isAllMatched() {
            if (this.matchedNames.size() == 0) return Boolean.FALSE;
            return (this.matchedNames.size() == this.expectedNames.size());
        }

        public boolean isMatched(String anyName) {
            if (TextUtils.isEmpty(anyName)) return Boolean.FALSE;
            return (this.matchedNames.contains(anyName));
        }

        /**
         * e.g. matched A and B give "{A, B}" and no matches give "{}".
         */
        public String formatMatched() {

            String result = "{";
            int ix = 0;
            for (String item : this.matchedNames) {
                if (ix != 0)
                    result += ", ";
                result += item;
                ix++;
            }
            result += "}";
            return result;
        }

        public PressRecord() {
            this.name = null;
            this.expectedNames.clear();
            this.allNames.clear();
            this.matchedNames.clear();
        }

        public PressRecord(String anyName) {
            this.name = anyName;
            this.expectedNames.clear();
            this.allNames.clear();
            this.matchedNames.clear();
        }

        /**
         * Copies each list when it is non-empty; null or empty leaves that list empty.
         */
        public PressRecord(List<String> validNames, List<String> nameList) {

            this.name = null;
            this.expectedNames.clear();
            this.allNames.clear();
            this.matchedNames.clear();
            if (validNames != null && validNames.size() > 0)
                this.expectedNames.addAll(validNames);
            if (nameList != null && nameList.size() > 0)
                this.allNames.addAll(nameList);
        }

        /**
         * Copies name, times, both pressed flags and the three lists; complete, pressCount,
         * deviceNo, prevName and nextName keep their defaults. A null record leaves an empty
         * object.
         */
        public PressRecord(PressRecord record) {
            if (record == null) return;
            this.name = record.name;
            this.startTime = record.startTime;
            this.time = record.time;
            this.pressed = record.pressed;
            this.everPressed = record.everPressed;

            this.expectedNames.clear();
            this.expectedNames.addAll(record.expectedNames);

            this.allNames.clear();
            this.allNames.addAll(record.allNames);

            this.matchedNames.clear();
            this.matchedNames.addAll(record.matchedNames);
        }

        /**
         * A press is right when it equals name or is an expected name; everPressed stays true once
         * set and complete is recomputed each time. E.g. with A and B expected, A is right but not
         * complete, C is wrong, then B completes it. An empty name returns -1 and changes nothing.
         */
        public int  press(String anyName, long hitTime) {
            if (TextUtils.isEmpty(anyName))
                return  -1;
            this.time = hitTime;
            this.pressed = (anyName.equals(this.name)) || this.expectedNames.contains(anyName);
            if (this.pressed)
                this.everPressed = Boolean.TRUE;

            markMatched(anyName);

            this.complete = isAllMatched();
            return  0;
        }

        /**
         * Sets both flags to yes, so false also clears everPressed.
         */
        public void setState(long hitTime, boolean yes) {
            this.time = hitTime;
            this.pressed = yes;
            this.everPressed = yes;
        }

    }

    /**
     * A device or player entry: number, id, sound, one color or a color list depending on kind,
     * mac names and labels, with a JSON form whose keys depend on kind.
     */
    static public class PianoDevice implements Comparable<PianoDevice> {

        static public final int KIND_NONE = 0;
        static public final int KIND_PIANO = 1;
        /**
         * KIND_SIMPLE and KIND_PIANO share the value 1, so toJson treats them the same.
         */
        static public final int KIND_SIMPLE = 1;
        static public final int KIND_MULTI = 2;

        public int kind = KIND_NONE;
        public int id = 0;
        public int devNo = 0;
        /**
         * Groups compare this against their color when adding items; fromJson falls back to
         * Color.RED when "markCl" is absent.
         */
        public int markColor = Color.RED;
        /**
         * Each device gets its own copy from findLightByLevel, so copyFrom on it changes only this
         * device.
         */
        public ColorOption color = GameConfigs.findLightByLevel(0);

        public com.sys.lummic.lxView.SoundItem ringOption = GameConfigs.findSaveOptionByValue(0);

        public final List<ColorOption> colors = new ArrayList<>();
        public int devCount = 1;
        /**
         * Mac names matched by hasMac and PlaySession; they are not written to JSON.
         */
        public final List<String> macs = new ArrayList<>();
        /**
         * The name pickRandomName avoids unless it is the only choice.
         */
        public String defaultName = null;
        public String devName = null;
        public String macAddress = null;

        public static final String KEY_DEV_NO = "devNo";
        public static final String KEY_MARK_COLOR = "markCl";
        public static final String KEY_ID = "id";
        public static final String KEY_RING = "ring";
        public static final String KEY_COLOR = "color";
        public static final String KEY_GM_COLOR = "gmclr";
        public static final String KEY_GM_COLOR_ARRAY = "gmclrAry";
        public static final String KEY_COLORS = "colors";
        public static final String KEY_DEV_COUNT = "devCount";
        public static final String KEY_DEV_NUM = "devNum";
        public static final String KEY_DEV_NAME = "devName";
        public static final String KEY_DEV_MAC = "dev_mac";

        /**
         * KIND_MULTI devices start with one level 0 color so the colors list is not empty before a
         * parse.
         */
        public PianoDevice(int kindFlags) {
            this.kind = kindFlags;
            if (kindFlags == KIND_MULTI)
                this.colors.add(GameConfigs.findLightByLevel(0));
        }

        public boolean hasMac(String anyMac) {
            return (!TextUtils.isEmpty(anyMac)) && macs.contains(anyMac);
        }

        /**
         * Each option is copied through the ColorOption copy constructor; null leaves the list
         * empty.
         */
        public void setColors(List<ColorOption> options) {
            this.colors.clear();
            if (options != null) {
                for (ColorOption item : options)
                    this.colors.add(new ColorOption(item));
            }
        }

        /**
         * Orders by ascending id; StepModeConfig sorts its steps with it.
         */
        @Override
        public int compareTo(PianoDevice another) {
            return this.id - another.id;
        }

        /**
         * KIND_SIMPLE writes devNo; KIND_MULTI writes colors both as ints and as "gmclrAry"
         * objects; every other kind writes one color as "color" and "gmclr". A put that throws
         * leaves the keys added so far.
         */
        public JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                if (kind == KIND_SIMPLE) {
                    root.put(KEY_DEV_NO, this.devNo);
                }
                root.put(KEY_MARK_COLOR, this.markColor);
                root.put(KEY_ID, this.id);
                root.put(KEY_RING, this.ringOption.uid);
                if (this.kind == KIND_MULTI) {
                    JSONArray ary = new JSONArray();
                    for (ColorOption c : this.colors) {
                        ary.put(c.color);

                    }
                    root.put(KEY_COLORS, ary);
                    ary = new JSONArray();
                    for (ColorOption c : this.colors) {
                        ary.put(c.toJson());
                    }
                    root.put(KEY_GM_COLOR_ARRAY, ary);
                } else {
                    root.put(KEY_COLOR, this.color.color);
                    root.put(KEY_GM_COLOR, this.color.toJson());
                }
                root.put(KEY_DEV_COUNT, devCount);
                root.put(KEY_DEV_NAME, devName);
                root.put(KEY_DEV_MAC, macAddress);

            } catch (Exception Err) {
            }
            return root;
        }

        /**
         * Copies number, sound, color, name and mac from the DeviceConfig; markColor stays
         * Color.RED and colors stays empty.
         */
        public PianoDevice(DeviceConfig config) {
            this.kind = KIND_SIMPLE;
            this.devNo = config.deviceNo;
            this.ringOption.set(config.ring);
            this.color.copyFrom(config.color);
            this.devName = config.devName;
            this.macAddress = config.devMac;
        }

        /**
         * Unlike PianoDevice(int), this does not add a starting color for KIND_MULTI.
         */
        public PianoDevice(int kindFlags, int keyNo) {
            this.kind = kindFlags;
            this.id = keyNo;

        }

        /**
         * The color code goes through findLightByCode, so an unlisted code becomes level 0.
         */
        public PianoDevice(int kindFlags, int keyId, int clr) {
            this.kind = kindFlags;
            this.id = keyId;
            this.color.copyFrom(findLightByCode(clr));
        }

        /**
         * Returns -1 for null, -2 when a key has the wrong type (stack trace printed), else 0. The
         * kind is not read from JSON and stays as constructed.
         */
        public int fromJson(JSONObject root) {
            if (root == null) return -1;
            try {
                devNo = AppUtils.hasJsonValue(root, KEY_DEV_NO) ? root.getInt(KEY_DEV_NO) : 0;
                int colorValue = 0;
                markColor = AppUtils.hasJsonValue(root, KEY_MARK_COLOR) ? root.getInt(KEY_MARK_COLOR) : Color.RED;
                id = AppUtils.hasJsonValue(root, KEY_ID) ? root.getInt(KEY_ID) : 0;
                int ring = AppUtils.hasJsonValue(root, KEY_RING) ? root
                        .getInt(KEY_RING)
                        : 0;
                colorValue = AppUtils.hasJsonValue(root, KEY_COLOR) ? root
                        .getInt(KEY_COLOR)
                        : 0;

                devName = AppUtils.hasJsonValue(root, KEY_DEV_NAME) ? root
                        .getString(KEY_DEV_NAME) : null;

                macAddress = AppUtils.hasJsonValue(root, KEY_DEV_MAC) ? root
                        .getString(KEY_DEV_MAC) : null;

                int cnt = AppUtils.hasJsonValue(root, KEY_DEV_COUNT) ? root.getInt(KEY_DEV_COUNT) : 1;
                // older data stores the count under the devNum key
                if (!AppUtils.hasJsonValue(root, KEY_DEV_COUNT) && AppUtils.hasJsonValue(root, KEY_DEV_NUM)) {
                    cnt = AppUtils.hasJsonValue(root, KEY_DEV_NUM) ? root.getInt(KEY_DEV_NUM) : 1;
                }
                // devCount is kept at least 1, e.g. 0 or -2 becomes 1.
                devCount = Math.max(1,  cnt);
                this.ringOption. set(findSaveOptionByValue(ring));
                // Values 0 to 1048575 (2^20 - 1) are levels and anything else a color code, e.g. 3
                // gives level 3, 20 is clamped to level 8, and -65536 gives entry 0.
                this.color.copyFrom(colorValue <= 1048575 && colorValue >= 0 ? findLightByLevel(colorValue) : findLightByCode(colorValue));

                // A "gmclr" object overrides the color just chosen, including its key and bytes.
                JSONObject daic = AppUtils.hasJsonValue(root, KEY_GM_COLOR) ? root.getJSONObject(KEY_GM_COLOR) : null;
                if (daic != null) {
                    this.color.parseJson(daic);
                }
                // colors is cleared whatever the kind, then filled from "gmclrAry" when present,
                // else from "colors".
                this.colors.clear();

                JSONArray ary = AppUtils.hasJsonValue(root, KEY_GM_COLOR_ARRAY) ? root.getJSONArray(KEY_GM_COLOR_ARRAY) : null;
                if (ary != null) {
                    for (int ix = 0; ix < ary.length(); ix++) {
                        daic = ary.getJSONObject(ix);
                        // Each entry starts as a level 0 copy; entries whose parse fails are
                        // skipped.
                        ColorOption c = findLightByLevel(0);
                        int errCode = c.parseJson(daic);
                        if (errCode == 0)
                            colors.add(c);
                    }

                } else {
                    ary = AppUtils.hasJsonValue(root, KEY_COLORS) ? root.getJSONArray(KEY_COLORS) : null;
                    if (ary != null) {
                        for (int ix = 0; ix < ary.length(); ix++) {
                            colorValue = ary.getInt(ix);
                            // Unlisted ints become level 0 copies.
                            ColorOption c = findLightByCode(colorValue);

                            colors.add(c);
                        }
                    }
                }

            } catch (Exception Err) {
                Err.printStackTrace();
                return -2;
            }
            return 0;
        }

        /**
         * Index from Math.round of a random 0..10000 value modulo the list size; an empty list
         * gives a fresh level 0 copy.
         */
        public ColorOption pickRandomColor() {
            if (this.colors.size() == 0)
                return GameConfigs.findLightByLevel(0);
            float rnd = (float) (Math.random() * 10000);
            int ix = Math.round(rnd) % this.colors.size();
            return this.colors.get(ix);
        }

        /**
         * Only an empty or null devName is replaced; the name now held is returned either way.
         */
        public String setNameIfEmpty(String anyName) {
            if (TextUtils.isEmpty(devName)) {
                this.devName = anyName;
                return anyName;
            }
            return this.devName;
        }
    }

    /**
     * Ordered list of GmSettings for one group in RoundGameConfig, saved under "list".
     */
    public static class SongList {
        public static final String KEY_LIST = "list";
        public final List<GmSettings> songs = new ArrayList<>();

        /**
         * Null and the same object twice are ignored.
         */
        public void addSong(GmSettings song) {
            if (song == null) return;
            if (!songs.contains(song))
                songs.add(song);
        }

        /**
         * Copies the first song through JSON and names it with the default label, e.g. page 0 with
         * 2 songs gives "<label> 1-3"; the copy is not added to the list. Null when there are no
         * songs.
         */
        public GmSettings createDefaultSong(Context ctx, int page) {

            if (songs == null || songs.isEmpty()) return null;
            int ix = songs.size();
            String title = ctx.getString(R.string.ActGm_playerDefalut) + " " + (page + 1) + "-" + (ix + 1);
            GmSettings result = new GmSettings();
            result.fromJson(songs.get(0).toJson());
            result.setGamerName(title);
            return result;
        }

        /**
         * -1 when empty, else removes the last song and returns 0.
         */
        public int removeLastSong() {
            if (this.songs.size() <= 0) return -1;
            this.songs.remove(this.songs.size() - 1);
            return 0;
        }

        public JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                JSONArray ary = new JSONArray();
                for (GmSettings c : this.songs) {
                    ary.put(c.toJson());
                }
                root.put(KEY_LIST, ary);
            } catch (JSONException err) {

            }

            return root;
        }

        /**
         * Returns -1 for null, -2 when "list" or an entry has the wrong type, else 0; songs are
         * cleared first, so -2 keeps only those read before the error, and songs whose parse fails
         * are skipped.
         */
        public int fromJson(JSONObject root) {
            if (root == null) return -1;
            try {

                this.songs.clear();
                JSONArray ary = root.has(KEY_LIST) ?
                        root.getJSONArray(KEY_LIST) : null;
                if (ary != null) {
                    for (int ix = 0; ix < ary.length(); ix++) {
                        JSONObject obj = ary.getJSONObject(ix);
                        GmSettings item = new GmSettings();
                        int errCode = item.fromJson(obj);
                        if (errCode == 0)
                            songs.add(item);
                    }
                }
            } catch (JSONException err) {
                return -2;
            }
            return 0;
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<GmSettings> getSongs() {
            return this.songs;
        }
    }

    /**
     * A list of PlayerGroup2 entries; step, center and ring configs each use it as one group of
     * players.
     */
    public static class PlayerGroup {
        public static final String listKey = "list";

        public final List<PlayerGroup2> items = new ArrayList<>();

        /** The pods of all the groups' players (each pod's devCount), as the config screens count them. */
        public static int countPods(List<PlayerGroup> groups) {
            int count = 0;
            for (PlayerGroup player : groups)
                for (PlayerGroup2 group : player.items)
                    for (PianoDevice dev : group.items) count += dev.devCount;
            return count;
        }

        /**
         * Null and the same object twice are ignored.
         */
        public void addPlayer(PlayerGroup2 group) {
            if (null == group) { return; }
            if (!items.contains(group)) {
                items.add(group);
            }
        }

        // Copies the first group and gives its player a default numbered name.
        public PlayerGroup2 createDefaultPlayer(final Context ctx, int index) {
            if (null != items && !items.isEmpty()) {
                final int cnt = items.size();
                // The title is the default player label plus the 1-based index and the next group
                // number, e.g. index 0 with 3 items gives "<label> 1-4".
                final String title = ctx.getString(R.string.ActGm_playerDefalut) + " " + (index + 1) + "-" + (cnt + 1);
                PlayerGroup2 nGroup = new PlayerGroup2();
                final PlayerGroup2 first = items.get(0);
                final int kind = first.getFirstHeight();
                if (kind >= 0) {
                    // Copied through JSON with the first group's kind, so the new group shares no
                    // PianoDevice objects with the source.
                    nGroup.fromJson(first.toJson(), kind);
                    if (null != nGroup.player) {
                        nGroup.player.devName = title;
                    }
                    return nGroup;
                }
            }
            return null;
        }

        /**
         * -1 when empty, else drops the last entry and returns 0.
         */
        public int removeLastPlayer() {
            if (items.size() <= 0) { return -1; }
            items.remove(items.size() - 1);
            return 0;
        }

        /**
         * Only "list" is written; each entry writes its own items and player.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                JSONArray jArry = new JSONArray();
                for (PlayerGroup2 group : items) {
                    jArry.put(group.toJson());
                }
                json.put(listKey, jArry);
            } catch (JSONException e) {
            }
            return json;
        }

        /**
         * The kind of the first group's player or first item; -1 when there are no items or it
         * has neither.
         */
        public int getFirstHeight() {
            return items.isEmpty() ? -1 : items.get(0).getFirstHeight();
        }

        /**
         * The kind is passed down to every PianoDevice that is created. Groups are cleared before
         * parsing, so a -2 result leaves only the items read before the error.
         */
        public int fromJson(JSONObject json, int kind) {
            if (null == json) { return -1; }
            try {
                items.clear();
                JSONArray jArry = json.has(listKey) ?
                        json.getJSONArray(listKey) : null;
                if (null != jArry) {
                    for (int i = 0; i < jArry.length(); i++) {
                        JSONObject jobj = jArry.getJSONObject(i);
                        PlayerGroup2 group = new PlayerGroup2();
                        if (0 == group.fromJson(jobj, kind)) {
                            items.add(group);
                        }
                    }
                }
                return 0;
            } catch (JSONException e) {
                return -2;
            }
        }
    }

    /**
     * A player with member devices: player is the optional leader, items the members, and color
     * the markColor every added item must share.
     */
    public static class PlayerGroup2 {
        public static final String listKey = "list";
        public static final String playerKey = "plyer";

        /**
         * -65536, the int of Color.RED, unless the device constructor copies another markColor;
         * toJson does not save it, so a parsed group always starts from -65536.
         */
        public int color = -65536;
        /**
         * Set by the (count, name, kind) constructor and by fromJson when "plyer" exists; null
         * otherwise.
         */
        public PianoDevice player = null;
        public final List<PianoDevice> items = new ArrayList<>();

        /**
         * Takes the device's markColor as the group color and adds it without addItem's checks; a
         * null device leaves an empty group with the default color.
         */
        public PlayerGroup2(PianoDevice player) {
            if (player == null) { return; }
            this.color = player.markColor;
            items.add(player);
        }

        /**
         * The leader is a new device of the given kind; items start empty and color stays -65536.
         */
        public PlayerGroup2(int devCount, String devName, int kind) {
            player = new PianoDevice(kind);
            player.devName = devName;
            player.devCount = devCount;
        }

        public PlayerGroup2() {
        }

        /**
         * Returns -1 for null, -2 when the markColor differs from the group color, -3 when that
         * object is already present, and 0 when added.
         */
        public int addItem(PianoDevice item) {
            int result = 0;
            if (null == item) { return -1; }
            if (item.markColor != color) {
                return -2;
            } else if (items.contains(item)) {
                result = -3;
            } else {
                items.add(item);
            }
            return result;
        }

        /**
         * -1 when empty, else drops the last item and returns 0.
         */
        public int removeLastItem() {
            if (items.size() <= 0) {return -1; }
            items.remove(items.size()-1);
            return 0;
        }

        /**
         * Copies the first item through JSON into a new device of the same kind; null when there
         * are no items.
         */
        public PianoDevice copyFirstItem() {
            if(items.isEmpty()) { return null; }
            final PianoDevice itm= items.get(0);
            final PianoDevice nItm = new PianoDevice(itm.kind);
            nItm.fromJson(itm.toJson());
            return nItm;
        }

        /**
         * Takes the first item, then any later one whose devNo equals the player's; e.g. player
         * devNo 3 over items numbered 1 to 4 gives item 3. The formatted string is discarded.
         */
        public PianoDevice getCenterItem() {
            PianoDevice mid = null;
            for(PianoDevice i : items) {
                if (null != mid && null != player && i.devNo == player.devNo) {
                    mid = i;
                } else if (null == mid) {
                    mid = i;
                }
                {
                    String.format(Locale.ENGLISH, "getCenterItem: pit[%d]:%d  plyIt:%d", (null==mid)? -1: mid.devNo, (null==i)? -1: i.devNo, (null==player)? -1: player.devNo);
                }
            }
            return mid;
        }


        /**
         * Like copyFirstItem but names the copy "<label> index+1-count+1", e.g. index 1 with 2
         * items gives "<label> 2-3"; a null context or no items gives null.
         */
        public PianoDevice createNamedCopy(final Context ctx, int index) {
           if (null == ctx) { return null; }
           if (items.isEmpty()) { return null;}
           final int cnt = items.size();

           final String itemFmt = ctx.getString(R.string.ActGm_playerDefalut);
           final String title = String.format(Locale.ENGLISH, "%s %d-%d", itemFmt, (index+1), (cnt+1));
           final PianoDevice itm = items.get(0);
           PianoDevice nItm = new PianoDevice(itm.kind);
           nItm.fromJson(itm.toJson());
           nItm.devName = title;
           return nItm;
        }

        /**
         * Writes items under "list" and the player under "plyer" when present; color is not
         * written.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                JSONArray jArry = new JSONArray();
                for (PianoDevice p : items) {
                    jArry.put(p.toJson());
                }
                json.put(listKey, jArry);
                if (null != player) {
                    json.put(playerKey, player.toJson());
                }
            } catch(JSONException e) {
            }
            return json;
        }

        public List<PianoDevice> getItems() {
            return this.items;
        }

        /**
         * Kind of the player, else of the first item; -1 when neither exists.
         */
        public int getFirstHeight() {
            int result = -1;
            if (null != player) {
                result = player.kind;
            } else if (items.isEmpty() == false) {
                result = items.get(0).kind;
            }
            return result;
        }

        /**
         * Returns -1 for null, -2 when a key has the wrong type, else 0; items are cleared first.
         * The player is kept whatever its own fromJson returns, and set to null when "plyer" is
         * absent.
         */
        public int fromJson(JSONObject json, int kind) {
            int result = 0;
            if (null == json) { return -1;}
            try {
                JSONObject itmObj = null;
                JSONArray jArry = null;
                items.clear();
                itmObj = json.has(playerKey) ?
                        json.getJSONObject(playerKey) : null;
                PianoDevice ply = new PianoDevice(kind);
                if (null != itmObj) {
                    ply.fromJson(itmObj);
                } else {
                    ply = null;
                }
                player = ply;
                // Read the array of additional items
                jArry = json.has(listKey) ?
                        json.getJSONArray(listKey) : null;
                PianoDevice itm = null;
                JSONObject jobj;
                if (null != jArry) {
                    for(int i = 0; i < jArry.length(); i++) {
                        jobj = jArry.getJSONObject(i);
                        itm = new PianoDevice(kind);
                        // Items whose parse fails are skipped.
                        if (0 == itm.fromJson(jobj)) {
                            items.add(itm);
                        }
                    }
                }
            }catch (JSONException e) {
                result = -2;
            }
            return result;
        }
    }

    /**
     * One physical device's setup: number, sound, color, name and mac, with the JSON form used in
     * deviceConfigs lists and in gmPlayIt.
     */
    public static class DeviceConfig {
        public static final String devNoKey = "devNo";
        public static final String ringKey = "dev_ring";
        public static final String colorKey = "dev_color";
        public static final String devNameKey = "devName";
        public static final String macKey = "dev_mac";
        public static final String gmclrKey = "gmclr";

        public int deviceNo = 0;

        /**
         * ring and color are final, so constructors and fromJson change them in place with
         * copyFrom and set instead of replacing them.
         */
        public final com.sys.lummic.lxView.SoundItem ring = GameConfigs.findSaveOptionByValue(GameConfigs.CODE_ZERO);
        public final ColorOption color  = GameConfigs.findLightByLevel(GameConfigs.CODE_ZERO);
        public String devName = null;
        public String devMac = null;

        public DeviceConfig(int dev) {
            this.deviceNo = dev;
        }

        /**
         * Here color is a level, e.g. 0 gives entry 0 and 12 is clamped to 8.
         */
        public DeviceConfig(int dev, int ring, int color) {
            deviceNo = dev;
            this.ring.set(GameConfigs.findSaveOptionByValue(ring));
            this.color.copyFrom(GameConfigs.findLightByLevel(color));
        }

        /**
         * color is a level here as well; the ring stays uid 0.
         */
        public DeviceConfig(int dev, int color) {
            this.deviceNo = dev;
            this.color.copyFrom(GameConfigs.findLightByLevel(color));
        }

        public DeviceConfig(int dev, String name) {
            this.deviceNo = dev;
            this.devName = name;
        }
        public DeviceConfig() {

        }
        /**
         * The color is written twice, as "dev_color" and as the "gmclr" object, and fromJson lets
         * the object win.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put(devNoKey, deviceNo);
                json.put(ringKey, ring.uid);
                json.put(colorKey, color.color);
                json.put(gmclrKey, color.toJson());
                json.put(devNameKey, devName);
                json.put(macKey, devMac);

            } catch(Exception e) {
            }
            return json;
        }

        /**
         * Returns -1 for null, -2 when a key other than the color has the wrong type (stack trace
         * printed), else 0.
         */
        public int fromJson(JSONObject json) {
            int result = 0;
            if(json == null) {
                result = -1;
            } else {
                try {
                    deviceNo = AppUtils.hasJsonValue(json, devNoKey) ? json.getInt(devNoKey) : 0;
                    int ringValue = AppUtils.hasJsonValue(json, ringKey) ? json.getInt(ringKey) : 0;
                    int colorVal = 0;
                    try {
                        // getInt throws only for a non-numeric value, which is the one path into
                        // the string parse below; a numeric string such as "-65536" is read here
                        // directly.
                        colorVal = AppUtils.hasJsonValue(json, colorKey) ? json.getInt(colorKey) : 0;
                    } catch (Exception e) {
                        // The color may also be stored as an "rgb(r, g, b)" string.
                        try {
                            String rgbStr = AppUtils.hasJsonValue(json, colorKey) ? json.getString(colorKey) : null;
                            if (rgbStr != null && rgbStr.startsWith("rgb(") && rgbStr.endsWith(")")) {
                                int start = rgbStr.indexOf("rgb(") + 4;
                                int end = rgbStr.indexOf(")");
                                String subStr = rgbStr.substring(start, end);
                                subStr = subStr.replace(" ", "");String []parts = subStr.split(",");
                                if (parts.length > 2) {
                                    int r = Integer.parseInt(parts[0]);
                                    int g = Integer.parseInt(parts[1]);
                                    int b = Integer.parseInt(parts[2]);
                                    // e.g. "rgb(255, 102, 0)" gives 0xff000000 | 0xff0000 | 0x6600
                                    // | 0 = 0xffff6600, entry 1 in colorOptions. Each channel is
                                    // masked to 8 bits, and fewer than three parts leave colorVal
                                    // at 0.
                                    colorVal
                                            = 0xff000000 | ( (r & 0x000000ff) << 16) | ((g&0x000000ff) << 8) | (b & 0x000000ff);
                                }
                            }
                        } catch (Exception e1) {
                            colorVal = 0;
                        }
                    }

                    devName = AppUtils.hasJsonValue(json, devNameKey) ? json.getString(devNameKey) : null;
                    devMac = AppUtils.hasJsonValue(json, macKey) ? json.getString(macKey): null;

                    this.ring.set(GameConfigs.findSaveOptionByValue(ringValue));
                    // Small values are light levels, anything else is a color code.
                    this.color.copyFrom((colorVal >= (1<<20)) || (colorVal < 0) ? GameConfigs.findLightByCode(colorVal): GameConfigs.findLightByLevel(colorVal));
                    JSONObject jObj = AppUtils.hasJsonValue(json, gmclrKey) ? json.getJSONObject(gmclrKey) : null;
                    if (null != jObj) {
                        this.color.parseJson(jObj);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    result = -2;
                }
            }
            return result;
        }

        /**
         * Only an empty or null devName is replaced; returns the name now held.
         */
        public String ensureName(String defaultName) {
            String result = null;
            if (TextUtils.isEmpty(devName)) {
                devName = defaultName;
                result = defaultName;
            } else {
                result = devName;
            }
            return result;
        }
    }

    /**
     * Settings for one round player in RoundGameConfig: counts, a focus and an interference device
     * with color lists, and the player's id and name, which live on focusRing.
     */
    public static class GmSettings {
        public static final String deviceNumKey = "deviceNum";
        public static final String interNumKey = "interNum";
        public static final String focusNumKey = "focusNum";
        public static final String focusLightRingKey = "focusLight_ring";
        public static final String focusColorsKey = "focusColors";
        public static final String interColorsKey = "interColors";
        public static final String gamerNameKey = "gamerName";
        public static final String gamerUidKey = "gamerUid";


        /**
         * Defaults before any parse; fromJson sets absent counts to 0.
         */
        public int deviceNum = 2;
        public int interNum = 1;
        public int focusNum = 1;
        /**
         * Both are KIND_MULTI, so each starts with one level 0 color.
         */
        public final PianoDevice focusRing = new PianoDevice(PianoDevice.KIND_MULTI);
        public final PianoDevice interRing = new PianoDevice(PianoDevice.KIND_MULTI);


        public GmSettings() {
        }

        public GmSettings(String gamerName) {
            this.focusRing.devName = gamerName;
        }

        /**
         * Colors are written as plain ints, and focusRing's ring uid, id and name as the ring, uid
         * and name keys.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            JSONArray fArr;
            JSONArray iArr;
            try {
                fArr = new JSONArray();
                for (ColorOption itm : this.focusRing.colors) {
                    fArr.put(itm.color);
                }
                iArr = new JSONArray();
                for (ColorOption itm : this.interRing.colors) {
                    iArr.put(itm.color);
                }
                json.put(deviceNumKey, deviceNum);
                json.put(interNumKey, interNum);
                json.put(focusNumKey, focusNum);
                json.put(focusLightRingKey, focusRing.ringOption.uid);
                json.put(focusColorsKey, fArr);
                json.put(interColorsKey, iArr);
                json.put(gamerUidKey, focusRing.id);
                json.put(gamerNameKey, focusRing.devName);

            } catch (Exception e) {
            }
            return json;
        }

        /**
         *
         * @param json the saved settings
         * @return  0, successful parse json object
         *        -1, error occurred, invalid input parameters(passed-in json is null).
         *        -2, the json object could not be parsed
         */
        public int fromJson(JSONObject json) {
            int result = 0;
            if (null == json)  {return -1; }
            try {
                JSONArray fArr = null;
                JSONArray iArr = null;
                this.deviceNum
                        = AppUtils.hasJsonValue(json, deviceNumKey) ? json.getInt(deviceNumKey) : 0;
                this.interNum
                        = AppUtils.hasJsonValue(json, interNumKey) ? json.getInt(interNumKey) : 0;
                this.focusNum
                        = AppUtils.hasJsonValue(json, focusNumKey) ? json.getInt(focusNumKey) : 0;

                final int focusLightRing
                        = AppUtils.hasJsonValue(json, focusLightRingKey) ? json.getInt(focusLightRingKey) : 0;

                final int uid = AppUtils.hasJsonValue(json, gamerUidKey) ? json.getInt(gamerUidKey) : 0;
                final String gamerName = AppUtils.hasJsonValue(json, gamerNameKey) ? json.getString(gamerNameKey): null;

                fArr = AppUtils.hasJsonValue(json, focusColorsKey) ?
                        json.getJSONArray(focusColorsKey) : null;

                iArr = AppUtils.hasJsonValue(json, interColorsKey) ?
                        json.getJSONArray(interColorsKey) : null;
                // The ring resolves by uid, so an unknown value becomes the empty sound entry 0.
                this.focusRing.ringOption.set(GameConfigs.findSaveOptionByValue(focusLightRing));
                this.focusRing.id = uid;
                this.focusRing.devName = gamerName;


                // Colors resolve through findLightByCode, so unlisted ints become level 0.
                this.focusRing.colors.clear();
                if (null != fArr) {
                    try {
                        for (int i = 0; i < fArr.length(); ++i) {
                            int value = fArr.getInt(i);
                            this.focusRing.colors.add(GameConfigs.findLightByCode(value));
                        }
                    } catch(Exception e) {
                        // keep the colors read so far
                    }
                }
                // An empty result gets one level 0 color, so both lists hold at least one color
                // after a successful parse.
                if (0 == this.focusRing.colors.size()) {
                    this.focusRing.colors.add(GameConfigs.findLightByLevel(GameConfigs.CODE_ZERO));
                }
                this.interRing.colors.clear();
                if (null != iArr) {
                    try {
                        for (int i = 0; i < iArr.length(); ++i) {
                            int value = iArr.getInt(i);
                            this.interRing.colors.add(GameConfigs.findLightByCode(value));
                        }
                    } catch (Exception e) {
                        // keep the colors read so far
                    }
                }
                if (0 == this.interRing.colors.size()) {
                    this.interRing.colors.add(GameConfigs.findLightByLevel(GameConfigs.CODE_ZERO));
                }
            } catch (JSONException e) {
                result = -2;
            }
            return result;
        }

        /**
         * Writes the same focusRing field the (String) constructor and fromJson set.
         */
        public void setGamerName(String gamerName) {
            this.focusRing.devName = gamerName;
        }
    }
}
