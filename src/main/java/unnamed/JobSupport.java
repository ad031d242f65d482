package unnamed;

import java.util.concurrent.CancellationException;

/** The cancellation helpers a BaseChannel and ChannelWrapper use (kotlinx.coroutines' JobSupport). */
public final class JobSupport {
    /** The default message: the job's class name and "was cancelled". */
    public static String cancellationMessageOf(Object job) {
        return job.getClass().getSimpleName() + " was cancelled";
    }

    /**
     * A CancellationException cause is kept; any other is wrapped. Mask bit 1 means the message
     * was left out and the default one is used.
     */
    public static CancellationException toCancellationExceptionDefault(Object job, Throwable cause, String message, int mask, Object marker) {
        if ((mask & 1) != 0 || message == null) {
            message = cancellationMessageOf(job);
        }
        return cause instanceof CancellationException ? (CancellationException) cause : new JobCancellationException(message, cause, job);
    }
}
