/*
 * Drives the piano setup screen under Robolectric. It changes the device count, a device's colour
 * and sound, and the initial-light switch on the SingleDeviceConfig. The save is refused until a
 * name is typed; after it, the game is reloaded from storage and launched with five pods. Row
 * holders come from the list adapter's getView tag, so each call reflects the current devices. The
 * other tests check the 1 to 50 device range, and that saving an opened game either overwrites it
 * or adds a copy with its own id.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.activity.gamePlay.ActGmPiano;
import com.sys.lummic.activity.lxApplication;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameConfigs;
import unnamed.PlayerStore;

/** ActCfgPiano: a new piano set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgPianoTest {
    /**
     * The rule is kept as a field for reloadSaved after the in-memory custom list is emptied.
     */
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    static ActCfgPiano.ItemAdapter.ViewHolder row(ActCfgPiano a, int i) {
        // getView with a null convertView builds a new row for index i; the row's tag holds its
        // ViewHolder.
        return (ActCfgPiano.ItemAdapter.ViewHolder) a.devAdapter.getView(i, null, a.devListView).getTag();
    }

    @Test
    public void pianoIsSetSavedAndStarted() throws Exception {
        ActCfgPiano a = open(ActCfgPiano.class, null, null);
        GameConfigs.SingleDeviceConfig cfg = a.gameData;
        // A new piano starts with the piano title as its name and with 4 devices.
        assertEquals(a.getString(R.string.GmInFo_tle_Piano), a.gameNameBtn.getValue());
        assertEquals(4, a.devCountView.getValue());
        a.devCountView.addButton.performClick();
        assertEquals(5, cfg.devices.size());
        // The added fifth device at index 4 gets a ring uid of 0x13 + 4, its index added to 0x13.
        assertEquals(0x13 + 4, cfg.devices.get(4).ring.uid);

        // Each row is fetched again, so the colour and the sound are both set on the second
        // device, index 1.
        row(a, 1).ledView.performClick();
        pickColor(6);
        assertEquals(GameConfigs.colorOptions.get(6).color, cfg.devices.get(1).color.color);
        tap(row(a, 1).getSoundBtn());
        pickSound(4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        assertEquals(GameConfigs.soundOptions.get(4).uid, cfg.devices.get(1).ring.uid);
        // The switch turns initLightOn from off to on.
        a.ledSwitchView.swBtn.performClick();
        assertTrue(cfg.initLightOn);

        a.saveBtn.performClick();   // no name yet
        assertEquals(a.getString(R.string.promitview_gameNameEmptyTip), ShadowToast.getTextOfLatestToast());
        AccountFixture.waitUntil(() -> a.saveBtn.enabled);   // after the name row's flashing
        a.gameNameBtn.performClick();
        // The name input is at main view 2; type enters the text before the second save.
        type(a, a.getMainView(2), "My piano");
        a.saveBtn.performClick();
        awaitNetId(cfg);
        // Emptying the in-memory list makes reloadSaved read the stored copy.
        PlayerStore.customCfgList.clear();
        GameConfigs.SingleDeviceConfig saved = (GameConfigs.SingleDeviceConfig) rig.reloadSaved(cfg.getId());
        assertEquals("My piano", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(5, saved.devices.size());
        assertEquals(GameConfigs.soundOptions.get(4).uid, saved.devices.get(1).ring.uid);

        // With no pods, the start-now button must not launch; the helper also takes the device
        // list button.
        refusedWithoutPods(a, a.startNowBtn, a.devListBtn);

        ArrayList<String> macs = connectPods(5);
        Intent it = started(a, a.startNowBtn, ActGmPiano.class);
        GameConfigs.SingleDeviceConfig sent = new GameConfigs.SingleDeviceConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        assertEquals(5, sent.devices.size());
        // Removing each devMac from the list fails on an unknown or repeated address, so the five
        // devices use five different connected pods.
        for (GameConfigs.DeviceConfig d : sent.devices) assertTrue(macs.remove(d.devMac));
        assertEquals(GameConfigs.colorOptions.get(6).color, sent.devices.get(1).color.color);
    }

    @Test
    public void deviceCountStaysWithinOneToFifty() {
        // Opening preset 0 starts at 4 devices; four subtracts take it to 3, 2 and 1, the fourth
        // is refused, and the toast shows the range 1 to 50.
        ActCfgPiano a = open(ActCfgPiano.class, GameConfigs.gamePresets.get(0), null);
        for (int i = 0; i < 4; i++) a.devCountView.subButton.performClick();
        assertEquals(1, a.gameData.devices.size());
        assertEquals(String.format(a.getString(R.string.promitview_minValue), 1, 50), ShadowToast.getTextOfLatestToast());
        // Fifty adds from 1 would reach 51, but the count stops at 50.
        for (int i = 0; i < 50; i++) a.devCountView.addButton.performClick();
        assertEquals(50, a.gameData.devices.size());
    }

    @Test
    public void savedPianoIsOverwrittenOrSavedAs() throws Exception {
        GameConfigs.SingleDeviceConfig first = new GameConfigs.SingleDeviceConfig();
        // The preset is copied through JSON, so the stored entry is a separate object from the
        // preset.
        first.parseJson(GameConfigs.gamePresets.get(0).toJson());
        first.gameName = "Mine";
        PlayerStore.getInstance().addCustomCfg(first, null);
        // The clock moves five seconds before the screen is opened, so later saves run at a clock
        // time after the first entry's.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        ActCfgPiano a = open(ActCfgPiano.class, first, "Mine");
        a.devCountView.addButton.performClick();
        // Saving a game that was opened with a name asks for a choice; option 1 overwrites it.
        a.saveBtn.performClick();
        pickSound(1);   // overwrite
        // Overwriting keeps one entry and changes the opened object itself, which now has 5
        // devices.
        assertEquals(1, PlayerStore.customCfgList.size());
        assertEquals(5, first.devices.size());

        a.devCountView.addButton.performClick();
        a.saveBtn.performClick();
        // Option 0 saves as a new entry with its own id and 6 devices, while the first stays at 5.
        pickSound(0);   // save as
        assertEquals(2, PlayerStore.customCfgList.size());
        GameConfigs.SingleDeviceConfig copy = (GameConfigs.SingleDeviceConfig) PlayerStore.customCfgList.get(1);
        assertNotEquals(first.getId(), copy.getId());
        assertEquals(6, copy.devices.size());
        assertEquals(5, first.devices.size());
        // The copy is also uploaded and gets its own net id.
        awaitNetId(copy);
    }
}
