package unnamed;

import org.jetbrains.annotations.NotNull;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

/**
 * An empty continuation that does nothing.
 */
public final class EmptyContinuation implements Continuation<Object> {
    @NotNull
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    @NotNull public static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    /**
     * getContext() always returns the same shared context, and resumeWith discards whatever value it is given.
     */
    @Override
    public @NotNull CoroutineContext getContext() { return emptyContext; }

    @Override
    public void resumeWith(@NotNull Object o) {}
}
