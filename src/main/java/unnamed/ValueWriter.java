package unnamed;

import java.io.Closeable;

/**
 * Represents a keyed value writer class.
 */
public interface ValueWriter extends Closeable {
    /**
     * Writes null value at specified position.
     *
     * @param idx value index (most likely a key id)
     */
    void putNull(int idx);

    /**
     * Writes specified number at specified location
     *
     * @param idx   value index (most likely a key id)
     * @param value long value to write
     */
    void putLong(int idx, long value);

    /**
     * Writes specified number at specified location
     *
     * @param idx   value index (most likely a key id)
     * @param value double value to write
     */
    void putDouble(int idx, double value);

    /**
     * Writes specified string at specified location
     *
     * @param idx   value index (most likely a key id)
     * @param value string to write
     */
    void putString(int idx, String value);

    /**
     * Writes specified bytes at specified location
     *
     * @param idx   value index (most likely a key id)
     * @param value array of bytes to write
     */
    void putBytes(int idx, byte[] value);

    /**
     * Flushes the written values.
     */
    void flush();
}
