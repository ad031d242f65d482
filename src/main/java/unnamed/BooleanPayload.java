package unnamed;

import jxl.biff.WritableRecordData;
import jxl.biff.Type;

/**
 * Two bytes. The first is 1 for true and 0 for false, and the second is always 0.
 */
public class BooleanPayload extends WritableRecordData {

    public boolean value;
    public byte[] bytes;

    public BooleanPayload(boolean value) {
        super(Type.ITERATION);
        this.value = value;
        bytes = new byte[2];
        if (value) {
            bytes[0] = 1;
        }
    }
    @Override
    public byte[] getData() {
        return bytes;
    }
}
