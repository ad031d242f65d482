package unnamed;

public class StringPacket extends Packet {

	public String text;

	public StringPacket(String text) {
		super(PacketType.STRING);

		this.text = text;
	}

	@Override
	public byte[] encode() {
		// Layout is a two-byte length, one byte set to 1, then two bytes per char; "ab" takes 7.
		byte[] returnBytes = new byte[text.length() * 2 + 3];
		ByteUtils.putShort(text.length(), returnBytes, 0);
		returnBytes[2] = 1;
		Utf16Encoder.write(text, returnBytes, 3);
		return returnBytes;
	}

}
