package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An Escher drawing record (jxl.biff.drawing.EscherRecord, not public there): its type, version
 * and instance, and its payload framed by the 8-byte record header. A container's payload is its
 * children's records one after another.
 */
public abstract class Box {
    public final int type;
    public int version;
    public int instance;
    public final List<Box> children = new ArrayList<>();

    public Box(int type, int version, int instance) {
        this.type = type;
        this.version = version;
        this.instance = instance;
    }

    public void add(Box child) {
        children.add(child);
    }

    public byte[] getPayload() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Box child : children) {
            byte[] bytes = child.toBytes();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** Header: version in the low 4 bits and instance above them, the type, the payload length. */
    public byte[] encode(byte[] payload) {
        byte[] data = new byte[payload.length + 8];
        System.arraycopy(payload, 0, data, 8, payload.length);
        ByteUtils.writeShort(version | (instance << 4), data, 0);
        ByteUtils.writeShort(type, data, 2);
        ByteUtils.writeInt(payload.length, data, 4);
        return data;
    }

    public byte[] toBytes() {
        return encode(getPayload());
    }

    public int size() {
        return toBytes().length;
    }
}
