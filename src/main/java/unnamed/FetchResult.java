package unnamed;

import kotlin.jvm.JvmField;
import org.jetbrains.annotations.NotNull;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;

public final class FetchResult<T> {
    @NotNull
    @JvmField
    public final Flow<T> source;
    @JvmField
    public final int index;
    @NotNull
    @JvmField
    public final BufferOverflow scope;
    @NotNull
    @JvmField
    public final CoroutineContext context;

    /**
     * Takes a source of any subtype of T and stores it as Flow<T> through an unchecked cast.
     */
    public FetchResult(@NotNull Flow<? extends T> source, int index, @NotNull BufferOverflow scope, @NotNull CoroutineContext context) {
        this.source = (Flow<T>) source;
        this.index = index;
        this.scope = scope;
        this.context = context;
    }
}
