/*
 * Wraps a record and reads the first byte of its data as a flag, which is true only when that byte
 * equals 1.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.biff.RecordData;

public class EnabledFlag extends RecordData {

    public boolean enabled;

    public EnabledFlag(Record channel) {
        super(channel);
        enabled = getRecord().getData()[0] == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
