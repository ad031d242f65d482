package unnamed;

import java.util.concurrent.CancellationException;

/** Why a job (here a BaseChannel) was cancelled: a message, the cause and the job. */
public class JobCancellationException extends CancellationException {
    public final Object job;

    public JobCancellationException(String message, Throwable cause, Object job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
