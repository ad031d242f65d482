/*
 * Binary greater-than operator with symbol ">", numeric value type and precedence 5.
 */
package unnamed;

public class GreaterThanOperator extends BinaryOperator implements Record {

    @Override
    public ValueType getType() {
        return ValueType.NUMBER;
    }

    @Override
    public String getSymbol() {
        return ">";
    }

    @Override
    public int getPrecedence() {
        return 5;
    }

}
