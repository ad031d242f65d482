/*
 * Unchecked exception restricted to library use, built from a message, a cause or both, each
 * passed straight to RuntimeException.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class WorkRuntimeException extends RuntimeException {

    public WorkRuntimeException(@NonNull String message) {
        super(message);
    }

    public WorkRuntimeException(@NonNull Throwable throwable) {
        super(throwable);
    }


    public WorkRuntimeException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }

}
