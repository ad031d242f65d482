package unnamed;

/** An operator with a symbol and a priority. */
public abstract class OperatorBase {
    public abstract int getPriority();

    public abstract String getSymbol();
}
