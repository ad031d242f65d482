/*
 * Declares an iterable whose elements each map to a key through keyOf.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlin.SinceKotlin;
import java.util.Iterator;

@SinceKotlin(version = "1.1")
public interface KeyedIterable<T, K> {

  @NonNull
  Iterator<T> iterator();

  K keyOf(T element);

}
