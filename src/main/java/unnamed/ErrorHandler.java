/*
 * Abstract list node that is also a one-argument function taking a Throwable; subclasses implement
 * handleThrowable.
 */
package unnamed;

import androidx.annotation.Nullable;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public abstract class ErrorHandler extends LockFreeLinkedListNode implements Function1<Throwable, Unit> {
    public abstract void handleThrowable(@Nullable Throwable exception);
}
