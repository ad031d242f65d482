/*
 * Immutable value holder used with kotlinx.coroutines' CancellableContinuationImpl that keeps five
 * values: a result, an optional CancelHandler, an optional cancellation callback, an
 * idempotent-resume token and an optional cancellation cause. Equality, hashing, toString, the
 * componentN accessors and copy all cover the same five fields in the same order, so two instances
 * with equal fields are interchangeable. copy$default and the masked constructor fill in the
 * parameters chosen by a bit mask. invokeHandlers passes both stored handlers to a continuation
 * with one cause.
 */
package unnamed;

import kotlin.jvm.JvmField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CancelHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class CompletedContinuation {
    /**
     * A non-null value is the only thing that makes isCancelled return true; the other fields do
     * not affect it.
     */
    @Nullable
    @JvmField
    public final Throwable cancelCause;
    @Nullable
    @JvmField
    public final CancelHandler cancelHandler;
    /**
     * The constructor casts its Function1<? super Throwable, Unit> argument to this narrower type;
     * a function that accepts a supertype of Throwable can take any Throwable, and erasure means
     * no run-time check is made.
     */
    @Nullable
    @JvmField
    public final Function1<Throwable, Unit> onCancellation;
    @Nullable
    @JvmField
    public final Object idempotentResume;
    @Nullable
    @JvmField
    public final Object result;

    public CompletedContinuation(@Nullable Object result, @Nullable CancelHandler cancelHandler, @Nullable Function1<? super Throwable, Unit> onCancellation, @Nullable Object idempotentResume, @Nullable Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = (Function1<Throwable, Unit>) onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * The bit mask picks which arguments are replaced by this instance's current values: 1 result,
     * 2 cancelHandler, 4 onCancellation, 8 idempotentResume, 16 cancelCause. For example, mask 6
     * keeps the existing handler and onCancellation and uses the passed result, idempotentResume
     * and cancelCause. The marker argument is not read.
     */
    public static CompletedContinuation copy$default(CompletedContinuation completedContinuation, Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, Object marker) {
        if ((mask & 1) != 0) {
            result = completedContinuation.result;
        }
        if ((mask & 2) != 0) {
            cancelHandler = completedContinuation.cancelHandler;
        }
        CancelHandler resolvedHandler = cancelHandler;
        if ((mask & 4) != 0) {
            onCancellation = completedContinuation.onCancellation;
        }
        Function1 resolvedOnCancellation = onCancellation;
        if ((mask & 8) != 0) {
            idempotentResume = completedContinuation.idempotentResume;
        }
        Object resolvedIdempotentResume = idempotentResume;
        if ((mask & 16) != 0) {
            cancelCause = completedContinuation.cancelCause;
        }
        // Delegates to copy, so the result is always a new instance, even with mask 31 when every
        // field is reused.
        return completedContinuation.copy(result, resolvedHandler, resolvedOnCancellation, resolvedIdempotentResume, cancelCause);
    }

    /**
     * The componentN accessors return the fields in constructor order, 1 result through 5
     * cancelCause, which is also the bit order used by copy$default and the masked constructor.
     */
    @Nullable
    public final Object component1() {
        return this.result;
    }

    @Nullable
    public final CancelHandler component2() {
        return this.cancelHandler;
    }

    @Nullable
    public final Function1<Throwable, Unit> component3() {
        return this.onCancellation;
    }

    @Nullable
    public final Object component4() {
        return this.idempotentResume;
    }

    @Nullable
    public final Throwable component5() {
        return this.cancelCause;
    }

    @NotNull
    public final CompletedContinuation copy(@Nullable Object result, @Nullable CancelHandler cancelHandler, @Nullable Function1<? super Throwable, Unit> onCancellation, @Nullable Object idempotentResume, @Nullable Throwable cancelCause) {
        return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    public final boolean isCancelled() {
        return this.cancelCause != null;
    }

    /**
     * Folds the fields in the order result, cancelHandler, onCancellation, idempotentResume,
     * cancelCause as h = h * 31 + fieldHash, with null hashing to 0. For example, if only
     * cancelCause is set the result is just cancelCause.hashCode(), and all nulls give 0.
     */
    @Override
    public int hashCode() {
        Object result = this.result;
        int i = 0;
        int resultHash = (result == null ? 0 : result.hashCode()) * 31;
        CancelHandler handler = this.cancelHandler;
        int handlerHash = (resultHash + (handler == null ? 0 : handler.hashCode())) * 31;
        Function1<Throwable, Unit> callback = this.onCancellation;
        int callbackHash = (handlerHash + (callback == null ? 0 : callback.hashCode())) * 31;
        Object resume = this.idempotentResume;
        int resumeHash = (callbackHash + (resume == null ? 0 : resume.hashCode())) * 31;
        Throwable cause = this.cancelCause;
        if (cause != null) {
            i = cause.hashCode();
        }
        return resumeHash + i;
    }

    /**
     * Hands cancelHandler to continuation.callCancelHandler first, then onCancellation to continuation.callOnCancellation, both
     * with the same cause. Either step is skipped when its field is null.
     */
    public final void invokeHandlers(@NotNull CancellableContinuationImpl<?> continuation, @NotNull Throwable cause) {
        CancelHandler handler = this.cancelHandler;
        if (handler != null) {
            continuation.callCancelHandler(handler, cause);
        }
        Function1<Throwable, Unit> callback = this.onCancellation;
        if (callback != null) {
            continuation.callOnCancellation(callback, cause);
        }
    }

    /**
     * The same instance short-circuits to true; otherwise every field is compared with
     * Intrinsics.areEqual, which treats two nulls as equal and otherwise calls equals on the first
     * value.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (!(o instanceof CompletedContinuation)) {
                return false;
            }
            CompletedContinuation other = (CompletedContinuation) o;
            if (!Intrinsics.areEqual(this.result, other.result) || !Intrinsics.areEqual(this.cancelHandler, other.cancelHandler) || !Intrinsics.areEqual(this.onCancellation, other.onCancellation) || !Intrinsics.areEqual(this.idempotentResume, other.idempotentResume) || !Intrinsics.areEqual(this.cancelCause, other.cancelCause)) {
                return false;
            }
        }
        return true;
    }

    @Override
    @NotNull
    public String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
    }

    /**
     * Mask bits 2, 4, 8 and 16 replace cancelHandler, onCancellation, idempotentResume and
     * cancelCause with null. Bit 1 is not tested, so result is always taken as passed. For
     * example, mask 30 builds an instance holding only the result.
     */
    public CompletedContinuation(Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, DefaultConstructorMarker marker) {
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation, (mask & 8) != 0 ? null : idempotentResume, (mask & 16) != 0 ? null : cancelCause);
    }
}
