/*
 * Declares one generic operation that takes a coroutine select instance and a suspending block
 * producing R; it is marked internal coroutine API.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;

public interface Collectable {
    @InternalCoroutinesApi
    <R> void collectInto(@NonNull SelectInstance<? super R> ch, @NonNull Function1<? super Continuation<? super R>, ? extends Object> block);
}
