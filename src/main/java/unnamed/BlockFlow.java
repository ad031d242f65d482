package unnamed;

public class BlockFlow<T> extends BufferedFlow<T> {
    @NonNullArg
    public final BlockFunction<EmitScope<? super T>, ResumeCallback<? super Unit>, Object> body;

    public BlockFlow(BlockFunction block, CoroutineContext coroutineContext, int bufferSize, BufferPolicy overflow, int defaultsMask, DefaultsMarker marker) {
        // Each set bit in defaultsMask replaces one argument: bit 2 gives an empty context, bit 4
        // a buffer size of -2, and bit 8 the SUSPEND policy.
        this(block, (defaultsMask & 2) != 0 ? EmptyContext.INSTANCE : coroutineContext, (defaultsMask & 4) != 0 ? -2 : bufferSize, (defaultsMask & 8) != 0 ? BufferPolicy.SUSPEND : overflow);
    }

    // Runs the block; a suspension marker is passed through, otherwise the call completes with Unit.
    public static Object invokeBlock(BlockFlow flow, EmitScope scope, ResumeCallback continuation) {
        Object result = flow.body.invoke(scope, continuation);
        if (result == CoroutineUtilsKt.getCoroutineSuspended()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public BlockFlow(@NonNullArg BlockFunction<? super EmitScope<? super T>, ? super ResumeCallback<? super Unit>, ? extends Object> block, @NonNullArg CoroutineContext coroutineContext, int bufferSize, @NonNullArg BufferPolicy overflow) {
        super(coroutineContext, bufferSize, overflow);
        // The wildcard types are narrowed by an unchecked cast so the stored block can be invoked
        // with any scope and continuation.
        this.body = (BlockFunction<EmitScope<? super T>, ResumeCallback<? super Unit>, Object>) (BlockFunction) block;
    }

    @Override
    @NullableArg
    public Object emitAll(@NonNullArg EmitScope<? super T> scope, @NonNullArg ResumeCallback<? super Unit> continuation) {
        return invokeBlock(this, scope, continuation);
    }

    @Override
    @NonNullArg
    public BufferedFlow<T> withParams(@NonNullArg CoroutineContext coroutineContext, int bufferSize, @NonNullArg BufferPolicy overflow) {
        // The copy shares the same block and changes only the context, buffer size and overflow
        // policy.
        return new BlockFlow(this.body, coroutineContext, bufferSize, overflow);
    }

    @Override
    @NonNullArg
    public String toString() {
        return "block[" + this.body + "] -> " + super.toString();
    }
}
