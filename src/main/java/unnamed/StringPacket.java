/*
 * HEADER record that serialises one text string.
 */
package unnamed;

import jxl.biff.StringHelper;
import jxl.biff.WritableRecordData;
import jxl.biff.Type;

public class StringPacket extends WritableRecordData {

	public String text;

	public StringPacket(String text) {
		super(Type.HEADER);

		this.text = text;
	}

	@Override
	public byte[] getData() {
		// Layout is a 2-byte character count, a flag byte of 1 at offset 2, then two bytes per
		// char from offset 3; "ab" gives 2*2+3 = 7 bytes.
		byte[] returnBytes = new byte[text.length() * 2 + 3];
		ByteUtils.putShort(text.length(), returnBytes, 0);
		returnBytes[2] = 1;
		StringHelper.getUnicodeBytes(text, returnBytes, 3);
		return returnBytes;
	}

}
