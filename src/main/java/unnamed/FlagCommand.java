/*
 * Builds a two-byte PROTECT record for a jxl workbook; getData returns the payload, which holds 1
 * when enabled and stays zeroed otherwise.
 */
package unnamed;

import jxl.biff.WritableRecordData;
import jxl.biff.Type;

/**
 * 启用/禁用 Flag
 */
public class FlagCommand extends WritableRecordData {

	public byte[] payload;
	public boolean enabled;

	public FlagCommand(boolean enabled) {
		super(Type.PROTECT);
		this.enabled = enabled;
		payload = new byte[2];
		if (enabled) {
			ByteUtils.writeShort(1, payload, 0);
		}
	}

	@Override
	public byte[] getData() {
		return payload;
	}

}
