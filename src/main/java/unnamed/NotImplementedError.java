/*
 * Error subclass whose constructors all end in Error(String), with either the caller's message or
 * a default one.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Thrown when an operation is not implemented.
 */
public final class NotImplementedError extends Error {
    public NotImplementedError() {
        this(null, 1, null);
    }

    public NotImplementedError(@NotNull String message) {
        super(message);
    }

    public NotImplementedError(String message, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of the mask replaces the message with the default text; the no-argument
        // constructor passes mask 1 and a null message, so it always gets that default.
        this((mask & 1) != 0 ? "An operation is not implemented." : message);
    }
}
