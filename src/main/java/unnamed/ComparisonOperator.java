package unnamed;

/** An operator that compares two values, and which comparison it is. */
public interface ComparisonOperator {
    OperatorType getKind();
}
