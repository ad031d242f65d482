package unnamed;

import java.util.function.Consumer;

import kotlin.coroutines.Continuation;

/** The Consumer ConsumerWrappers.asConsumer returns: each accepted value resumes the continuation. */
public final class ConsumerAdapter<T> implements Consumer<T> {
    public final Continuation<? super T> continuation;

    public ConsumerAdapter(Continuation<? super T> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void accept(T value) {
        continuation.resumeWith(value);
    }
}
