package unnamed;

public interface FlowSource<Q> {

    @InternalApi
    public <R> void collectWith(@NonNullArg ValueCollector<? super R> collector, @NonNullArg TriFunction<? super Q, ? super ResultContinuation<? super R>, ?> transform);
}
