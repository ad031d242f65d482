/*
 * Defines the greater-or-equal comparison operator, reporting its symbol, its operator kind and a
 * fixed priority of 5.
 */
package unnamed;

/**
 * The &gt;= operator.
 */
public class GteOperator extends OperatorBase implements ComparisonOperator {

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public String getSymbol() {
        return ">=";
    }

    @Override
    public OperatorType getKind() {
        return OperatorType.GREATER_OR_EQUAL;
    }
}
