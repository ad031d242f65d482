package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.idle;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.GameConfigs;
import unnamed.LummicDevice;

/** The piano through its screen: each tapped stand-in pod plays its own note and colour. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sys.lummic.activity.gamePlay")
public class ActGmPianoTest {
    /** Two stand-in pods are connected; the piano's first keys take the first pods, and the lights start on. */
    static ActivityController<ActGmPiano> start(int keys) throws Exception {
        GameRig.connect(2);
        GameConfigs.SingleDeviceConfig cfg = new GameConfigs.SingleDeviceConfig("Piano");
        cfg.devices.subList(keys, cfg.devices.size()).clear();
        for (int i = 0; i < keys; i++) cfg.devices.get(i).devMac = Pods.all.get(i).mac();
        cfg.initLightOn = true;
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmPiano.class)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putExtra("GmInFoNameCfg", "Piano");
        return Robolectric.buildActivity(ActGmPiano.class, it).setup();
    }

    @Test
    public void aTappedPodPlaysItsNoteAndColour() throws Exception {
        ActivityController<ActGmPiano> ctl = start(2);
        Pod pod = Pods.all.get(1);
        GameConfigs.DeviceConfig key = ctl.get().settings.devices.get(1);
        assertTrue(wrote(pod, LummicDevice.buildSetModeCommand(2)));      // after 1 s: ready to be hit

        pod.tap();                 // its note (ring 23) in its colour
        idle();
        assertTrue(wrote(pod, LummicDevice.buildCommand(2, 2, 1, 2, key.color, 23)));
        pod.tap();                 // within 400 ms: the same without colour or note
        idle();
        assertTrue(wrote(pod, LummicDevice.buildCommand(2, 1, 1, 2, null, 0)));

        pod.writes.clear();
        ctl.pause().stop().destroy();   // leaving: mode 0 and the pod's own colour, blinking
        assertTrue(wrote(pod, LummicDevice.buildSetModeCommand(0)));
        assertTrue(wrote(pod, LummicDevice.buildCommand(1, 2, 3, 2, key.color, 0)));
    }

    @Test
    public void aPodOutsideTheGameReconnectsWithoutACrash() throws Exception {
        ActivityController<ActGmPiano> ctl = start(1);
        Pod other = Pods.all.get(1);
        ctl.get().onStateChanged(unnamed.BleUtil.getInstance().findDevice(other.mac()), unnamed.BleDevice.ConnectState.Ed);
        assertTrue(wrote(other, LummicDevice.buildSetModeCommand(2)));
        ctl.pause().stop().destroy();
    }
}
