/*
 * The empty limit source, which starts sharing at once whatever the subscriber count.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

/** LimitSource.Companion's empty source: kotlinx.coroutines' SharingStarted.Eagerly. */
public final class EmptyLimitSource implements LimitSource {
    @Override
    public Flow<SharingCommand> observe(StateFlow<Integer> vp) {
        // Eagerly ignores vp and emits a single START command, so sharing never stops.
        return SharingStarted.Companion.getEagerly().command(vp);
    }
}
