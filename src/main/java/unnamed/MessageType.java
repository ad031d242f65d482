package unnamed;

/** The record type of a DataMessage (an Escher record type id). */
public class MessageType {
    public final int value;

    public MessageType(int value) {
        this.value = value;
    }
}
