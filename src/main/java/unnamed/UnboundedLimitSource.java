/*
 * Supplies kotlinx.coroutines' Lazily policy: sharing starts when the subscriber count first rises
 * above zero and is never stopped afterwards.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

/** LimitSource.Companion's unbounded source: kotlinx.coroutines' SharingStarted.Lazily. */
public final class UnboundedLimitSource implements LimitSource {
    @Override
    public Flow<SharingCommand> observe(StateFlow<Integer> vp) {
        return SharingStarted.Companion.getLazily().command(vp);
    }
}
