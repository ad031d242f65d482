package unnamed;

/** A formula operator between two operands (jxl.biff.formula.BinaryOperator, not public there). */
public abstract class BinaryOperator {
    public abstract ValueType getType();

    public abstract String getSymbol();

    public abstract int getPrecedence();
}
