/*
 * Wraps a read record as writable record data, keeping the record's own byte array and handing
 * back that same array whenever data is asked for.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.common.Logger;
import jxl.biff.WritableRecordData;

public class RawBytesAttribute extends WritableRecordData {
    public static Logger LOG = Logger.getLogger(RawBytesAttribute.class);
    public byte[] bytes;
    public RawBytesAttribute(Record data) {
        super(data);
        // getData returns this exact array without copying it.
        bytes = getRecord().getData();
    }

    @Override
    public byte[] getData() {
        return bytes;
    }
}
