package unnamed;

public interface Collectable {
    /**
     * Both arguments must be non-null; ch accepts R or any supertype.
     */
    @InternalApi
    <R> void collectInto(@NonNullArg ResultSink<? super R> ch, @NonNullArg UnaryFunction<? super ResultCallback<? super R>, ? extends Object> block);
}
