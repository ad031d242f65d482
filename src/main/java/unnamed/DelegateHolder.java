package unnamed;

public final class DelegateHolder {

    @ExposedField
    @NonNullArg
    public final DelegateTarget delegate;

    /**
     * Stores the delegate as given; the annotation marks it as non-null.
     */
    public DelegateHolder(@NonNullArg DelegateTarget delegate) {
        this.delegate = delegate;
    }
}
