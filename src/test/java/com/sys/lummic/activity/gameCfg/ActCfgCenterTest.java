/*
 * Exercises the centre configuration screen through ConfigScreenRig. Player groups sit in a
 * RecyclerView, and the first player, read at adapter position 1, has pod rows, a pod count and a
 * pick for its centre pod. The main test edits that player, saves it under a typed name, reloads
 * it from storage and starts with as many connected pods as the adapter sums. Other tests save a
 * config opened from a listed game under a new name, keep a 1.5 s fixed light delay through an
 * unchanged confirm, and hold the pods per player between 2 and 50.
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
import com.sys.lummic.activity.gamePlay.ActGmCenter;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxDlyTmsView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameConfigs;
import unnamed.PlayerStore;
import unnamed.TrackGroupAdapter;

/** ActCfgCenter: the centre config set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgCenterTest {
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /** The first player of the first group. */
    static TrackGroupAdapter.GroupViewHolder player(ActCfgCenter a) {
        // Lays the list out at a fixed 1080 by 6000 size so the holder at position 1 is created
        // and bound; without a layout none is found.
        RecyclerView list = a.devRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return (TrackGroupAdapter.GroupViewHolder) list.findViewHolderForAdapterPosition(1);
    }

    /**
     * Press and release one pixel inside the view's right edge, where a tap opens the picker for
     * that row.
     */
    static void tapValue(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() - 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth() - 1, 1, 0));
    }

    @Test
    public void newCentreGameIsSetSavedAndStarted() throws Exception {
        ActCfgCenter a = open(ActCfgCenter.class, null, null);
        TrackGroupAdapter.GroupViewHolder h = player(a);
        GameConfigs.PlayerGroup2 p = h.currentItem;
        int pods = p.items.size();
        h.countView.addButton.performClick();
        assertEquals(pods + 1, p.items.size());
        // The holder is fetched again after the pod count changed, as the group's rows may have
        // been rebuilt.
        h = player(a);
        // Row 1 is the player's second pod, whose colour and sound are set next.
        h.rows.get(1).ledView.performClick();
        pickColor(3);
        assertEquals(GameConfigs.colorOptions.get(3).color, p.items.get(1).color.color);
        tap(h.rows.get(1).button);
        pickSound(5);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(5).sid));
        assertEquals(GameConfigs.soundOptions.get(5).uid, p.items.get(1).ringOption.uid);
        tapValue(h.partPlayerView);   // the centre pod
        pickSound(2);
        // Sound-list index 2 picks the third pod as centre, so the player's devNo must equal that
        // pod's devNo.
        assertEquals(p.items.get(2).devNo, p.player.devNo);
        // sumItemValues gives the number of pods the start needs, read after all edits.
        int needed = a.adapter.sumItemValues();

        a.nameBtn.performClick();
        type(a, a.getMainView(2), "Centre");
        a.saveBtn.performClick();
        awaitNetId(a.config);
        PlayerStore.customCfgList.clear();
        GameConfigs.CenterModeConfig saved = (GameConfigs.CenterModeConfig) rig.reloadSaved(a.config.getId());
        assertEquals("Centre", saved.gameName);
        assertEquals(a.config.getNetId(), saved.getNetId());
        // In the reloaded config, groups[0].items[0] is the edited player, and its own items are
        // its pods: one more than at start.
        assertEquals(pods + 1, saved.playerGroups.get(0).items.get(0).items.size());

        refusedWithoutPods(a, a.startNowBtn, a.devListBtn);

        ArrayList<String> macs = connectPods(needed);
        Intent it = started(a, a.startNowBtn, ActGmCenter.class);
        assertEquals(new HashSet<>(macs), new HashSet<>(it.getStringArrayListExtra("DevList")));
        GameConfigs.CenterModeConfig sent = new GameConfigs.CenterModeConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        assertEquals(GameConfigs.colorOptions.get(3).color, sent.playerGroups.get(0).items.get(0).items.get(1).color.color);
    }

    @Test
    public void listGameSavedUnderTheTypedNameWithItsPods() throws Exception {
        // A listed game named only in English; saving under a typed name must store that name for
        // the app's current language.
        GameConfigs.CenterModeConfig listed = new GameConfigs.CenterModeConfig("Back to base");
        listed.languageNames.put("en", "Back to base");
        ActCfgCenter a = open(ActCfgCenter.class, listed, "Back to base");
        a.nameBtn.performClick();
        type(a, a.getMainView(2), "Fiona sprint");
        a.saveBtn.performClick();
        awaitNetId(a.config);
        PlayerStore.customCfgList.clear();
        GameConfigs.BaseConfig saved = rig.reloadSaved(a.config.getId());
        assertEquals("Fiona sprint", saved.getNameForLanguage(a.getString(R.string.app_language)));
        // The saved config reports row type 4, and its gameConfigs JSON has deviceNum 4.
        assertEquals(4, saved.getRowType());
        assertEquals(4, saved.toJson().getJSONObject("gameConfigs").getInt("deviceNum"));
    }

    @Test
    public void aHalfSecondLightDelayIsKeptWhenConfirmedUnchanged() {
        GameConfigs.CenterModeConfig listed = new GameConfigs.CenterModeConfig("Back to base");
        // Fixed delay mode with 1.5 s; confirming the delay popup without changes must leave
        // exactly 1.5, with a delta of 0.
        listed.lightDelayMode = 1;
        listed.lightDelayFixedTime = 1.5;
        ActCfgCenter a = open(ActCfgCenter.class, listed, "Back to base");
        tap(a.ledDelayView);
        inLatestPopup(lxDlyTmsView.class).confirmButton.performClick();
        assertEquals(1.5, a.config.lightDelayFixedTime, 0);
    }

    @Test
    public void podsPerPlayerStayWithinTwoToFifty() {
        ActCfgCenter a = open(ActCfgCenter.class, null, null);
        GameConfigs.PlayerGroup2 p = player(a).currentItem;
        // The holder is fetched anew for every click because each change may rebind the row; sixty
        // clicks in each direction pass both bounds, and the toast names the range 2 to 50.
        for (int i = 0; i < 60; i++) player(a).countView.subButton.performClick();
        assertEquals(2, p.items.size());
        assertEquals(String.format(a.getString(R.string.promitview_minValue), 2, 50), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 60; i++) player(a).countView.addButton.performClick();
        assertEquals(50, p.items.size());
    }
}
