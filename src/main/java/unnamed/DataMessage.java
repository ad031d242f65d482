package unnamed;

/**
 * An Escher drawing atom (jxl.biff.drawing.EscherAtom, not public there): a Box whose version is
 * its mode and whose bytes are what serialize gives.
 */
public abstract class DataMessage extends Box {
    public DataMessage(MessageType type) {
        super(type.value, 0, 0);
    }

    public void setMode(int mode) {
        this.version = mode;
    }

    public abstract byte[] serialize();

    public byte[] encodePayload(byte[] payload) {
        return encode(payload);
    }

    @Override
    public byte[] toBytes() {
        return serialize();
    }
}
