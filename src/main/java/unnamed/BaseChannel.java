package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

/**
 * The coroutine a ChannelWrapper is (kotlinx.coroutines' AbstractCoroutine): its context, whether
 * it is active, and whether it has been cancelled.
 */
public abstract class BaseChannel<T> {
    public final CoroutineContext context;
    public boolean active;
    public boolean paused;
    public CancellationException cancelCause;

    public BaseChannel(CoroutineContext context, boolean active, boolean paused) {
        this.context = context;
        this.active = active;
        this.paused = paused;
    }

    public boolean isCancelled() {
        return cancelCause != null;
    }

    public void cancelInternal(Throwable cause) {
        onCancelled(JobSupport.toCancellationExceptionDefault(this, cause, null, 1, null));
    }

    /** Records the cause; the job is no longer active. */
    public void onCancelled(CancellationException cause) {
        cancelCause = cause;
        active = false;
    }
}
