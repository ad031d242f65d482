/*
 * Extends ChannelFlow with a producer body held as a two-argument function. Collecting into a
 * ProducerScope calls that body with the scope and the continuation. When the flow is re-created
 * with a new context, buffer size or overflow policy, the same body is carried over, so only the
 * channel settings change.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

public class BlockFlow<T> extends ChannelFlow<T> {
    @NonNull
    public final Function2<ProducerScope<? super T>, Continuation<? super Unit>, Object> body;

    /**
     * Each bit of defaultsMask swaps in a default before delegating: bit 2 gives
     * EmptyCoroutineContext, bit 4 gives buffer size -2, bit 8 gives BufferOverflow.SUSPEND. For
     * example, mask 6 keeps only the passed overflow; the marker argument is not read.
     */
    public BlockFlow(Function2 block, CoroutineContext coroutineContext, int bufferSize, BufferOverflow overflow, int defaultsMask, DefaultConstructorMarker marker) {
        this(block, (defaultsMask & 2) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (defaultsMask & 4) != 0 ? -2 : bufferSize, (defaultsMask & 8) != 0 ? BufferOverflow.SUSPEND : overflow);
    }

    // Runs the block; a suspension marker is passed through, otherwise the call completes with Unit.
    public static Object invokeBlock(BlockFlow flow, ProducerScope scope, Continuation continuation) {
        Object result = flow.body.invoke(scope, continuation);
        if (result == CoroutineUtilsKt.getCoroutineSuspended()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public BlockFlow(@NonNull Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block, @NonNull CoroutineContext coroutineContext, int bufferSize, @NonNull BufferOverflow overflow) {
        super(coroutineContext, bufferSize, overflow);
        // The double cast only narrows the wildcard generic type to the field's type; the same
        // function object is stored.
        this.body = (Function2<ProducerScope<? super T>, Continuation<? super Unit>, Object>) (Function2) block;
    }

    @Override
    @Nullable
    public Object collectTo(@NonNull ProducerScope<? super T> scope, @NonNull Continuation<? super Unit> continuation) {
        // The scope passed in is the one the body sends values into, and the result is either the
        // suspension marker or Unit, as invokeBlock returns it.
        return invokeBlock(this, scope, continuation);
    }

    @Override
    @NonNull
    public ChannelFlow<T> create(@NonNull CoroutineContext coroutineContext, int bufferSize, @NonNull BufferOverflow overflow) {
        // The new instance shares this body, so the re-created flow produces the same values under
        // the new channel settings.
        return new BlockFlow(this.body, coroutineContext, bufferSize, overflow);
    }

    @Override
    @NonNull
    public String toString() {
        // The result is "block[", the body's own text, "] -> ", then ChannelFlow's description.
        return "block[" + this.body + "] -> " + super.toString();
    }
}
