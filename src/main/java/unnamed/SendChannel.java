/*
 * Declares a Deferred that also takes elements through offer and can be closed with a cause. Its
 * nested Defaults class gives Java callers static versions of the interface's default members,
 * each taking the channel as its first argument.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.Deferred;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.CoroutineContext;
import kotlin.DeprecationLevel;

public interface SendChannel<T> extends Deferred<T> {

	/**
	 * The cause is required here, and this interface declares no overload without one.
	 */
	boolean close(@NonNull Throwable cause);

	/**
	 * Static forwarders for the interface's default members. Each one hands its arguments
	 * unchanged to Deferred.DefaultImpls; the hidden legacy cancel goes to cancel(null).
	 */
	final class Defaults {

		@kotlin.Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
		public static void cancelLegacy(SendChannel channel) {
			// Casting null to CancellationException selects the cancel overload that takes one, so
			// the legacy call becomes a cancel with no cause.
			channel.cancel((java.util.concurrent.CancellationException) null);
		}

		public static <T, R> R fold(@NonNull SendChannel<T> channel, R initial,
                                @NonNull Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
			return Deferred.DefaultImpls.fold(channel, initial, operation);
		}

		@NonNull
		public static <T> CoroutineContext minusKey(@NonNull SendChannel<T> channel,
                                                @NonNull CoroutineContext.Key<?> key) {
			return Deferred.DefaultImpls.minusKey(channel, key);
		}

		@NonNull
		public static <T> CoroutineContext plus(@NonNull SendChannel<T> channel,
                                            @NonNull CoroutineContext context) {
			return Deferred.DefaultImpls.plus(channel, context);
		}

		@kotlin.Deprecated(level = DeprecationLevel.ERROR, message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`.")
		@NonNull
		public static <T> Job plusJob(@NonNull SendChannel<T> channel, @NonNull Job other) {
			// Resolves to the plus overload that takes a Job, separate from the CoroutineContext
			// plus above.
			return Deferred.DefaultImpls.plus(channel, other);
		}

		@Nullable
		public static <T, E extends CoroutineContext.Element> E get(
            @NonNull SendChannel<T> channel, @NonNull CoroutineContext.Key<E> key) {
			// Returns null when the key is absent from the channel's context.
			return Deferred.DefaultImpls.get(channel, key);
		}

	}

	boolean offer(T element);

}
