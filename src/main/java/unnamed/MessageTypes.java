package unnamed;

/** The DataMessage types the code names: BLOCK is the Escher shape group record. */
public final class MessageTypes {
    public static final MessageType BLOCK = new MessageType(0xf009);
}
