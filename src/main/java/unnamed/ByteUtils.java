/*
 * Little-endian integer reads and writes, each handing the bytes straight to jxl's IntegerHelper.
 * Several methods share one call under different names: readShort, readUint16, toUInt16 and the
 * two-byte toInt all give the same result as getInt, and putShort and writeUint16 match
 * writeShort. The first byte argument is always the lowest.
 */
package unnamed;

import jxl.biff.IntegerHelper;

/** jxl.biff.IntegerHelper's little-endian reads and writes under the names the code gives them. */
public final class ByteUtils {
    public static int getInt(byte b1, byte b2) {
        return IntegerHelper.getInt(b1, b2);
    }

    /**
     * Signed, unlike getInt: the bytes 0xff, 0xff give -1 here but 65535 from getInt, while 0x34,
     * 0x12 give 0x1234 (4660) from both.
     */
    public static short getShort(byte b1, byte b2) {
        return IntegerHelper.getShort(b1, b2);
    }

    public static int readShort(byte b1, byte b2) {
        return IntegerHelper.getInt(b1, b2);
    }

    public static int readUint16(byte b1, byte b2) {
        return IntegerHelper.getInt(b1, b2);
    }

    public static int toUInt16(byte b1, byte b2) {
        return IntegerHelper.getInt(b1, b2);
    }

    public static int toInt(byte b1, byte b2) {
        return IntegerHelper.getInt(b1, b2);
    }

    public static int toInt(byte b1, byte b2, byte b3, byte b4) {
        return IntegerHelper.getInt(b1, b2, b3, b4);
    }

    public static int readInt(byte b1, byte b2, byte b3, byte b4) {
        return IntegerHelper.getInt(b1, b2, b3, b4);
    }

    /**
     * Writes the low 16 bits of i, low byte at pos and high byte at pos + 1, so target needs room
     * at both; higher bits of i are dropped.
     */
    public static void writeShort(int i, byte[] target, int pos) {
        IntegerHelper.getTwoBytes(i, target, pos);
    }

    public static void writeUint16(int i, byte[] target, int pos) {
        IntegerHelper.getTwoBytes(i, target, pos);
    }

    public static void putShort(int i, byte[] target, int pos) {
        IntegerHelper.getTwoBytes(i, target, pos);
    }

    /**
     * Writes all four bytes of i from pos to pos + 3, lowest byte first.
     */
    public static void writeInt(int i, byte[] target, int pos) {
        IntegerHelper.getFourBytes(i, target, pos);
    }

    public static void putInt(int i, byte[] target, int pos) {
        IntegerHelper.getFourBytes(i, target, pos);
    }
}
