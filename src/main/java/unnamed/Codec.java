package unnamed;

/** The shape type a ChunkBox carries as its instance. */
public class Codec {
    public static final Codec DEFAULT = new Codec(0);

    public final int value;

    public Codec(int value) {
        this.value = value;
    }
}
