/*
 * Process-wide application object. It publishes itself through a static instance, keeps a list of
 * registered activities that can be finished together or torn down with the whole process, and
 * owns a static SoundPool keyed by raw resource id. onCreate runs once per process and, in order,
 * sets the instance, initialises the BLE and player singletons and the Facebook SDK, loads the
 * sounds, then digests the app's signing certificates. playSound returns -1 for every id until
 * loadSounds has filled the map. setupLogFile, when called, sends logcat output into a file under
 * the app's external files directory.
 */
package com.sys.lummic.activity;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sys.lummic.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.BleUtil;
import unnamed.FileUtil;
import unnamed.PlayerStore;

public class lxApplication extends Application {
	public final static String TAG = "lxApplication";
	public static final boolean DEBUG = false;

	/**
	 * Null until onCreate runs; getInstance returns this field as is.
	 */
	public static lxApplication instance;
	/**
	 * Plain list without duplicate checks: registering an activity twice adds it twice, and each
	 * unregisterActivity call removes one occurrence.
	 */
	public ArrayList<Activity> activities = new ArrayList<>();

	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_3 = 3;

	// Log相关变量
	public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
	public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	public static String logDir = null;
	public static String logFilePath = null;

	public static lxApplication getInstance() {
		return instance;
	}
	// ====================================================================================
	//  数据管理
	// ====================================================================================
	public void registerActivity(Activity activity) {
		activities.add(activity);
	}

	public void unregisterActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
		}
	}

	public final void finishAllActivities() {
		// Finishes every registered non-null activity, then empties the list in one step after the
		// loop.
		for (Activity activity: activities) {
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public void exitApp() {
		finishAllActivities();

		// The process is killed from a separate thread after a 200 ms pause, so the finish calls
		// above can be handled on the main thread first. An interrupted sleep is printed, and the
		// kill still follows.
		new Thread() {
			public void run() {
				try {
					sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 应用内部自杀退出
				android.os.Process.killProcess(android.os.Process.myPid());
				// Runs only if killProcess has not already ended the process.
				System.exit(1);
			}
		}.start();
	}

	// ====================================================================================
	// Sound 管理
	// ====================================================================================
	public static final int MAX_STREAMS = 4;
	public static SoundPool soundPool;
	/**
	 * Maps an R.raw resource id to the sample id that SoundPool.load returned for it; playSound
	 * looks sounds up by the resource id.
	 */
	public static HashMap<Integer, Integer> soundIds = new HashMap<>();
	/**
	 * Returns -1 for an id that was never loaded. Otherwise it returns the stream id from
	 * SoundPool.play at full volume on both channels, priority 0 and normal rate; repeat is the
	 * loop count, so 0 plays once and -1 loops until stopped.
	 */
	public static int playSound(int rawId, int repeat) {
		return soundIds.containsKey(rawId)
				? soundPool.play(soundIds.get(rawId), 1f, 1f, 0, repeat, 1f)
				: -1;
	}

	public void loadSounds() {
		// maxStreams
		SoundPool.Builder spb = new SoundPool.Builder();
		spb.setMaxStreams(MAX_STREAMS);

		AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
		// The legacy music stream type routes these sounds through the media playback volume.
		attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
		spb.setAudioAttributes(attributesBuilder.build());

		soundPool = spb.build();

	    // The map is cleared first, so only ids from the pool just built remain. Each load decodes
	    // in the background, so a sound played right after startup may not be ready yet.
	    soundIds.clear();
	    soundIds.put(R.raw.animal_cat, soundPool.load(this, R.raw.animal_cat, 1));
		soundIds.put(R.raw.animal_cock, soundPool.load(this, R.raw.animal_cock, 1));
		soundIds.put(R.raw.animal_cricket, soundPool.load(this, R.raw.animal_cricket, 1));
		soundIds.put(R.raw.animal_dog, soundPool.load(this, R.raw.animal_dog, 1));
		soundIds.put(R.raw.animal_dog2, soundPool.load(this, R.raw.animal_dog2, 1));
		soundIds.put(R.raw.animal_frog, soundPool.load(this, R.raw.animal_frog, 1));
		soundIds.put(R.raw.animal_horse, soundPool.load(this, R.raw.animal_horse, 1));
		soundIds.put(R.raw.animal_pig, soundPool.load(this, R.raw.animal_pig, 1));
		soundIds.put(R.raw.animal_sheep, soundPool.load(this, R.raw.animal_sheep, 1));
		soundIds.put(R.raw.animal_tiger, soundPool.load(this, R.raw.animal_tiger, 1));
		soundIds.put(R.raw.ble_connecting, soundPool.load(this, R.raw.ble_connecting, 1));
		soundIds.put(R.raw.memory_game_1, soundPool.load(this, R.raw.memory_game_1, 1));
		soundIds.put(R.raw.memory_game_2, soundPool.load(this, R.raw.memory_game_2, 1));
		soundIds.put(R.raw.memory_game_3, soundPool.load(this, R.raw.memory_game_3, 1));
		soundIds.put(R.raw.memory_game_4, soundPool.load(this, R.raw.memory_game_4, 1));
		soundIds.put(R.raw.memory_game_5, soundPool.load(this, R.raw.memory_game_5, 1));
		soundIds.put(R.raw.memory_game_6, soundPool.load(this, R.raw.memory_game_6, 1));
		soundIds.put(R.raw.memory_game_7, soundPool.load(this, R.raw.memory_game_7, 1));
		soundIds.put(R.raw.memory_game_8, soundPool.load(this, R.raw.memory_game_8, 1));
		soundIds.put(R.raw.memory_game_fail, soundPool.load(this, R.raw.memory_game_fail, 1));
		soundIds.put(R.raw.piano_a_duo, soundPool.load(this, R.raw.piano_a_duo, 1));
		soundIds.put(R.raw.piano_b_si, soundPool.load(this, R.raw.piano_b_si, 1));
		soundIds.put(R.raw.piano_c_do, soundPool.load(this, R.raw.piano_c_do, 1));
		soundIds.put(R.raw.piano_c_doo, soundPool.load(this, R.raw.piano_c_doo, 1));
		soundIds.put(R.raw.piano_d_re, soundPool.load(this, R.raw.piano_d_re, 1));
		soundIds.put(R.raw.piano_d_ree, soundPool.load(this, R.raw.piano_d_ree, 1));
		soundIds.put(R.raw.piano_e_doo, soundPool.load(this, R.raw.piano_e_doo, 1));
		soundIds.put(R.raw.piano_e_mi, soundPool.load(this, R.raw.piano_e_mi, 1));
		soundIds.put(R.raw.piano_f_do, soundPool.load(this, R.raw.piano_f_do, 1));
		soundIds.put(R.raw.piano_f_fa, soundPool.load(this, R.raw.piano_f_fa, 1));
		soundIds.put(R.raw.piano_g_do, soundPool.load(this, R.raw.piano_g_do, 1));
		soundIds.put(R.raw.piano_g_sol, soundPool.load(this, R.raw.piano_g_sol, 1));
		soundIds.put(R.raw.sounds_10_doorbell, soundPool.load(this, R.raw.sounds_10_doorbell, 1));
		soundIds.put(R.raw.sounds_11_elephant, soundPool.load(this, R.raw.sounds_11_elephant, 1));
		soundIds.put(R.raw.sounds_12_guitar_chord, soundPool.load(this, R.raw.sounds_12_guitar_chord, 1));
		soundIds.put(R.raw.sounds_13_gun_firing, soundPool.load(this, R.raw.sounds_13_gun_firing, 1));
		soundIds.put(R.raw.sounds_14_in_correct, soundPool.load(this, R.raw.sounds_14_in_correct, 1));
		soundIds.put(R.raw.sounds_15_in_wrong, soundPool.load(this, R.raw.sounds_15_in_wrong, 1));
		soundIds.put(R.raw.sounds_16_match_mt, soundPool.load(this, R.raw.sounds_16_match_mt, 1));
		soundIds.put(R.raw.sounds_17_pig, soundPool.load(this, R.raw.sounds_17_pig, 1));
		soundIds.put(R.raw.sounds_18_saitrance, soundPool.load(this, R.raw.sounds_18_saitrance, 1));
		soundIds.put(R.raw.sounds_19_tiger, soundPool.load(this, R.raw.sounds_19_tiger, 1));
		soundIds.put(R.raw.sounds_1_bass, soundPool.load(this, R.raw.sounds_1_bass, 1));
		soundIds.put(R.raw.sounds_20_toy, soundPool.load(this, R.raw.sounds_20_toy, 1));
		soundIds.put(R.raw.sounds_2_beep, soundPool.load(this, R.raw.sounds_2_beep, 1));
		soundIds.put(R.raw.sounds_3_bicycle, soundPool.load(this, R.raw.sounds_3_bicycle, 1));
		soundIds.put(R.raw.sounds_4_biwoo, soundPool.load(this, R.raw.sounds_4_biwoo, 1));
		soundIds.put(R.raw.sounds_5_carengine, soundPool.load(this, R.raw.sounds_5_carengine, 1));
		soundIds.put(R.raw.sounds_6_cat, soundPool.load(this, R.raw.sounds_6_cat, 1));
		soundIds.put(R.raw.sounds_7_cuco, soundPool.load(this, R.raw.sounds_7_cuco, 1));
		soundIds.put(R.raw.sounds_8_dog, soundPool.load(this, R.raw.sounds_8_dog, 1));
		soundIds.put(R.raw.sounds_9_dolphin, soundPool.load(this, R.raw.sounds_9_dolphin, 1));
		soundIds.put(R.raw.sounds_beep_bi, soundPool.load(this, R.raw.sounds_beep_bi, 1));
		soundIds.put(R.raw.sounds_beep_bi_sharp, soundPool.load(this, R.raw.sounds_beep_bi_sharp, 1));
		soundIds.put(R.raw.sounds_beep_di, soundPool.load(this, R.raw.sounds_beep_di, 1));
		soundIds.put(R.raw.sounds_beep_diu, soundPool.load(this, R.raw.sounds_beep_diu, 1));
		soundIds.put(R.raw.sounds_beep_du, soundPool.load(this, R.raw.sounds_beep_du, 1));
		soundIds.put(R.raw.sounds_correct, soundPool.load(this, R.raw.sounds_correct, 1));
		soundIds.put(R.raw.sounds_cuco, soundPool.load(this, R.raw.sounds_cuco, 1));
		soundIds.put(R.raw.sounds_whistle, soundPool.load(this, R.raw.sounds_whistle, 1));
		soundIds.put(R.raw.sounds_wrong_be, soundPool.load(this, R.raw.sounds_wrong_be, 1));
		soundIds.put(R.raw.sounds_wrong_bee, soundPool.load(this, R.raw.sounds_wrong_bee, 1));
		soundIds.put(R.raw.start_on_hit, soundPool.load(this, R.raw.start_on_hit, 1));
		soundIds.put(R.raw.start_on_hit2, soundPool.load(this, R.raw.start_on_hit2, 1));
	}

	public void setupLogFile() {
		// getExternalFilesDir can return null when shared storage is unavailable. logDir then
		// keeps its previous value, and if it was never set, the empty check below stops the
		// method.
		File dir = getExternalFilesDir(null);
		if (dir != null) {
			logDir = dir.getPath() + "/Log/";
		}
		if (TextUtils.isEmpty(logDir))  return;

		// 创建目录
		FileUtil.createDirectory(logDir);

		Date d = new Date();
		// Every call points logFilePath at the same file name in that directory.
		logFilePath = logDir + "4WdRacing.txt";

		try {
			Log.d(TAG, "打开本地Log: " + logFilePath);
			// The log buffer is cleared, and the clear is waited for, before the writer starts, so
			// the file gets only entries logged from here on.
			Runtime.getRuntime().exec("logcat -c").waitFor();
			// This logcat process is started and left running, writing into logFilePath; its
			// Process handle is not kept.
			Runtime.getRuntime().exec("logcat -f " + logFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that waitFor consumed.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before anything else, so getInstance already returns this object while the calls
		// below run.
		instance = this;

		// BLE管理对象初始化
		BleUtil.getInstance().init(this);
		PlayerStore.getInstance().init(this);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		// 载入声音
		loadSounds();

		// Hashes each signing certificate of the com.sys.lummic package, Base64-encodes the digest
		// and hands the raw bytes to AppUtils.formatBytesDump under a fixed label. Two fixed
		// 20-byte arrays are Base64-encoded into locals as well. Any exception, such as the
		// package not being found, is swallowed so app start continues.
		try {
			byte[] sha1 = { 83, 100, -14, 103, 43,
					-124, -59, -116, 112, 12,
					107, -14, 117, -114, -108,
					-6, -64, 58, -30, 90 };
			byte[] sha11 = { 50, -47, 38, 64, 10,
					10, -99, 49, 18, -69,
					-24, 51, 94, 64, -34,
					-110, 57, -109, -25, 116 };

			PackageInfo info = getPackageManager().getPackageInfo("com.sys.lummic", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// The algorithm name SHA selects SHA-1, giving a 20-byte digest.
				MessageDigest sig = MessageDigest.getInstance("SHA");
				sig.update(signature.toByteArray());

				byte[] sha1Filed = sig.digest();
				String hashkey = Base64.encodeToString(sha1Filed, Base64.DEFAULT);
				AppUtils.formatBytesDump("KeyHash mdbs:", true, sha1Filed, sha1Filed.length);
			}
			String r = Base64.encodeToString(sha1, Base64.DEFAULT);
			String r1 = Base64.encodeToString(sha11, Base64.DEFAULT);
		} catch (Exception ignored) {

		}
	}
}
