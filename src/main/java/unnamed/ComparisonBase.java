package unnamed;

/** The comparison functions part that MinMaxKt extends (kotlin.comparisons, not public there). */
public class ComparisonBase {
}
