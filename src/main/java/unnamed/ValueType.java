package unnamed;

/** The type a formula operator yields. */
public enum ValueType {
    NUMBER
}
