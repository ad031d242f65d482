package unnamed;

import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;

public interface Collectable {
    /**
     * Both arguments must be non-null; ch accepts R or any supertype.
     */
    @InternalCoroutinesApi
    <R> void collectInto(@NonNullArg SelectInstance<? super R> ch, @NonNullArg Function1<? super Continuation<? super R>, ? extends Object> block);
}
