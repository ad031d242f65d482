/*
 * Maps a subscriber-count flow to sharing commands using kotlinx.coroutines' WhileSubscribed
 * policy, configured by the two stored delays.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

/** LimitSource.Companion's range source: kotlinx.coroutines' SharingStarted.WhileSubscribed(start, end). */
public final class RangeLimitSource implements LimitSource {
    public final long start;
    public final long end;

    public RangeLimitSource(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Flow<SharingCommand> observe(StateFlow<Integer> vp) {
        // start is the stop timeout in milliseconds after the last subscriber leaves, and end is
        // the replay-expiration delay; WhileSubscribed rejects negative values.
        return SharingStarted.Companion.WhileSubscribed(start, end).command(vp);
    }
}
