package unnamed;

import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public interface FlowSource<Q> {

    @InternalCoroutinesApi
    public <R> void collectWith(@NonNullArg SelectInstance<? super R> collector, @NonNullArg Function2<? super Q, ? super Continuation<? super R>, ?> transform);
}
