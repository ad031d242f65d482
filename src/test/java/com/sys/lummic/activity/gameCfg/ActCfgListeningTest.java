package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmListening;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxGmTmsView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GroupAdapter;
import unnamed.PlayerStore;

/** ActCfgListening: the listening config set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgListeningTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ConfigScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigScreenRig(tmp.getRoot());
    }

    @After
    public void tearDown() {
        rig.fx.server.stop();
        BleUtil.getInstance().disconnectAll(true);
    }

    static GroupAdapter.ItemViewHolder device(ActCfgListening a) {
        RecyclerView list = a.devRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return (GroupAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(1);
    }

    static void tapValue(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() - 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth() - 1, 1, 0));
    }

    @Test
    public void newListeningGameIsSetSavedAndStarted() throws Exception {
        ActCfgListening a = open(ActCfgListening.class, null, null);
        GameConfigs.SingleGameConfig cfg = a.gameConfig;
        GroupAdapter.ItemViewHolder h = device(a);
        GameConfigs.PianoDevice dev = h.childItem;
        int count = dev.devCount;
        h.counterView.addButton.performClick();
        assertEquals(count + 1, dev.devCount);
        tapValue(h.nameView);
        pickSound(6);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(6).sid));
        assertEquals(GameConfigs.soundOptions.get(6).uid, dev.ringOption.uid);
        tapValue(a.playerSoundView);   // the correct-hit sound
        pickSound(1);
        assertEquals(GameConfigs.soundOptions.get(1).uid, cfg.corectRing.uid);
        a.generalDurationView.subButton.performClick();
        assertEquals(a.generalDurationView.getValue(), cfg.gameInterval);
        tap(a.gmDurationView);   // the game ends after a time and now also after a count of hits
        lxGmTmsView ends = inLatestPopup(lxGmTmsView.class);
        tap(ends.hitCountInput);
        ends.confirmBtn.performClick();
        assertEquals(2, cfg.gameOverModel);
        assertTrue(a.gmDurationView.getValue().contains(" / "));
        int needed = a.devAdapter.getTotalValue();

        a.gameNameBtn.performClick();
        type(a, a.getMainView(2), "Ears");
        a.saveBtn.performClick();
        awaitNetId(cfg);
        PlayerStore.customCfgList.clear();
        GameConfigs.SingleGameConfig saved = (GameConfigs.SingleGameConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Ears", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(count + 1, saved.playerGroups.get(0).items.get(0).devCount);

        a.startNowBtn.performClick();
        assertEquals(String.format(a.getString(R.string.promitview_devInsufficient), 0), ShadowToast.getTextOfLatestToast());
        a.deviceListButton.performClick();
        assertEquals(ActDevList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ArrayList<String> macs = connectPods(needed);
        a.startNowBtn.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ActGmListening.class.getName(), it.getComponent().getClassName());
        assertEquals(new HashSet<>(macs), new HashSet<>(it.getStringArrayListExtra("DevList")));
        GameConfigs.SingleGameConfig sent = new GameConfigs.SingleGameConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        assertEquals(GameConfigs.soundOptions.get(6).uid, sent.playerGroups.get(0).items.get(0).ringOption.uid);
    }
}
