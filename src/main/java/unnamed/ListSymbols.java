package unnamed;

import kotlinx.coroutines.internal.Symbol;

/** The marker a closed LockFreeListNode holds in its next field. */
public final class ListSymbols {
    public static final Symbol CLOSED = new Symbol("CLOSED");

    public static Symbol getClosed() {
        return CLOSED;
    }
}
