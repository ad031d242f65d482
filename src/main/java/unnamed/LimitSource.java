/*
 * Declares a source that turns a StateFlow of integers into a Flow of SharingCommand values. Its
 * companion holds shared empty and unbounded instances and builds range instances from start and
 * end bounds.
 */
package unnamed;

import androidx.annotation.NonNull;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.Flow;

public interface LimitSource {
    @NonNull
    Flow<SharingCommand> observe(@NonNull StateFlow<Integer> vp);

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        @NonNull
        public static final LimitSource empty = new EmptyLimitSource();

        @NonNull
        public static final LimitSource unbounded = new UnboundedLimitSource();

        /**
         * Bit 1 of mask replaces start with 0 and bit 2 replaces end with Long.MAX_VALUE. Example:
         * mask 3 gives range(0, Long.MAX_VALUE); mask 2 keeps start.
         */
        public static LimitSource range$default(Companion companion, long start, long end, int mask, Object marker) {
            return companion.range((mask & 1) != 0 ? 0L : start, (mask & 2) != 0 ? Long.MAX_VALUE : end);
        }

        @NonNull
        public final LimitSource range(long start, long end) {
            return new RangeLimitSource(start, end);
        }

        @NonNull
        public final LimitSource getEmpty() {
            return empty;
        }

        @NonNull
        public final LimitSource getUnbounded() {
            return unbounded;
        }
    }

    @NonNull
    Companion COMPANION = Companion.INSTANCE;
}
