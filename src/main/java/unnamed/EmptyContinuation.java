package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

/**
 * An empty continuation that does nothing.
 */
public final class EmptyContinuation implements Continuation<Object> {
    @aq1
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    @aq1 public static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    /**
     * getContext() always returns the same shared context, and resumeWith discards whatever value it is given.
     */
    @Override
    public @aq1 CoroutineContext getContext() { return emptyContext; }

    @Override
    public void resumeWith(@aq1 Object o) {}
}
