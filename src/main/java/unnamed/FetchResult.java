package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;

public final class FetchResult<T> {
    @aq1
    @gz0
    public final Flow<T> source;
    @gz0
    public final int index;
    @aq1
    @gz0
    public final BufferOverflow scope;
    @aq1
    @gz0
    public final CoroutineContext context;

    /**
     * Takes a source of any subtype of T and stores it as Flow<T> through an unchecked cast.
     */
    public FetchResult(@aq1 Flow<? extends T> source, int index, @aq1 BufferOverflow scope, @aq1 CoroutineContext context) {
        this.source = (Flow<T>) source;
        this.index = index;
        this.scope = scope;
        this.context = context;
    }
}
