/*
 * Placeholder record: parsing skips 6 bytes, getBytes writes 6 zero bytes, and reset invalidates
 * the record.
 */
package unnamed;

public class NameRecord extends BaseRecord implements Record {

    @Override
    public int parse(byte[] data, int startIndex) {
        return 6;
    }

    @Override
    public byte[] getBytes() {
        return new byte[6];
    }

    @Override
    public void appendDescription(StringBuffer buffer) {
        buffer.append("[Name record not implemented]");
    }

    @Override
    public void reset() {
        invalidate();
    }
}
