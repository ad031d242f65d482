package unnamed;

public class BufferedPacket extends Packet {

	public static Logger2 LOG = Logger2.getLogger(BufferedPacket.class);

	public byte[] rawBytes;
	public int valueA, valueB;

	public PendingBuffer pendingBuffer;

	public BufferedPacket(PendingBuffer stream) {
		super(PacketType.BUFFERED);
		pendingBuffer = stream;
	}

	public BufferedPacket(BufferedPacket packet) {
		super(PacketType.BUFFERED);
		rawBytes = packet.encode();
	}

	public BufferedPacket(Channel2 channel) {
		super(channel);
		rawBytes = getDataBuffer().toBytes();

		// Both values come from fixed offsets 10 to 17, so received data under 18 bytes throws
		// ArrayIndexOutOfBoundsException.
		valueA = ByteUtils.toInt(rawBytes[10], rawBytes[11], rawBytes[12], rawBytes[13]);
		valueB = ByteUtils.toInt(rawBytes[14], rawBytes[15], rawBytes[16], rawBytes[17]);
	}

	@Override
	public byte[] encode() {
		// Once a pending buffer exists, it takes precedence over rawBytes here and in getValueA.
		return pendingBuffer == null ? rawBytes : pendingBuffer.toBytes();
	}

	public int getValueA() {
		return pendingBuffer == null ? valueA : pendingBuffer.getValue();
	}

	public int getValueB() {
		return valueB;
	}

	public void prepareStream() {
		// Builds the buffer from rawBytes on first use, so packets made from raw bytes can be
		// streamed too.
		if (pendingBuffer == null)
			pendingBuffer = new PendingBuffer(rawBytes);
		pendingBuffer.prepare();
	}

	public boolean hasData() {
		return pendingBuffer == null ? true : pendingBuffer.getRemaining() > 0;
	}

	public void finishStream() {
		if (pendingBuffer == null)
			pendingBuffer = new PendingBuffer(rawBytes);
		pendingBuffer.finish();
	}
}
