package unnamed;

/** A read Escher record a BaseCommand is built from: its type and its payload. */
public class CommandFrame {
    public final CommandType type;
    public final byte[] data;

    public CommandFrame(CommandType type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
