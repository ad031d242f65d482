package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.JvmField;
import kotlin.coroutines.CoroutineContext;

/**
 * Carries a throwable beside a context. Every operation delegates to the wrapped context, so the
 * exception is never an element, and plus and minusKey return results without this wrapper.
 */
public final class ExceptionContext implements CoroutineContext {
   @JvmField
   @NonNullArg
   public final Throwable exception;
   public final CoroutineContext context;

   public ExceptionContext(@NonNullArg Throwable exception, @NonNullArg CoroutineContext context) {
      this.exception = exception;
      this.context = context;
   }

   @Override
   @NullableArg
   public <E extends CoroutineContext.Element> E get(@NonNullArg CoroutineContext.Key<E> key) {
      return this.context.get(key);
   }

   @Override
   public <R> R fold(R initial, @NonNullArg Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      return this.context.fold(initial, operation);
   }

   @Override
   @NonNullArg
   public CoroutineContext plus(@NonNullArg CoroutineContext context) {
      return this.context.plus(context);
   }

   @Override
   @NonNullArg
   public CoroutineContext minusKey(@NonNullArg CoroutineContext.Key<?> key) {
      return this.context.minusKey(key);
   }
}
