/*
 * Declares one internal coroutine-API method that registers a select instance together with a
 * transform taking a Q value and a continuation.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public interface FlowSource<Q> {

    @InternalCoroutinesApi
    public <R> void collectWith(@NonNull SelectInstance<? super R> collector, @NonNull Function2<? super Q, ? super Continuation<? super R>, ?> transform);
}
