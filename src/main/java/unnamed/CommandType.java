package unnamed;

/** The record type of a BaseCommand (an Escher record type id): GEO is the client anchor. */
public class CommandType {
    public static final CommandType GEO = new CommandType(0xf010);

    public final int value;

    public CommandType(int value) {
        this.value = value;
    }
}
