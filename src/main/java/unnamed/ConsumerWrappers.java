/*
 * Adapts a Kotlin coroutine Continuation into a java.util.function.Consumer on API 24 and later by
 * null-checking the receiver and wrapping it in a ConsumerAdapter.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlin.coroutines.Continuation;
import androidx.annotation.RequiresApi;
import java.util.function.Consumer;

/**
 * Provides a {@link Consumer} compatibility layer for a {@link Continuation}.
 */
@RequiresApi(24)
public final class ConsumerWrappers {

    @NonNull
    @RequiresApi(24)
    public static final <T> Consumer<T> asConsumer(@NonNull Continuation<? super T> receiver) {
        NullChecks.checkParameterNotNull(receiver, "<this>");
        return (Consumer) new ConsumerAdapter<>(receiver);
    }
}
