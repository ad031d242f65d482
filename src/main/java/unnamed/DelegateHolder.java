package unnamed;

import kotlin.jvm.JvmField;

public final class DelegateHolder {

    @JvmField
    @NonNullArg
    public final DelegateTarget delegate;

    /**
     * Stores the delegate as given; the annotation marks it as non-null.
     */
    public DelegateHolder(@NonNullArg DelegateTarget delegate) {
        this.delegate = delegate;
    }
}
