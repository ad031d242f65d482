/*
 * Builds a jxl CALCCOUNT record whose body is the given value as two bytes, encoded once in the
 * constructor and returned by every getData call.
 */
package unnamed;

import jxl.biff.WritableRecordData;
import jxl.biff.Type;

public class ValuePacket extends WritableRecordData {

    public int value = 0;
    public byte[] valueBytes = null;
    public ValuePacket(int value) {
        super(Type.CALCCOUNT);
        this.value = value;
        this.valueBytes = new byte[2];
        ByteUtils.writeUint16(value, this.valueBytes, 0);
    }

    @Override
    public byte[] getData() {
        return this.valueBytes;
    }
}
