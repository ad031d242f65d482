package unnamed;

public interface SendChannel<T> extends Channel<T> {

	boolean close(@NonNullArg Throwable cause);

	/**
	 * Static forwarders for the interface's default members. Each one hands its arguments
	 * unchanged to Channel.Defaults.
	 */
	final class Defaults {

		/**
		 * Hidden from source use and kept only for binary compatibility with older callers.
		 */
		@DeprecatedApi(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
		public static void cancelLegacy(SendChannel channel) {
			Channel.Defaults.cancelLegacy(channel);
		}

		public static <T, R> R fold(@NonNullArg SendChannel<T> channel, R initial,
                                @NonNullArg Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
			return Channel.Defaults.fold(channel, initial, operation);
		}

		@NonNullArg
		public static <T> CoroutineContext minusKey(@NonNullArg SendChannel<T> channel,
                                                @NonNullArg CoroutineContext.Key<?> key) {
			return Channel.Defaults.minusKey(channel, key);
		}

		@NonNullArg
		public static <T> CoroutineContext plus(@NonNullArg SendChannel<T> channel,
                                            @NonNullArg CoroutineContext context) {
			return Channel.Defaults.plus(channel, context);
		}

		/**
		 * Any call is a compile error, because the job on the right of + would replace the left
		 * one.
		 */
		@DeprecatedApi(level = DeprecationLevel.ERROR, message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`.")
		@NonNullArg
		public static <T> Job plusJob(@NonNullArg SendChannel<T> channel, @NonNullArg Job other) {
			return Channel.Defaults.plusJob(channel, other);
		}

		@NullableArg
		public static <T, E extends CoroutineContext.Element> E get(
            @NonNullArg SendChannel<T> channel, @NonNullArg CoroutineContext.Key<E> key) {
			return Channel.Defaults.get(channel, key);
		}

	}

	boolean offer(T element);

}
