package unnamed;

/**
 * Handles a Throwable, which may be null, and produces no result.
 */
public abstract class ErrorHandler extends HandlerBase implements UnaryFunction<Throwable, NoResult> {
    public abstract void handleThrowable(@Nullable Throwable exception);
}
