/*
 * Unchecked exception built from a message and a cause; @Keep exempts it from code shrinking.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Keep;

@Keep
public final class WrapperException extends RuntimeException{
    public WrapperException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
