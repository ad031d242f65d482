/*
 * Exercises the quiz configuration screen through ConfigScreenRig: player rows come from a
 * ListView adapter, and colour, sound and answer time are chosen in popups. The main test edits
 * one player and saves, which is first refused without a name. It then reloads the config from
 * storage and starts with five connected pods, checking that the sent players carry those MACs.
 * Other tests check the range of 1 to 50 players, that the off and level-three colours cannot be
 * picked, and that a config opened from a saved one can be overwritten or saved as a copy.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sys.lummic.R;
import com.sys.lummic.activity.gamePlay.ActGmAnswer;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxLed8x8View;
import com.sys.lummic.lxView.lxSelColorView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameConfigs;
import unnamed.PlayerStore;

/** ActCfgAnswer: the quiz config set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgAnswerTest {
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /**
     * Builds a fresh row view at index i and returns the holder stored as its tag, so each call
     * sees the adapter's current data.
     */
    static ActCfgAnswer.ConfigAdapter.ViewHolder row(ActCfgAnswer a, int i) {
        return (ActCfgAnswer.ConfigAdapter.ViewHolder) a.listAdapter.getView(i, null, a.deviceListView).getTag();
    }

    @Test
    public void newQuizIsSetSavedAndStarted() throws Exception {
        ActCfgAnswer a = open(ActCfgAnswer.class, null, null);
        GameConfigs.MultiGameConfig cfg = a.config;
        // A new quiz starts with four players, so one add makes five.
        a.devCountView.addButton.performClick();
        assertEquals(5, cfg.players.size());

        row(a, 1).ledView.performClick();
        pickColor(6);
        assertEquals(GameConfigs.colorOptions.get(6).color, cfg.players.get(1).color.color);
        // The sound button acts on touch events, so it is tapped rather than clicked.
        tap(row(a, 1).btnView);
        pickSound(4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        assertEquals(GameConfigs.soundOptions.get(4).uid, cfg.players.get(1).ringOption.uid);
        // The answer-time row opens the same kind of list as the sound picker; index 2 selects
        // timeLimitOptions index 2, not a sound.
        tap(a.timesItem);
        pickSound(2);
        assertEquals(GameConfigs.timeLimitOptions.get(2).uid, cfg.answerTime.uid);

        a.saveBtn.performClick();   // no name yet
        assertEquals(a.getString(R.string.promitview_gameNameEmptyTip), ShadowToast.getTextOfLatestToast());
        a.gameNameView.performClick();
        type(a, a.getMainView(2), "Quiz 5");
        // awaitEnabled polls until the save button is enabled before the click.
        awaitEnabled(a.saveBtn);
        a.saveBtn.performClick();
        awaitNetId(cfg);
        // Emptying the cached list makes reloadSaved read from storage.
        PlayerStore.customCfgList.clear();
        GameConfigs.BaseConfig saved = rig.reloadSaved(cfg.getId());
        assertEquals("Quiz 5", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(5, ((GameConfigs.MultiGameConfig) saved).players.size());

        refusedWithoutPods(a, a.startBtn, a.devListBtn);

        ArrayList<String> macs = connectPods(5);
        Intent it = started(a, a.startBtn, ActGmAnswer.class);
        GameConfigs.MultiGameConfig sent = new GameConfigs.MultiGameConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        Set<String> given = new HashSet<>();
        // Collects each sent player's MAC; the set must equal the connected MACs, so every
        // connected pod went to some player.
        for (GameConfigs.PianoDevice p : sent.players) given.add(p.macAddress);
        assertEquals(new HashSet<>(macs), given);
        assertEquals(GameConfigs.colorOptions.get(6).color, sent.players.get(1).color.color);
    }

    @Test
    public void deviceCountStaysWithinOneToFifty() {
        ActCfgAnswer a = open(ActCfgAnswer.class, null, null);
        // Three clicks take four players down to one and the fourth is refused, which shows the
        // toast naming the range 1 to 50.
        for (int i = 0; i < 4; i++) a.devCountView.subButton.performClick();
        assertEquals(1, a.config.players.size());
        assertEquals(String.format(a.getString(R.string.promitview_minValue), 1, 50), ShadowToast.getTextOfLatestToast());
        // From one player, 49 clicks reach 50 and the last click is held at 50.
        for (int i = 0; i < 50; i++) a.devCountView.addButton.performClick();
        assertEquals(50, a.config.players.size());
    }

    @Test
    public void offAndLevelThreeColoursCannotBePicked() {
        ActCfgAnswer a = open(ActCfgAnswer.class, null, null);
        GameConfigs.PianoDevice dev = a.config.players.get(0);
        int before = dev.color.color;
        // The colours of light levels 0 and 3, whose LEDs are tapped below and must leave the
        // player's colour unchanged.
        int off = GameConfigs.findLightByLevel(0).color, three = GameConfigs.findLightByLevel(3).color;
        row(a, 0).ledView.performClick();
        for (lxLed8x8View led : inLatestPopup(lxSelColorView.class).ringLeds) {
            if (led.ledData.color == off || led.ledData.color == three) tap(led);
        }
        // idle() runs any posted work before the colour is read.
        idle();
        assertEquals(before, dev.color.color);
        int other = GameConfigs.colorOptions.get(6).color;
        for (lxLed8x8View led : inLatestPopup(lxSelColorView.class).ringLeds) if (led.ledData.color == other) tap(led);
        idle();
        assertEquals(other, dev.color.color);
    }

    @Test
    public void savedQuizIsOverwrittenOrSavedAs() throws Exception {
        GameConfigs.MultiGameConfig first = new GameConfigs.MultiGameConfig();
        first.gameName = "Quiz";
        PlayerStore.getInstance().addCustomCfg(first, null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        // The screen edits its own copy: first changes to five players only when overwrite is
        // chosen, and stays at five while the save-as copy takes six.
        ActCfgAnswer a = open(ActCfgAnswer.class, first, "Quiz");
        a.devCountView.addButton.performClick();
        a.saveBtn.performClick();
        pickSound(1);   // overwrite
        // Overwriting keeps a single stored config.
        assertEquals(1, PlayerStore.customCfgList.size());
        assertEquals(5, first.players.size());

        a.devCountView.addButton.performClick();
        a.saveBtn.performClick();
        pickSound(0);   // save as
        // Save as adds a second entry with its own id, while the first keeps its five players.
        assertEquals(2, PlayerStore.customCfgList.size());
        GameConfigs.MultiGameConfig copy = (GameConfigs.MultiGameConfig) PlayerStore.customCfgList.get(1);
        assertNotEquals(first.getId(), copy.getId());
        assertEquals(6, copy.players.size());
        assertEquals(5, first.players.size());
        // Only the new copy is awaited for a server id.
        awaitNetId(copy);
    }
}
