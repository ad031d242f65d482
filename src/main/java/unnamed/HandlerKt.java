/*
 * Exposes Kotlin-style Handler posting helpers as static methods. Each one wraps a Function0 in a
 * Runnable, posts it and returns that Runnable so the caller can remove it later. The $default
 * variants clear the token when bit 2 of mask is set, then post the same way.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import androidx.core.os.HandlerCompat;
import android.os.Handler;

public final class HandlerKt {

  @NonNull
  public static final java.lang.Runnable postAtTime(@NonNull Handler handler,
      long uptimeMillis, @Nullable Object token, @NonNull Function0<Unit> action) {
    Intrinsics.checkNotNullParameter(handler, "<this>");
    Intrinsics.checkNotNullParameter(action, "action");
    AtTimeRunnable runnable = new AtTimeRunnable(action);
    // The action runs at the given SystemClock.uptimeMillis time, and the token lets
    // removeCallbacksAndMessages(token) drop it.
    handler.postAtTime(runnable, token, uptimeMillis);
    return runnable;
  }

  public static java.lang.Runnable postAtTime$default(Handler handler, long uptimeMillis, Object token, Function0 action, int mask,
      Object unused) {
    // Bit 2 marks the token argument as omitted, so a mask of 2 posts with a null token whatever
    // was passed.
    if ((mask & 2) != 0) {
      token = null;
    }

    Intrinsics.checkNotNullParameter(handler, "<this>");
    Intrinsics.checkNotNullParameter(action, "action");
    AtTimeRunnable runnable = new AtTimeRunnable(action);
    handler.postAtTime(runnable, token, uptimeMillis);
    return runnable;
  }

  @NonNull
  public static final java.lang.Runnable postDelayed(
      @NonNull Handler handler, long delayInMillis, @Nullable Object token,
      @NonNull Function0<Unit> action) {

    Intrinsics.checkNotNullParameter(handler, "<this>");
    Intrinsics.checkNotNullParameter(action, "action");
    DelayedRunnable r = new DelayedRunnable(action);
    // A null token uses the plain postDelayed; otherwise HandlerCompat attaches the token to the
    // message.
    if (token == null) {
      handler.postDelayed(r, delayInMillis);
    } else {
      HandlerCompat.postDelayed(handler, r, token, delayInMillis);
    }

    return r;
  }

  public static java.lang.Runnable postDelayed$default(Handler handler, long delayInMillis, Object token, Function0 action, int mask,
      Object unused) {
    if ((mask & 2) != 0) {
      token = null;
    }

    Intrinsics.checkNotNullParameter(handler, "<this>");
    Intrinsics.checkNotNullParameter(action, "action");
    DelayedRunnable r = new DelayedRunnable(action);
    if (token == null) {
      handler.postDelayed(r, delayInMillis);
    } else {
      HandlerCompat.postDelayed(handler, r, token, delayInMillis);
    }

    return r;
  }
}
