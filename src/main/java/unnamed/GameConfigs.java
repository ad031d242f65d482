package unnamed;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameConfigs {

	/**
	 * Fields are public and settable, so an entry held in the map can be changed after it is
	 * built.
	 */
	public static class IndexTriple{
		public int first; // icon
		public int second; // title String
		public int third; // info String
		
		public IndexTriple(int first,int second,int third){
			this.first = first;
			this.second = second;
			this.third = third;
		}
	}
	
	/**
	 * Keys are mode ids 1 to 10, each used once. A HashMap keeps no insertion order, so iteration
	 * does not follow the order written here; fetch by key. final fixes only the reference: this
	 * map and the lists below can still be changed at runtime, and every reader sees the change.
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
	 * This two-argument form takes an id and a string resource label. Ids 0 and 1 equal list
	 * positions.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.saveType_SaveAs));
		add(new com.sys.lummic.lxView.SoundItem(1,R.string.saveType_Cover));
	}};
	
	/**
	 * Ids run 0 to 40 in list order, so each id equals its index. Keep that when inserting, or
	 * get(id) returns the wrong sound.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> soundOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		// Id 0 carries raw resource 0, so this entry has a label but no audio file behind it.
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
	 * The second argument is a volume factor of 0, half or full. Ids equal list positions.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,0f));
		add(new com.sys.lummic.lxView.SoundItem(1,0.5f));
		add(new com.sys.lummic.lxView.SoundItem(2,1.0f));
	}};
	
	/**
	 * Unlike most lists here, the first argument is the limit value, not the position. Value 0
	 * sits last at index 6, so a lookup by index and a lookup by value give different entries.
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
	
	public final static List<com.sys.lummic.lxView.SoundItem> gameModeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.ActGm_gmMode0));
		add(new com.sys.lummic.lxView.SoundItem(1,R.string.ActGm_gmMode1));
		add(new com.sys.lummic.lxView.SoundItem(2,R.string.ActGm_gmMode2));
	}};
	
	/**
	 * Holds the same ids and labels as the first two entries of gameModeOptions; a change there
	 * needs the matching change here.
	 */
	public final static List<com.sys.lummic.lxView.SoundItem> gameModeOptionsShort = new ArrayList<com.sys.lummic.lxView.SoundItem>(){{
		add(new com.sys.lummic.lxView.SoundItem(0,R.string.ActGm_gmMode0));
		add(new com.sys.lummic.lxView.SoundItem(1,R.string.ActGm_gmMode1));
	}};
	
	/**
	 * Android color ints in 0xAARRGGBB form, each with alpha ff. As Java ints all of them are
	 * negative, e.g. 0xffff0000 is -65536. Ids 0 to 8 equal list positions.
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
	 * Every user shares this one instance, and it still accepts adds, so anything added is seen
	 * wherever it is read as empty.
	 */
	public final static List<CustomNetConfig> EMPTY_CUSTOM_CONFIGS = new ArrayList<CustomNetConfig>();
}
