/*
 * Wraps a record whose payload starts with a two-byte value and exposes whether that value equals
 * 1.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.common.Logger;
import jxl.biff.RecordData;

public class FlagPacket extends RecordData {
    public static Logger LOG = Logger.getLogger(FlagPacket.class);

    public boolean flag;

    public FlagPacket(Record verificationPacket) {
        super(verificationPacket);
        byte[] payload = verificationPacket.getData();
        // Any other value, including 0, leaves flag false.
        this.flag = ByteUtils.readShort(payload[0], payload[1]) == 1;
    }

    public boolean isFlagSet() {
        return this.flag;
    }
}
