/*
 * Handles a remote device's packet protocol. dispatchPacket validates an incoming packet, reads
 * the two-byte command type from bytes 1 and 2, and hands the remaining payload to one handle
 * method per reply type. Each handler checks a minimum payload length, stores decoded fields or
 * forwards the raw bytes, notifies its listener if one is set, and returns 0, or -1 on a null or
 * short payload. The static build methods produce outgoing packets in the same layout, with byte 0
 * holding the total length and byte 1 a header.
 */
package unnamed;

import java.util.Locale;

public class LummicDevice {

    public static final int FLAG_128 = 0x80;
    public static final int FLAG_64 = 0x40;
    public static final int FLAG_32 = 0x20;
    public static final int FLAG_16 = 0x10;
    public static final int FLAG_OTA = 0x01;


    public static final String LOG_TAG = "lxLummicPro";
    public static final boolean DEBUG = false;
    public static final int HEADER_CMD = 0x51;
    public static final int HEADER_83 = 0x53;
    public static final int HEADER_84 = 0x54;

    public static final String DEVICE_NAME = "Lummic";
    public static final int CMD_RATIO_REPLY = 0x510A;
    public static final int CMD_STATUS_REPLY = 0x510B;
    public static final int CMD_RED_STATE_REPLY = 0x5300;
    public static final int CMD_CMD_REPLY = 0x5400;
    public static final int CMD_TYPE_5200 = 0x5200;

    public static final int CMD_CONTROL_REPLY = 0x5100;
    public static final int CMD_SET_MODE_REPLY = 0x5101;
    public static final int CMD_DEVICE_INFO_REPLY = 0x5103;



    public interface StateListener {
        void onRedState(LummicDevice device, int flag);
    }

    public interface Reply4Listener {
        void onCmdReply(LummicDevice device, int b0, int b1, int b2, int b3);
    }

    public interface InfoListener {
        void onInfo(LummicDevice device, int version, int battery);
    }
    public interface ResultListener {
        void onSetModeResult(LummicDevice device, byte[] data);

        void onRatioResult(LummicDevice device, byte[] data);

        void onControlResult(LummicDevice device, byte[] data);
    }

    public ResultListener resultListener = null;
    public StateListener stateListener = null;
    public Reply4Listener replyListener = null;
    public InfoListener infoListener = null;

    public int version = 0;
    public int battery = 0;
    public int status = 0;



    public int getBattery() {
        return battery;
    }

    public int getStatus() {
        return status;
    }

    /**
     * These are defaults until a status reply arrives; handleStatusReply overwrites all three from
     * the first three payload bytes.
     */
    public int deviceType = 0x0005;
    public int firmwareVersion = 1;
    public int ledLevel = 10;


    public long lastTimestamp = 0;


    public long sendTimeMillis = 0;

    public int cmdByte0 = 0;
    public int cmdByte1 = 0;
    public int cmdByte2 = 0;
    public int cmdByte3 = 0;


    public final int handleControlReply(byte[] data) {
        if (data == null || data.length < 1) {
            return -1;
        }
        AppUtils.formatBytesDump("控制回调:", true, data, data.length);
        if (resultListener != null) {
            resultListener.onControlResult(this, data);
        }
        return 0;
    }

    public final int handleCmdReply(String tagDirection, byte[] data) {
        if (data == null || data.length < 4) {
            return -1;
        }
        // Bytes are stored sign-extended, unlike the other handlers, which mask with 0xFF, so a
        // payload byte 0xFF reaches the listener as -1.
        cmdByte0 = data[0];
        cmdByte1 = data[1];
        cmdByte2 = data[2];
        cmdByte3 = data[3];
        if (replyListener != null) {
            replyListener.onCmdReply(this, cmdByte0, cmdByte1, cmdByte2, cmdByte3);
        }
        return 0;
    }

    /**
     * The flag checks each test one bit of status, which only setStatus changes; for example,
     * status 0x11 makes both isLed8x8 and isOta true.
     */
    public boolean isFlag64Set() {
        return (status & FLAG_64) == FLAG_64;
    }

    public boolean isFlag128Set() {
        return (status & FLAG_128) == FLAG_128;
    }

    public boolean isLed8x8() {
        return (status & FLAG_16) == FLAG_16;
    }

    public boolean isFilterable() {
        return isLed8x8();
    }

    public boolean isOta() {
        return ((status & FLAG_OTA) == FLAG_OTA);
    }

    public boolean isVibrating() {
        return (status & FLAG_32) == FLAG_32;
    }

    public final int handleDeviceInfoReply(byte[] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        // Both bytes are read unsigned, so version and battery each range from 0 to 255.
        version = data[0] & 0xFF;
        battery = data[1] & 0xFF;
        String.format(Locale.ENGLISH, "onCmdGetInFo: v:%d,  bat:%d%%", version, battery);
        if (infoListener != null) {
            infoListener.onInfo(this, version, battery);
        }
        return 0;
    }


    public final int handleRatioReply(byte[] data) {
        if (data == null || data.length < 1) {
            return -1;
        }
        AppUtils.formatBytesDump("红外发射占空比回调:", true, data, data.length);
        if (resultListener != null) {
            resultListener.onRatioResult(this, data);
        }
        return 0;
    }

    public final int handleSetModeReply(byte[] data) {
        if (data == null || data.length < 1) {
            return -1;
        }
        AppUtils.formatBytesDump("设置模式回调:", true, data, data.length);
        if (resultListener != null) {
            resultListener.onSetModeResult(this, data);
        }
        return 0;
    }

    public final int handleRedStateReply(byte[] data) {
        if (data == null || data.length < 1) {
            return -1;
        }

        // The logged delay is the time since sendTimeMillis, and the listener receives the first
        // payload byte as an unsigned value from 0 to 255.
        AppUtils.formatBytesDump(String.format(Locale.ENGLISH, "设备红外状态回调:[%dms]", System.currentTimeMillis() - sendTimeMillis), true, data, data.length);
        if (stateListener != null) {
            stateListener.onRedState(this, data[0] & 0xFF);
        }
        return 0;
    }


    public int handleStatusReply(byte[] data) {
        if (data == null || data.length < 3) {
            return -1;
        }
        deviceType = data[0] & 0xFF;
        firmwareVersion = data[1] & 0xFF;
        ledLevel = data[2] & 0xFF;
        String f32 = deviceType >= 128 ? "震动检测" : "红外检测";

        String f1 = isOta() ? "OTA" : "";
        Logger.log(LOG_TAG, "%s%s%s%s  %d(%d)  %d %d",
                "[" + (isLed8x8() ? "Led8x8" : "") + "]",
                "[" + f1 + "]",
                "[" + (isVibrating() ? "震动" : "") + "]",
                f32,
                getDeviceKind(), deviceType,
                firmwareVersion, ledLevel);
        if (infoListener != null) {
            infoListener.onInfo(this, version, battery);
        }
        return 0;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Clears bit 7: a deviceType of 0x85 gives kind 5, while handleStatusReply reads that same bit
     * to choose its detection label.
     */
    public int getDeviceKind() {
        return deviceType & 0x7f;
    }

    public int getLedLevel() {
        return ledLevel;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * When filtering is on, builds a 19-byte packet with header 0x52 and eight extra bytes from
     * cfg.value; otherwise it builds an 11-byte packet with header 0x51. Both forms keep percent
     * and mode only when len is 2. Both also split color into red, green and blue bytes, so
     * 0xFF8000 gives 0xFF, 0x80, 0x00. A null cfg sends color 0 and, in the long form, eight zero
     * bytes.
     */
    public static byte[] buildCommand(int model, int len, int percent, int mode, GameConfigs.ColorOption cfg, int bcType) {
        int color = cfg != null ? cfg.color : 0;
        if (BleUtil.getInstance().isFiltering()) {
            byte[] data = new byte[19];
            int len2 = 19;
            data[0] = (byte) len2;
            data[1] = (byte) 0x52;
            data[2] = 0;
            data[3] = (byte) model;
            data[4] = (byte) len;
            data[5] = len == 2 ? (byte) percent : 0;
            data[6] = len == 2 ? (byte) mode : 0;
            data[7] = (byte) ((color >> 16) & 0xff);
            data[8] = (byte) ((color >> 8) & 0xff);
            data[9] = (byte) (color & 0xFF);
            data[10] = (byte) bcType;
            for (int i = 0; i < 8; i++) {
                // Shorter value arrays are padded with zeros, and entries past the eighth are
                // dropped.
                data[i + 11] = cfg != null && cfg.value != null && i < cfg.value.length ? cfg.value[i] : 0;
            }
            return data;
        }
        byte r = (byte) ((color >> 16) & 0xff);
        byte g = (byte) ((color >> 8) & 0xff);
        byte b = (byte) (color & 0xFF);
        byte b2 = (byte) bcType;
        byte[] data = new byte[11];
        int len2 = 11;
        data[0] = (byte) len2;
        data[1] = (byte) HEADER_CMD;
        data[2] = (byte) 0;
        data[3] = (byte) model;
        data[4] = (byte) len;
        data[5] = len == 2 ? (byte) percent : 0;
        data[6] = len == 2 ? (byte) mode : 0;
        data[7] = r;
        data[8] = g;
        data[9] = b;
        data[10] = b2;
        return data;
    }

    /**
     * Three-byte request of length, header and sub-command 3; its type bytes 0x51 0x03 equal
     * CMD_DEVICE_INFO_REPLY.
     */
    public static byte[] buildQueryInfo() {
        return new byte[]{(byte) 3, (byte) HEADER_CMD, (byte) 3};
    }

    /**
     * Four bytes: length, header, sub-command 1 (the same type code as CMD_SET_MODE_REPLY), then
     * the mode.
     */
    public static byte[] buildSetModeCommand(int mode) {
        return new byte[]{(byte) 4, (byte) HEADER_CMD, (byte) 1, (byte) mode};
    }

    public int dispatchPacket(byte[] data, String tagDirection) {

        if (data == null) {
            return -1;
        }
        // Accepts 3 to 20 bytes; byte 0 is a declared length that may not exceed the array size.
        if ((data != null) && (data.length < 3 || data.length > 20)) {
            return -2;
        }
        if ((data[0] & 0xFF) > data.length) {
            return -2;
        }
        // Because the check above keeps the declared length at most data.length, len always equals
        // data.length, and the payload is every byte after the first three.
        int len = Math.max((data[0] & 0xFF), data.length);

        // bytes 1 and 2 together form the command type
        int type = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        // Every packet except type 0x5103 is dumped to the log. For example, bytes 0x51 0x0B form
        // type 0x510B, which is dumped and then routed to handleStatusReply.
        if (data.length < 3 || (data[1] & 0xFF) != HEADER_CMD || (data[2] & 0xFF) != 0x03) {
            AppUtils.formatBytesDump(LummicDevice.LOG_TAG + " 接收[" + tagDirection + "]", true, data, data.length);
        }
        // A 3-byte packet yields an empty payload, which every handler rejects with -1.
        byte[] byteData = new byte[len - 3];
        System.arraycopy(data, 3, byteData, 0, len - 3);
        switch (type) {
            case CMD_SET_MODE_REPLY:
                return handleSetModeReply(byteData);
            case CMD_RATIO_REPLY:
                return handleRatioReply(byteData);
            case CMD_STATUS_REPLY:
                return handleStatusReply(byteData);
            case CMD_CMD_REPLY:
                return handleCmdReply(tagDirection, byteData);
            case CMD_RED_STATE_REPLY:
                return handleRedStateReply(byteData);
            case CMD_CONTROL_REPLY:
                return handleControlReply(byteData);
            case CMD_DEVICE_INFO_REPLY:
                return handleDeviceInfoReply(byteData);
            default:
                break;
        }

        // -4 marks a packet of valid length but unknown type, distinct from -1 for null input and
        // -2 for a bad length.
        return -4;
    }
}
