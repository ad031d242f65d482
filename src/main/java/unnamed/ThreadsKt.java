/*
 * getOrPutThreadLocal returns a thread-local's value, computing and storing it on first use.
 * newThread builds a thread that runs a block, applies an optional daemon flag, priority, name and
 * context class loader, and starts it if asked. newThread$default fills in omitted arguments from
 * a bit mask, then delegates to newThread.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.functions.Function0;
import kotlin.internal.InlineOnly;
import kotlin.Unit;

@SourceDebugInfo("SMAP\nThread.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Thread.kt\nkotlin/concurrent/ThreadsKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,61:1\n1#2:62\n*E\n")
public final class ThreadsKt {
   @InlineOnly
   public static final <T> T getOrPutThreadLocal(ThreadLocal<T> local, Function0<? extends T> defaultValue) {
      Object value = local.get();
      // A stored null counts as absent, so a supplier that returns null is called again on every
      // access.
      if (value == null) {
         value = defaultValue.invoke();
         local.set((T) value);
      }
      return (T) value;
   }

   @NonNull
   public static final Thread newThread(boolean start, boolean isDaemon, @Nullable ClassLoader contextClassLoader, @Nullable String name, int priority, @NonNull Function0<Unit> block) {
      Thread thread = new Thread() {
         @Override
         public void run() {
            block.invoke();
         }
      };
      if (isDaemon) {
         thread.setDaemon(true);
      }

      // Zero or a negative value, such as the -1 default, keeps the inherited priority. A value
      // above Thread.MAX_PRIORITY makes setPriority throw.
      if (priority > 0) {
         thread.setPriority(priority);
      }

      if (name != null) {
         thread.setName(name);
      }

      if (contextClassLoader != null) {
         thread.setContextClassLoader(contextClassLoader);
      }

      // All settings are applied before starting because setDaemon throws
      // IllegalThreadStateException on a running thread.
      if (start) {
         thread.start();
      }

      return thread;
   }

   /**
    * Each set mask bit replaces an argument with its default: 1 start true, 2 daemon false, 4
    * loader null, 8 name null, 16 priority -1. For example, mask 22 (16+4+2) resets priority,
    * loader and daemon, and keeps the passed start and name.
    */
   public static Thread newThread$default(boolean start, boolean isDaemon, ClassLoader contextClassLoader, String name, int priority, Function0 block, int mask, Object marker) {
      if ((mask & 1) != 0) {
         start = true;
      }

      if ((mask & 2) != 0) {
         isDaemon = false;
      }

      if ((mask & 4) != 0) {
         contextClassLoader = null;
      }

      if ((mask & 8) != 0) {
         name = null;
      }

      if ((mask & 16) != 0) {
         priority = -1;
      }

      return newThread(start, isDaemon, contextClassLoader, name, priority, block);
   }
}
