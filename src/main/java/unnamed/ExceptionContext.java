/*
 * Pairs a throwable with a coroutine context so that code handed a CoroutineContext can also reach
 * the exception. Every context operation goes straight to the wrapped context, so the exception is
 * never one of the context's elements.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.JvmField;
import kotlin.coroutines.CoroutineContext;

public final class ExceptionContext implements CoroutineContext {
   @JvmField
   @NonNull
   public final Throwable exception;
   /**
    * All lookups, folds, additions and key removals read this context. The exception field plays
    * no part in them.
    */
   public final CoroutineContext context;

   public ExceptionContext(@NonNull Throwable exception, @NonNull CoroutineContext context) {
      this.exception = exception;
      this.context = context;
   }

   @Override
   @Nullable
   public <E extends CoroutineContext.Element> E get(@NonNull CoroutineContext.Key<E> key) {
      return this.context.get(key);
   }

   @Override
   public <R> R fold(R initial, @NonNull Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      return this.context.fold(initial, operation);
   }

   @Override
   @NonNull
   public CoroutineContext plus(@NonNull CoroutineContext context) {
      // Returns the wrapped context plus the argument, so the result is no longer an
      // ExceptionContext and the exception is not carried along; minusKey behaves the same way.
      return this.context.plus(context);
   }

   @Override
   @NonNull
   public CoroutineContext minusKey(@NonNull CoroutineContext.Key<?> key) {
      return this.context.minusKey(key);
   }
}
