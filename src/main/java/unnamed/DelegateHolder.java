/*
 * Wraps one non-null DelegateTarget in a public final field, set once at construction.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlin.jvm.JvmField;

public final class DelegateHolder {

    @JvmField
    @NonNull
    public final DelegateTarget delegate;

    public DelegateHolder(@NonNull DelegateTarget delegate) {
        this.delegate = delegate;
    }
}
