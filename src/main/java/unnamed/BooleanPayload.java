package unnamed;

/**
 * Two bytes. The first is 1 for true and 0 for false, and the second is always 0.
 */
public class BooleanPayload extends Packet {

    public boolean value;
    public byte[] bytes;

    public BooleanPayload(boolean value) {
        super(PacketType.BOOLEAN_PAYLOAD);
        this.value = value;
        bytes = new byte[2];
        if (value) {
            bytes[0] = 1;
        }
    }
    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
