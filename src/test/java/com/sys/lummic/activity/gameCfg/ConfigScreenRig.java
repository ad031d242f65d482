package com.sys.lummic.activity.gameCfg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxSelColorView;
import com.sys.lummic.lxView.lxSelSoundView;

import java.util.ArrayList;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.ApiClient;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.PlayerStore;

/**
 * For the config screens' tests: a logged-in user on the server stand-in, stand-in pods, the screen
 * opened as the games tab opens it, and the popups the screen shows.
 */
final class ConfigScreenRig extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;
    long uid;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        fx = new AccountFixture(tmp.getRoot());
        uid = fx.login();
        PlayerStore.customCfgList.clear();
        Pods.install(RuntimeEnvironment.getApplication(), 0);
        BleUtil.getInstance().devices.clear();
    }

    @Override
    protected void after() {
        fx.server.stop();
        BleUtil.getInstance().disconnectAll(true);
        tmp.delete();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Opens the screen with the games tab's extras; a null config opens a new one. */
    static <T extends Activity> T open(Class<T> cls, GameConfigs.BaseConfig cfg, String name) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (cfg != null) it.putExtra("GmPianoCfg", cfg.toJson().toString());
        if (name != null) it.putExtra("GmInFoNameCfg", name);
        T a = Robolectric.buildActivity(cls, it).setup().get();
        idle();
        return a;
    }

    /** Connects n stand-in pods through BleUtil, as the device list does; returns their addresses. */
    static ArrayList<String> connectPods(int n) {
        return com.sys.lummic.activity.gamePlay.GameRig.connect(n);
    }

    /** With no pods connected, start is refused with a toast; the pod button opens the device list. */
    static void refusedWithoutPods(Activity a, View start, View devList) {
        start.performClick();
        assertEquals(String.format(a.getString(R.string.promitview_devInsufficient), 0), ShadowToast.getTextOfLatestToast());
        devList.performClick();
        assertEquals(ActDevList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps start and returns the intent of the game screen it opens. */
    static Intent started(Activity a, View start, Class<? extends Activity> game) {
        start.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(game.getName(), it.getComponent().getClassName());
        return it;
    }

    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static <T extends View> T inLatestPopup(Class<T> type) {
        return AccountFixture.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), type, 0);
    }

    /** Picks colour option i in the colour picker the screen has just opened. */
    static void pickColor(int i) {
        inLatestPopup(lxSelColorView.class).ringLeds.get(i).performClick();
    }

    /** Taps entry i of the sound picker the screen has just opened (the preview), then Ok. */
    static void pickSound(int i) {
        lxSelSoundView sounds = inLatestPopup(lxSelSoundView.class);
        sounds.listView.performItemClick(null, i, i);
        sounds.okButton.performClick();
    }

    static void type(Activity a, View layer, String text) {
        lxIptWindows ipt = AccountFixture.find(layer, lxIptWindows.class, 0);
        ipt.inputView.setText(text);
        ipt.confirmButton.performClick();
    }

    /** Waits out the name blink that keeps the save button off after a save without a name. */
    static void awaitEnabled(lxBtn save) throws InterruptedException {
        AccountFixture.waitUntil(save::getIsEnable);
    }

    /** The saved configs as the next start reads them. */
    GameConfigs.BaseConfig reloadSaved(long id) {
        PlayerStore.getInstance().loadCustomCfg(ApiClient.userInfo.getUserId());
        for (GameConfigs.BaseConfig c : PlayerStore.customCfgList) if (c.getId() == id) return c;
        return null;
    }

    /** Waits for the server stand-in's reply that gives cfg its net id. */
    static void awaitNetId(GameConfigs.BaseConfig cfg) throws InterruptedException {
        AccountFixture.waitUntil(() -> cfg.getNetId() > 0);
    }
}
