/*
 * Drives the focus setup screen under Robolectric through the first song of the first player
 * group. Each change goes through that group's list row or one of the screen's own buttons, and
 * the test checks that it lands in the same settings object `a.config` holds. The first test then
 * saves, reloads the stored copy and launches the game with connected pods. The other two check
 * that a colour clash blocks the start and that the focus and interference counts stay within the
 * device count. The static helpers lay out the list so a bound row exists, send a tap to a row's
 * right edge and pick a colour from an LED cell.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.activity.gamePlay.ActGmFocus;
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

import unnamed.GameConfigs;
import unnamed.PlayerGroupAdapter2;
import unnamed.PlayerStore;

/** ActCfgFocus: the focus config set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgFocusTest {
    /**
     * The rule is kept as a field because the save test calls its reloadSaved after emptying the
     * in-memory custom list.
     */
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /** The first player item of the first group. */
    static PlayerGroupAdapter2.ContentHolder item(ActCfgFocus a) {
        // Without a measure and layout pass the recycler binds no rows, and
        // findViewHolderForAdapterPosition would return null; the fixed 1080 by 4000 size is tall
        // enough for the first group to be bound.
        RecyclerView list = a.devRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Position 1, not 0, holds the first player item of the first group.
        return (PlayerGroupAdapter2.ContentHolder) list.findViewHolderForAdapterPosition(1);
    }

    /** A tap at the right end of a row (its value and icon). */
    static void tapValue(View v) {
        // Both events hit x = width - 1, y = 1, the far right of the row; the up event comes 10 ms
        // after the down, so the row sees a short tap and not a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() - 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth() - 1, 1, 0));
    }

    static void pickCell(View row, int i, int color) {
        // AccountFixture.find collects every lxLed8x8View under the row, and index i picks one in
        // that order; for example, pickCell(h.playerSoundView, 0, 4) clicks the first cell and
        // then chooses colorOptions.get(4).
        AccountFixture.find(row, lxLed8x8View.class, new ArrayList<>()).get(i).performClick();
        pickColor(color);
    }

    @Test
    public void newFocusGameIsSetSavedAndStarted() throws Exception {
        // Null for both the config and the name opens a new game with defaults; the asserts below
        // show it starts with 4 devices.
        ActCfgFocus a = open(ActCfgFocus.class, null, null);
        GameConfigs.GmSettings s = a.config.playerGroups.get(0).songs.get(0);
        PlayerGroupAdapter2.ContentHolder h = item(a);
        // One add raises deviceNum from the default 4 to 5.
        h.devCountView.addButton.performClick();
        assertEquals(5, s.deviceNum);
        h.focusLedClsView.addButton.performClick();   // a second focus colour, unused so far
        assertEquals(2, s.focusRing.colors.size());
        // The newly added focus colour is chosen so it differs from the first interference colour.
        assertTrue(s.focusRing.colors.get(1).color != s.interRing.colors.get(0).color);
        // Cell 0 of the sound row is the first focus colour; it is set here to option 4, and the
        // launch intent is checked for this value at the end.
        pickCell(h.playerSoundView, 0, 4);
        assertEquals(GameConfigs.colorOptions.get(4).color, s.focusRing.colors.get(0).color);
        // A tap at the right end opens the sound choice; option 3 plays its sample through the
        // app's SoundPool and stores its uid on the focus ring.
        tapValue(h.playerSoundView);
        pickSound(3);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(3).sid));
        assertEquals(GameConfigs.soundOptions.get(3).uid, s.focusRing.ringOption.uid);
        // One add moves the rounds from 1 to 2.
        a.gameCountView.addButton.performClick();
        assertEquals(2, a.config.gameRounds);

        a.gameNameBtn.performClick();
        // The name button opens an input at main view 2, and type enters the text there before the
        // save.
        type(a, a.getMainView(2), "Focus 5");
        a.saveBtn.performClick();
        // The reloaded copy must carry the same net id as the live config, so the id returned for
        // the server copy is also written to the phone copy.
        awaitNetId(a.config);
        // Emptying the in-memory list makes reloadSaved read the stored copy rather than return
        // the live object.
        PlayerStore.customCfgList.clear();
        GameConfigs.RoundGameConfig saved = (GameConfigs.RoundGameConfig) rig.reloadSaved(a.config.getId());
        assertEquals("Focus 5", saved.gameName);
        assertEquals(a.config.getNetId(), saved.getNetId());
        assertEquals(5, saved.playerGroups.get(0).songs.get(0).deviceNum);

        // With no pods connected, the start-now button must not launch the game; the helper also
        // takes the device list button.
        refusedWithoutPods(a, a.nowStartBtn, a.devListButton);

        // Five pods match the deviceNum of 5. The touch-start launch sends bTouchBigin true, the
        // pods' addresses as DevList and the config JSON as GmPianoCfg.
        ArrayList<String> macs = connectPods(5);
        Intent it = started(a, a.touchStartBtn, ActGmFocus.class);
        assertTrue(it.getBooleanExtra("bTouchBigin", false));
        assertEquals(new HashSet<>(macs), new HashSet<>(it.getStringArrayListExtra("DevList")));
        GameConfigs.RoundGameConfig sent = new GameConfigs.RoundGameConfig();
        // The config is rebuilt from the extra so the check covers the JSON that actually reaches
        // the game.
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        assertEquals(GameConfigs.colorOptions.get(4).color, sent.playerGroups.get(0).songs.get(0).focusRing.colors.get(0).color);
    }

    @Test
    public void repeatedFocusAndInterferenceColoursAreRefused() {
        // Four pods match the default device count, so any refusal below comes from the colour
        // clash and not from a missing pod.
        connectPods(4);
        ActCfgFocus a = open(ActCfgFocus.class, null, null);
        GameConfigs.GmSettings s = a.config.playerGroups.get(0).songs.get(0);
        PlayerGroupAdapter2.ContentHolder h = item(a);
        int focus = s.focusRing.colors.get(0).color;
        // This finds index k of the current focus colour in colorOptions, so the interference
        // colour can be set to exactly the same value.
        int k = 0;
        while (GameConfigs.colorOptions.get(k).color != focus) k++;
        pickCell(h.focusLedRowView, 0, k);   // interference colour = focus colour
        assertEquals(focus, s.interRing.colors.get(0).color);
        // The start is refused: no activity is launched, and the prompt shows the repeated-colour
        // tip.
        a.nowStartBtn.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.custom_focus_repeat_tip), a.getPromptView().tipView.getText().toString());
    }

    @Test
    public void focusAndInterferenceStayWithinTheDevices() {
        ActCfgFocus a = open(ActCfgFocus.class, null, null);
        GameConfigs.GmSettings s = a.config.playerGroups.get(0).songs.get(0);   // 4 devices, focus 1, interference 3
        PlayerGroupAdapter2.ContentHolder h = item(a);
        h.allAtOnceView.addButton.performClick();   // focus 2 + 3 > 4
        // Focus stays at 1 because 2 focus plus 3 interference would exceed the 4 devices.
        assertEquals(1, s.focusNum);
        h.devCountView.subButton.performClick();   // 3 devices: interference, the larger, is trimmed
        assertEquals(3, s.deviceNum);
        // Interference drops from 3 to 2 so that focus 1 plus 2 still fits the 3 devices.
        assertEquals(2, s.interNum);
        h.focusLedClsView.addButton.performClick();
        for (int i = 0; i < 7; i++) h.focusLedCountView.addButton.performClick();   // 2 focus + 7 colours at most
        // The interference colours stop at 7 despite the seven presses, and the toast shows the
        // max-colour tip.
        assertEquals(7, s.interRing.colors.size());
        assertEquals(a.getString(R.string.promitview_maxColorTip), ShadowToast.getTextOfLatestToast());
    }
}
