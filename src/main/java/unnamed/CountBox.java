package unnamed;

/** The drawing record of a sheet (Escher type 0xf008): how many shapes it holds and the next id. */
public class CountBox extends Box {
    public final int count;

    public CountBox(int count) {
        super(0xf008, 0, 1);
        this.count = count;
    }

    @Override
    public byte[] getPayload() {
        byte[] data = new byte[8];
        ByteUtils.writeInt(count + 1, data, 0);
        ByteUtils.writeInt(1024 + count + 1, data, 4);
        return data;
    }
}
