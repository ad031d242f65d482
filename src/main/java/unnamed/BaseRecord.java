package unnamed;

/** Base of the parsed formula items (jxl.biff.formula.ParseItem, not public there). */
public abstract class BaseRecord {
    public boolean invalid;

    /** Reads the item from data at startIndex and returns how many bytes it took. */
    public abstract int parse(byte[] data, int startIndex);

    public abstract byte[] getBytes();

    public abstract void appendDescription(StringBuffer buffer);

    public void reset() {
    }

    public void invalidate() {
        invalid = true;
    }
}
