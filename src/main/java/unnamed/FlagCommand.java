package unnamed;

/**
 * 启用/禁用 Flag
 */
public class FlagCommand extends Packet {

	public byte[] payload;
	public boolean enabled;

	public FlagCommand(boolean enabled) {
		super(PacketType.FLAG);
		this.enabled = enabled;
		// Two bytes: 1 written at offset 0 when enabled, left all zero when disabled.
		payload = new byte[2];
		if (enabled) {
			ByteUtils.writeShort(1, payload, 0);
		}
	}

	@Override
	public byte[] getPayload() {
		return payload;
	}

}
