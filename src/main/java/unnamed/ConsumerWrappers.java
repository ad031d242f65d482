package unnamed;

import java.util.function.Consumer;

/**
 * Provides a {@link Consumer} compatibility layer for a {@link ValueConsumer}.
 */
@RequiresApiLevel(24)
public final class ConsumerWrappers {

    @NonNullArg
    @RequiresApiLevel(24)
    public static final <T> Consumer<T> asConsumer(@NonNullArg ValueConsumer<? super T> receiver) {
        // A null receiver is rejected before wrapping. The raw cast presents the adapter as
        // Consumer<T>.
        NullChecks.checkParameterNotNull(receiver, "<this>");
        return (Consumer) new ConsumerAdapter<>(receiver);
    }
}
