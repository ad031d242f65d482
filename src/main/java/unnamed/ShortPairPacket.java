package unnamed;

public class ShortPairPacket extends Packet {

	public int firstValue, secondValue;

	public ShortPairPacket(ShortSource first, ShortSource second) {
		super(PacketType.SHORT_PAIR);
		this.firstValue = first.getValue();
		this.secondValue = second.getValue();
	}

	public ShortPairPacket(final ShortReader data) {
		super(PacketType.SHORT_PAIR);
		firstValue = data.readFirst();
		secondValue = data.readSecond();
	}

	@Override
	public byte[] encode() {
		// Four bytes: the first value as a short at offset 0, then the second at offset 2.
		byte[] returnBytes = new byte[4];
		ByteUtils.putShort(firstValue, returnBytes, 0);
		ByteUtils.putShort(secondValue, returnBytes, 2);
		return returnBytes;
	}

}
