/*
 * Static coroutine helpers built on CoroutineUtilsBase: an empty doNothing, an inline-only stub
 * for uninterceptedly suspending, and an accessor for the shared suspension marker.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlin.jvm.functions.Function1;
import kotlin.internal.InlineOnly;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.SinceKotlin;

public class CoroutineUtilsKt extends CoroutineUtilsBase {

    @SinceKotlin(
            version = "1.3"
    )
    public static void doNothing() {
    }

    // The real body is supplied by the compiler; this one only throws.
    @SinceKotlin(
            version = "1.3"
    )
    @InlineOnly
    public static final <T> Object suspendUninterceptedOrReturn(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
        throw new NotImplementedError("Implementation of suspendCoroutineUninterceptedOrReturn is intrinsic");
    }

    @NonNull
    public static Object getCoroutineSuspended() {
        // A suspending function returns this singleton instead of a result to signal that it has
        // suspended, and callers compare against it by identity.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
