/*
 * Wraps a delegate channel inside a coroutine job of type BaseChannel<Unit>, so one object serves
 * both as a channel and as a cancellable job. Sends, receives, select clauses and close go
 * straight to the delegate. Every cancel entry point ends in cancelInternal, which cancels the
 * delegate and then runs this job's onCancelled hook with the same exception.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlinx.coroutines.selects.SelectClause2;
import kotlinx.coroutines.selects.SelectClause1;
import kotlinx.coroutines.channels.ChannelResult;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlin.jvm.functions.Function1;
import kotlin.internal.LowPriorityInOverloadResolution;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ReplaceWith;
import kotlin.Deprecated;
import kotlin.DeprecationLevel;
import java.util.concurrent.CancellationException;

/*
 * Coroutine backed by a channel: every channel operation is forwarded to the wrapped delegate.
 */
public class ChannelWrapper<E> extends BaseChannel<Unit> implements Channel<E> {

	/**
	 * Holds all channel state; the wrapper keeps only job state.
	 */
	@NonNull
	public final Channel<E> delegate;

	public ChannelWrapper(@NonNull CoroutineContext context,
						  @NonNull Channel<E> delegate,
						  boolean active,
						  boolean paused) {
		super(context, active, paused);
		this.delegate = delegate;
	}

	@Override
	public boolean close(@Nullable Throwable cause) {
		// Closing affects only the delegate, and this job is not cancelled by it.
		return delegate.close(cause);
	}

	@Override
	@Deprecated(level = DeprecationLevel.ERROR, message = "Deprecated in the favour of 'tryReceive'. Please note that the provided replacement does not " +
			"rethrow channel's close cause as 'poll' did, for the precise replacement please refer to the 'poll' documentation", replaceWith = @ReplaceWith(expression = "tryReceive().getOrNull()", imports = {}))
	@Nullable
	public E poll() {
		return delegate.poll();
	}

	@Override
	@Nullable
	public Object send(E element, @NonNull Continuation<? super Unit> $completion) {
		return delegate.send(element, $completion);
	}

	@NonNull
	@Override
	public Object trySendResult(E element) {
		return delegate.trySendResult(element);
	}

	@Override
	public boolean isClosedForSend() {
		return delegate.isClosedForSend();
	}

	@Override
	public void cancel() {
		// Builds a JobCancellationException with this job's default cancellation message and this
		// job as the source. It runs even if the job is already cancelled.
		cancelInternal(new JobCancellationException(JobSupport.cancellationMessageOf(this), null, this));
	}

	@Override
	@Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
	public final boolean cancelImpl(Throwable cause) {
		cancelInternal(new JobCancellationException(JobSupport.cancellationMessageOf(this), null, this));
		// Always reports success.
		return true;
	}

	@Override
	public final void cancel(@Nullable CancellationException cause) {
		// Unlike the other cancel forms, this one returns early once the job is cancelled, and
		// uses a default exception when cause is null.
		if (isCancelled()) return;
		cancelInternal(cause != null ? cause : new JobCancellationException(JobSupport.cancellationMessageOf(this), null, this));
	}

	@NonNull
	public final Channel<E> getDelegate() {
		return delegate;
	}

	@NonNull
	public final Channel<E> asChannel() {
		// Returns the wrapper rather than the delegate, so callers that cancel it also cancel this
		// job.
		return this;
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@NonNull
	@Override
	public ChannelIterator<E> iterator() {
		return delegate.iterator();
	}

	@Override
	@Blocking
	public void invokeOnClose(@NonNull Function1<? super Throwable, Unit> handler) {
		delegate.invokeOnClose(handler);
	}

	@Override
	public void cancelInternal(@NonNull Throwable cause) {
		// Turns any cause into a CancellationException via JobSupport. The delegate is cancelled
		// first, then this job's onCancelled hook receives the same exception.
		CancellationException rootCause = JobSupport.toCancellationExceptionDefault(this, cause, null, 1, null);
		delegate.cancel(rootCause);
		onCancelled(rootCause);
	}

	@Deprecated(level = DeprecationLevel.ERROR, message = "Deprecated in favor of 'receiveCatching'. " +
			"Please note that the provided replacement does not rethrow channel's close cause as 'receiveOrNull' did, " +
			"for the detailed replacement please refer to the 'receiveOrNull' documentation", replaceWith = @ReplaceWith(expression = "receiveCatching().getOrNull()", imports = {}))
	@Nullable
	@LowPriorityInOverloadResolution
	@Override
	public Object receiveOrNull(@NonNull Continuation<? super E> $completion) {
		return delegate.receiveOrNull($completion);
	}

	@Deprecated(level = DeprecationLevel.ERROR, message = "Deprecated in the favour of 'trySend' method",
			replaceWith = @ReplaceWith(expression = "trySend(element).isSuccess", imports = {})
	)
	@Override
	public boolean offer(E e) {
		return delegate.offer(e);
	}

	@Override
	public boolean isClosedForReceive() {
		return delegate.isClosedForReceive();
	}

	@Nullable
	@Override
	public Object receive(@NonNull Continuation<? super E> $completion) {
		return delegate.receive($completion);
	}

	@NonNull
	@Override
	public Object awaitReceive() {
		return delegate.awaitReceive();
	}

	@NonNull
	@Override
	public SelectClause1<E> onReceive() {
		return delegate.onReceive();
	}

	@Nullable
	@Override
	public Object receiveCatching(@NonNull Continuation<? super ChannelResult<? extends E>> $completion) {
		return delegate.receiveCatching($completion);
	}

	@NonNull
	@Override
	public SelectClause2<E, SendChannel<E>> onSend() {
		return delegate.onSend();
	}

	@NonNull
	@Override
	public SelectClause1<ChannelResult<E>> onReceiveCatching() {
		return delegate.onReceiveCatching();
	}

	@NonNull
	@Override
	public SelectClause1<E> onReceiveOrClosed() {
		return delegate.onReceiveOrClosed();
	}
}
