package unnamed;

/**
 * Model for an object that has a value that can be extracted from it.
 *
 * @param <T> the type of value provided
 */
public interface ValueProvider<T> extends ValueSource<T> {

    /**
     * Get the value currently represented by the implementing object.
     *
     * @return the current value
     */
    T getValue();
}
