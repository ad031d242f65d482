/*
 * Holds the system property key that kotlinx.coroutines reads to set IO dispatcher parallelism.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class IoParallelism {
   @NonNull
   public static final String PARALLELISM_PROPERTY = "kotlinx.coroutines.io.parallelism";
}
