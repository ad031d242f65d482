package unnamed;

/** The shape container of a DataField: its payload (getSource) and that payload framed (apply). */
public abstract class TransformBox extends Box {
    public TransformBox(int type, int version, int instance) {
        super(type, version, instance);
    }

    public byte[] getSource() {
        return getPayload();
    }

    public byte[] apply(byte[] payload) {
        return encode(payload);
    }
}
