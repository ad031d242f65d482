/*
 * Feeds hand-built frames to LummicDevice.dispatchPacket, with byte 0 as the frame length and byte
 * 1 as the frame type, and reads the return code: 0 means handled, negative values mean refused.
 * Every listener appends to one log, so the order and arguments of all callbacks are checked in a
 * single assertion, followed by the state the device keeps. The last test compares buildCommand
 * and buildSetModeCommand output byte for byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pod frame codec: length checks, dispatch of each frame type, the light command layout. */
@RunWith(RobolectricTestRunner.class)
public class LummicDeviceTest {
    /**
     * Each int is narrowed to a byte, so values above 127 wrap: 0xFF becomes -1, which is why the
     * reply log ends in -1.
     */
    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void framesOutsideTheLengthRulesAreRefused() {
        LummicDevice p = new LummicDevice();
        assertEquals(-1, p.dispatchPacket(null, "t"));
        // A 2-byte frame and a 21-byte frame are both refused with -2, as is a frame whose length
        // byte exceeds its actual length.
        assertEquals(-2, p.dispatchPacket(b(2, 0x51), "t"));
        assertEquals(-2, p.dispatchPacket(new byte[21], "t"));
        assertEquals(-2, p.dispatchPacket(b(5, 0x51, 3, 1), "t"));   // byte 0 longer than the frame
        assertEquals(-4, p.dispatchPacket(b(3, 0x52, 0), "t"));      // unknown type
        assertEquals(-1, p.dispatchPacket(b(3, 0x51, 0), "t"));      // the light ack carries no payload
    }

    @Test
    public void eachFrameTypeReachesItsListener() {
        final List<String> log = new ArrayList<>();
        LummicDevice p = new LummicDevice();
        p.infoListener = (d, version, battery) -> log.add("info " + version + " " + battery);
        p.stateListener = (d, flag) -> log.add("state " + flag);
        p.replyListener = (d, b0, b1, b2, b3) -> log.add("reply " + b0 + " " + b1 + " " + b2 + " " + b3);
        p.resultListener = new LummicDevice.ResultListener() {
            @Override public void onSetModeResult(LummicDevice d, byte[] data) { log.add("mode " + Arrays.toString(data)); }
            @Override public void onRatioResult(LummicDevice d, byte[] data) { log.add("ratio " + Arrays.toString(data)); }
            @Override public void onControlResult(LummicDevice d, byte[] data) { log.add("control " + Arrays.toString(data)); }
        };
        // Version 7 and battery 85 at indices 3 and 4 reach the info listener, and getBattery
        // later returns the 85.
        assertEquals(0, p.dispatchPacket(b(5, 0x51, 3, 7, 85), "t"));
        assertEquals(0, p.dispatchPacket(b(4, 0x53, 0, 2), "t"));
        // This frame sets device kind 5, firmware 2 and LED level 10, as the getters show. It also
        // calls the info listener again with the version and battery already held: "info 7 85".
        assertEquals(0, p.dispatchPacket(b(6, 0x51, 0x0B, 0x85, 2, 10), "t"));
        assertEquals(0, p.dispatchPacket(b(4, 0x51, 1, 2), "t"));
        assertEquals(0, p.dispatchPacket(b(4, 0x51, 0x0A, 5), "t"));
        // Bytes 3 to 6 go to the reply listener as four separate bytes.
        assertEquals(0, p.dispatchPacket(b(7, 0x54, 0, 1, 2, 3, 0xFF), "t"));
        // Sub-code 0 with one payload byte goes to onControlResult, while the same sub-code with
        // no payload is refused in the first test.
        assertEquals(0, p.dispatchPacket(b(4, 0x51, 0, 1), "t"));
        assertEquals(Arrays.asList("info 7 85", "state 2", "info 7 85", "mode [2]", "ratio [5]", "reply 1 2 3 -1",
                "control [1]"), log);
        assertEquals(85, p.getBattery());
        assertEquals(5, p.getDeviceKind());
        assertEquals(2, p.getFirmwareVersion());
        assertEquals(10, p.getLedLevel());
    }

    @Test
    public void steadyLightDropsPercentAndModeAndNoColourSendsBlack() {
        // Arguments 3 and 2 leave no trace in the 11-byte result, which starts with its length
        // 0x0B. A null colour yields zero bytes before the final 31.
        assertArrayEquals(b(0x0B, 0x51, 0, 1, 1, 0, 0, 0, 0, 0, 31), LummicDevice.buildCommand(1, 1, 3, 2, null, 31));
        assertArrayEquals(b(4, 0x51, 1, 2), LummicDevice.buildSetModeCommand(2));
    }
}
