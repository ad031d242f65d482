package unnamed;

/** The model ValueProvider extends. */
public interface ValueSource<T> {
}
