package unnamed;

public class RawBytesAttribute extends Packet {
    public static Logger2 LOG = Logger2.getLogger(RawBytesAttribute.class);
    public byte[] bytes;
    public RawBytesAttribute(Channel2 data) {
        super(data);
        // getBytes returns this exact array without copying it.
        bytes = getChannel().getData();
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
