package unnamed;

import androidx.annotation.Keep;

/**
 * Unchecked exception that carries a message together with the original cause.
 */
@Keep
public final class WrapperException extends RuntimeException{
    public WrapperException(@NonNullArg String message, @NonNullArg Throwable cause) {
        super(message, cause);
    }
}
