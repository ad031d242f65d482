package unnamed;

/** The kinds of comparison operator. */
public enum OperatorType {
    GREATER_OR_EQUAL
}
