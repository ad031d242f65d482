package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ChannelResult;
import kotlinx.coroutines.selects.SelectClause1;
import kotlinx.coroutines.selects.SelectClause2;

/**
 * The channel a ChannelWrapper forwards to: kotlinx.coroutines' Channel with the members the code
 * calls under the names it gives them (the real one's trySend, tryReceive and receiveCatching have
 * JVM names Java cannot declare).
 */
public interface Channel<E> {
    boolean close(Throwable cause);

    E poll();

    Object send(E element, Continuation<? super Unit> completion);

    Object trySendResult(E element);

    boolean isClosedForSend();

    void cancel();

    boolean cancelImpl(Throwable cause);

    void cancel(CancellationException cause);

    boolean isEmpty();

    ChannelIterator<E> iterator();

    void invokeOnClose(Function1<? super Throwable, Unit> handler);

    Object receiveOrNull(Continuation<? super E> completion);

    boolean offer(E element);

    boolean isClosedForReceive();

    Object receive(Continuation<? super E> completion);

    Object awaitReceive();

    SelectClause1<E> onReceive();

    Object receiveCatching(Continuation<? super ChannelResult<? extends E>> completion);

    SelectClause2<E, SendChannel<E>> onSend();

    SelectClause1<ChannelResult<E>> onReceiveCatching();

    SelectClause1<E> onReceiveOrClosed();
}
