/*
 * Writable DVAL record that holds either the raw bytes of a read record or a DValParser. While no
 * parser is set, getData and getValueA answer from the raw bytes and fields. Once prepareStream or
 * finishStream creates a parser from those bytes (or one was passed in), both answer from the
 * parser instead.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.common.Logger;
import jxl.biff.DValParser;
import jxl.biff.WritableRecordData;
import jxl.biff.Type;

public class BufferedPacket extends WritableRecordData {

	public static Logger LOG = Logger.getLogger(BufferedPacket.class);

	public byte[] rawBytes;
	public int valueA, valueB;

	public DValParser pendingBuffer;

	public BufferedPacket(DValParser stream) {
		super(Type.DVAL);
		pendingBuffer = stream;
	}

	public BufferedPacket(BufferedPacket packet) {
		super(Type.DVAL);
		rawBytes = packet.getData();
	}

	public BufferedPacket(Record channel) {
		super(channel);
		rawBytes = getRecord().getData();

		// Needs at least 18 bytes of record data, since ints are read from offsets 10 and 14;
		// shorter data throws ArrayIndexOutOfBoundsException.
		valueA = ByteUtils.toInt(rawBytes[10], rawBytes[11], rawBytes[12], rawBytes[13]);
		valueB = ByteUtils.toInt(rawBytes[14], rawBytes[15], rawBytes[16], rawBytes[17]);
	}

	@Override
	public byte[] getData() {
		return pendingBuffer == null ? rawBytes : pendingBuffer.getData();
	}

	public int getValueA() {
		return pendingBuffer == null ? valueA : pendingBuffer.getObjectId();
	}

	public int getValueB() {
		return valueB;
	}

	public void prepareStream() {
		if (pendingBuffer == null)
			pendingBuffer = new DValParser(rawBytes);
		pendingBuffer.dvRemoved();
	}

	public boolean hasData() {
		return pendingBuffer == null ? true : pendingBuffer.getNumberOfDVRecords() > 0;
	}

	public void finishStream() {
		if (pendingBuffer == null)
			pendingBuffer = new DValParser(rawBytes);
		pendingBuffer.dvAdded();
	}
}
