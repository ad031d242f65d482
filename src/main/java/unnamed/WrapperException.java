package unnamed;

/**
 * Unchecked exception that carries a message together with the original cause.
 */
@Preserved
public final class WrapperException extends RuntimeException{
    public WrapperException(@NonNullArg String message, @NonNullArg Throwable cause) {
        super(message, cause);
    }
}
