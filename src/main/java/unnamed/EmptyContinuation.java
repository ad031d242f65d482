package unnamed;

/**
 * An empty continuation that does nothing.
 */
public final class EmptyContinuation implements av<Object> {
    @aq1
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    @aq1 public static final bw emptyContext = l90.c;

    /**
     * a() always returns the same shared context, and v discards whatever value it is given.
     */
    @Override
    public @aq1 bw a() { return emptyContext; }

    @Override
    public void v(@aq1 Object o) {}
}
