package unnamed;

public class UInt16Attribute extends BasePacket {
    public static Logger2 LOG = Logger2.getLogger(UInt16Attribute.class);
    public int value;
    public UInt16Attribute(Channel2 dataAsPacket) {
        super(dataAsPacket);
        byte[] data = dataAsPacket.getData();
        // Uses only the first two data bytes; data shorter than two bytes throws.
        value = ByteUtils.toUInt16(data[0],data[1]);
    }

    public int getValue(){
        return value;
    }
}
