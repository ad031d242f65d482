/*
 * Exercises the all-at-once configuration screen with the ConfigScreenRig rule and its static
 * helpers. The main test edits the first content row's device, adds a second group, names and
 * saves the config, and waits for a server id. It then clears the cached custom list and reloads
 * the config, so the checks read what was stored. Last it calls refusedWithoutPods, connects pods
 * and checks that the start intent carries their MAC addresses and the config as JSON. Two more
 * tests cover the device-count limits and a row bound again to a different entry.
 */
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
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.activity.gamePlay.ActGmAllAtOnce;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxLed8x8View;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AltGroupAdapter;
import unnamed.GameConfigs;
import unnamed.PlayerStore;

/** ActCfgAllAtOnce: the all-at-once config set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgAllAtOnceTest {
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /**
     * Lays the RecyclerView out at a fixed 1080 by 6000 size so its rows are created and bound;
     * without a layout, findViewHolderForAdapterPosition finds no holder.
     */
    static RecyclerView.ViewHolder row(ActCfgAllAtOnce a, int position) {
        RecyclerView list = a.playerList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Press and release at horizontal position x, so the view's own touch handling decides which
     * part of it was hit.
     */
    static void tapAt(View v, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void newAllAtOnceGameIsSetSavedAndStarted() throws Exception {
        ActCfgAllAtOnce a = open(ActCfgAllAtOnce.class, null, null);
        GameConfigs.GameModeConfig cfg = a.gameConfig;
        AltGroupAdapter.ContentViewHolder h = (AltGroupAdapter.ContentViewHolder) row(a, 1);
        GameConfigs.PianoDevice dev = h.device;
        int total = a.playerAdapter.getTotalDeviceCount();
        // Raising this entry's device count must raise the adapter's total across all entries by
        // one.
        h.deviceCountView.addButton.performClick();
        assertEquals(total + 1, a.playerAdapter.getTotalDeviceCount());
        int no = dev.devNo;
        // The all-at-once value is the entry's pod number, devNo, which goes up by one here.
        h.allAtOnceView.addButton.performClick();
        assertEquals(no + 1, dev.devNo);
        AccountFixture.find(h.textCell, lxLed8x8View.class, 0).performClick();
        pickColor(5);
        assertEquals(GameConfigs.colorOptions.get(5).color, dev.color.color);
        // A tap one pixel inside the right edge of the text cell opens the sound list; the LED in
        // the same cell opened the colour list above.
        tapAt(h.textCell, h.textCell.getWidth() - 1);
        pickSound(2);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(2).sid));
        assertEquals(GameConfigs.soundOptions.get(2).uid, dev.ringOption.uid);
        a.devCountView.addButton.performClick();   // a second group
        assertEquals(2, cfg.playerGroups.size());
        // The number of pods the start needs, read after every edit including the second group.
        int needed = a.playerAdapter.getTotalDeviceCount();

        a.gameNameBtn.performClick();
        type(a, a.getMainView(2), "Together");
        a.saveBtn.performClick();
        awaitNetId(cfg);
        // Emptying the cached list makes reloadSaved read the config back from storage.
        PlayerStore.customCfgList.clear();
        GameConfigs.GameModeConfig saved = (GameConfigs.GameModeConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Together", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(2, saved.playerGroups.size());

        refusedWithoutPods(a, a.startNowBtn, a.devListButton);

        // Connects exactly the counted number of pods and keeps their MACs for comparison.
        ArrayList<String> macs = connectPods(needed);
        Intent it = started(a, a.startNowBtn, ActGmAllAtOnce.class);
        // Compared as sets, so the order of the MACs in DevList does not matter.
        assertEquals(new HashSet<>(macs), new HashSet<>(it.getStringArrayListExtra("DevList")));
        GameConfigs.GameModeConfig sent = new GameConfigs.GameModeConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        // The colour picked for the first entry of the first group survives the JSON round trip in
        // the start intent.
        assertEquals(GameConfigs.colorOptions.get(5).color, sent.playerGroups.get(0).items.get(0).color.color);
    }

    @Test
    public void devicesPerEntryStayWithinTwoToFifty() {
        ActCfgAllAtOnce a = open(ActCfgAllAtOnce.class, null, null);
        AltGroupAdapter.ContentViewHolder h = (AltGroupAdapter.ContentViewHolder) row(a, 1);
        // Sixty clicks go past the range in each direction, so both bounds are reached; the last
        // toast names the range as 2 to 50.
        for (int i = 0; i < 60; i++) h.deviceCountView.addButton.performClick();
        assertEquals(50, h.device.devCount);
        for (int i = 0; i < 60; i++) h.deviceCountView.subButton.performClick();
        assertEquals(2, h.device.devCount);
        assertEquals(String.format(a.getString(R.string.promitview_minValue), 2, 50), ShadowToast.getTextOfLatestToast());
        h.allAtOnceView.addButton.performClick();
        h.allAtOnceView.addButton.performClick();
        assertEquals(2, h.device.devNo);   // the pod number stays within the entry's devices
    }

    @Test
    public void aReboundRowShowsItsOwnPodNumber() {
        ActCfgAllAtOnce a = open(ActCfgAllAtOnce.class, null, null);
        AltGroupAdapter.ContentViewHolder h = (AltGroupAdapter.ContentViewHolder) row(a, 1);
        GameConfigs.PianoDevice d = h.device;
        // The first bind sets the holder up for a two-pod entry; after the second bind it must
        // show 4, not a value held to the earlier two-pod range.
        d.devCount = 2; d.devNo = 2; h.bind(h.group, 0, 0);
        d.devCount = 5; d.devNo = 4; h.bind(h.group, 0, 0);   // reused for an entry with more pods
        assertEquals(4, h.allAtOnceView.getValue());
    }
}
