/*
 * COUNTRY record holding two codes, built either from two CountryCode values or from a read
 * CountryRecord's language and regional settings codes. getData writes them as two 2-byte values,
 * the first at offset 0 and the second at offset 2.
 */
package unnamed;

import jxl.read.biff.CountryRecord;
import jxl.biff.CountryCode;
import jxl.biff.WritableRecordData;
import jxl.biff.Type;

public class ShortPairPacket extends WritableRecordData {

	public int firstValue, secondValue;

	public ShortPairPacket(CountryCode first, CountryCode second) {
		super(Type.COUNTRY);
		this.firstValue = first.getValue();
		this.secondValue = second.getValue();
	}

	public ShortPairPacket(final CountryRecord data) {
		super(Type.COUNTRY);
		firstValue = data.getLanguageCode();
		secondValue = data.getRegionalSettingsCode();
	}

	@Override
	public byte[] getData() {
		byte[] returnBytes = new byte[4];
		ByteUtils.putShort(firstValue, returnBytes, 0);
		ByteUtils.putShort(secondValue, returnBytes, 2);
		return returnBytes;
	}

}
