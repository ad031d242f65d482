/*
 * DBCELL record that collects values and encodes them relative to one another: a 4-byte span of
 * upperBound minus lowerBound, then one 2-byte step per added value.
 */
package unnamed;

import jxl.biff.WritableRecordData;
import jxl.biff.Type;
import java.util.ArrayList;

public class IntListPacket extends WritableRecordData {

	public int lowerBound, upperBound, baseValue;
	public ArrayList deltas;

	public IntListPacket(int startValue) {
		super(Type.DBCELL);

		lowerBound = startValue;
		deltas = new ArrayList(10);
	}

	public void addValue(int value) {
		deltas.add(new Integer(value));
	}

	public void setEnd(int end) {
		upperBound = end;
	}

	public void setBase(int base) {
		baseValue = base;
	}

	@Override
	public byte[] getData() {
		// With baseValue 100 and values 120 and 150, the array is 4+2*2 = 8 bytes and the steps
		// written are 20 and 30.
		byte[] returnBytes = new byte[4 + (deltas.size() * 2)];

		ByteUtils.putInt(upperBound - lowerBound, returnBytes, 0);

		int lastVal = baseValue, curVal, size;
		for (int i = 0, offset = 4, len = deltas.size(); i < len; i++, offset += 2) {
			curVal = ((Number) deltas.get(i)).intValue();
			size = curVal - lastVal;

			ByteUtils.putShort(size, returnBytes, offset);
			lastVal = curVal;
		}

		return returnBytes;
	}
}
