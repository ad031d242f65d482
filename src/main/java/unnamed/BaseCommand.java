package unnamed;

/**
 * An Escher drawing atom (jxl.biff.drawing.EscherAtom, not public there), read from a frame or
 * built from its type; wrap frames a payload with the 8-byte record header.
 */
public abstract class BaseCommand {
    public final CommandType type;
    public final CommandFrame frame;

    public BaseCommand(CommandFrame frame) {
        this.frame = frame;
        this.type = frame.type;
    }

    public BaseCommand(CommandType type) {
        this.frame = null;
        this.type = type;
    }

    public byte[] getData() {
        return frame.getData();
    }

    public abstract byte[] toBytes();

    /** Header: version and instance 0, the type, then the payload length. */
    public byte[] wrap(byte[] payload) {
        byte[] data = new byte[payload.length + 8];
        System.arraycopy(payload, 0, data, 8, payload.length);
        ByteUtils.writeShort(0, data, 0);
        ByteUtils.writeShort(type.value, data, 2);
        ByteUtils.writeInt(payload.length, data, 4);
        return data;
    }
}
