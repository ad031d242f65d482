/*
 * Reads a 16-bit unsigned value from the first two bytes of a record's data through
 * ByteUtils.toUInt16; data shorter than two bytes throws.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.common.Logger;
import jxl.biff.RecordData;

public class UInt16Attribute extends RecordData {
    public static Logger LOG = Logger.getLogger(UInt16Attribute.class);
    public int value;
    public UInt16Attribute(Record dataAsPacket) {
        super(dataAsPacket);
        byte[] data = dataAsPacket.getData();
        value = ByteUtils.toUInt16(data[0],data[1]);
    }

    public int getValue(){
        return value;
    }
}
