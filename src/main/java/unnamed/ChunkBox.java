package unnamed;

/** A shape record (Escher type 0xf00a): the shape type as instance, its id and its flags. */
public class ChunkBox extends Box {
    public final int shapeId;
    public final int flags;

    public ChunkBox(Codec codec, int shapeId, int flags) {
        super(0xf00a, 2, codec.value);
        this.shapeId = shapeId;
        this.flags = flags;
    }

    @Override
    public byte[] getPayload() {
        byte[] data = new byte[8];
        ByteUtils.writeInt(shapeId, data, 0);
        ByteUtils.writeInt(flags, data, 4);
        return data;
    }
}
