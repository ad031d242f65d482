package unnamed;

/**
 * Entry that EmptyPlaceholder extends, built from a number, a value and three numbers.
 */
public class BaseEntry {
    public BaseEntry(int a, Object b, int c, int d, int e) {
    }
}
