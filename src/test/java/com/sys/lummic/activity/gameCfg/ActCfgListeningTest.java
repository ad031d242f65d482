/*
 * Drives the listening setup screen under Robolectric through one game. The first device row's
 * count and sound are edited, then the correct-hit sound, the interval and the end rule. Each
 * change is checked on the SingleGameConfig the screen holds or on the PianoDevice bound to that
 * row. The game is then saved, reloaded from storage and launched with as many pods as the
 * adapter's device counts add up to. The helpers lay out the list to get a bound row and tap a
 * row's right edge.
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
import com.sys.lummic.activity.gamePlay.ActGmListening;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxGmTmsView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameConfigs;
import unnamed.GroupAdapter;
import unnamed.PlayerStore;

/** ActCfgListening: the listening config set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgListeningTest {
    /**
     * The rule is kept as a field for reloadSaved after the in-memory custom list is emptied.
     */
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    static GroupAdapter.ItemViewHolder device(ActCfgListening a) {
        RecyclerView list = a.devRecycler;
        // A fixed 1080 by 6000 layout pass makes the recycler bind rows, so position 1 returns a
        // holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // Position 1 is the first device row; its childItem is the PianoDevice the row edits.
        return (GroupAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(1);
    }

    static void tapValue(View v) {
        // Down and up at x = width - 1, 10 ms apart, form a tap on the row's value end, which
        // opens the sound choice.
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
        // One add raises this device's count by exactly one from whatever the default was.
        h.counterView.addButton.performClick();
        assertEquals(count + 1, dev.devCount);
        tapValue(h.nameView);
        pickSound(6);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(6).sid));
        assertEquals(GameConfigs.soundOptions.get(6).uid, dev.ringOption.uid);
        tapValue(a.playerSoundView);   // the correct-hit sound
        pickSound(1);
        assertEquals(GameConfigs.soundOptions.get(1).uid, cfg.corectRing.uid);
        // The interval is read back from the view rather than a fixed number, so the check holds
        // whatever the step size is.
        a.generalDurationView.subButton.performClick();
        assertEquals(a.generalDurationView.getValue(), cfg.gameInterval);
        tap(a.gmDurationView);   // the game ends after a time and now also after a count of hits
        // inLatestPopup returns the lxGmTmsView inside the popup the tap just opened.
        lxGmTmsView ends = inLatestPopup(lxGmTmsView.class);
        tap(ends.hitCountInput);
        ends.confirmBtn.performClick();
        // After the hit-count input is tapped and confirmed, gameOverModel becomes 2, and the
        // duration text shows both limits split by " / ".
        assertEquals(2, cfg.gameOverModel);
        assertTrue(a.gmDurationView.getValue().contains(" / "));
        // The sum of all device counts is kept here; it sets how many pods must be connected for
        // the launch.
        int needed = a.devAdapter.getTotalValue();

        a.gameNameBtn.performClick();
        type(a, a.getMainView(2), "Ears");
        a.saveBtn.performClick();
        // The reloaded copy must carry the same net id, so the server id is also written to the
        // phone copy.
        awaitNetId(cfg);
        // Emptying the in-memory list makes reloadSaved read the stored copy.
        PlayerStore.customCfgList.clear();
        GameConfigs.SingleGameConfig saved = (GameConfigs.SingleGameConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Ears", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(count + 1, saved.playerGroups.get(0).items.get(0).devCount);

        // With no pods, the start-now button must not launch; the helper also takes the device
        // list button.
        refusedWithoutPods(a, a.startNowBtn, a.deviceListButton);

        // Connecting exactly the needed number of pods lets the start go through; DevList must
        // name the same set of addresses, in any order.
        ArrayList<String> macs = connectPods(needed);
        Intent it = started(a, a.startNowBtn, ActGmListening.class);
        assertEquals(new HashSet<>(macs), new HashSet<>(it.getStringArrayListExtra("DevList")));
        GameConfigs.SingleGameConfig sent = new GameConfigs.SingleGameConfig();
        // The config is rebuilt from the GmPianoCfg extra, so the device sound set in the UI is
        // checked in the data the game receives.
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        assertEquals(GameConfigs.soundOptions.get(6).uid, sent.playerGroups.get(0).items.get(0).ringOption.uid);
    }
}
