package unnamed;

public class ValuePacket extends Packet {

    public int value = 0;
    public byte[] valueBytes = null;
    /**
     * Encoded once into two bytes at construction. Changing value later does not update
     * valueBytes.
     */
    public ValuePacket(int value) {
        super(PacketType.VALUE);
        this.value = value;
        this.valueBytes = new byte[2];
        ByteUtils.writeUint16(value, this.valueBytes, 0);
    }

    @Override
    public byte[] getBytes() {
        return this.valueBytes;
    }
}
