package unnamed;

/**
 * Shared stateless handle. Disposing does nothing, it never handles a child's cancellation, and it
 * has no parent.
 */
@Keep
public final class NonDisposableHandle implements Disposable, ChildHandle {
    @NonNullArg
    public static final NonDisposableHandle instance = new NonDisposableHandle();

    @Override
    public void dispose() {
    }

    @Override
    public boolean onChildCancelled( @NonNullArg Throwable cause) {
        return false;
    }

    @Override
    @Nullable
    public Job getParent() {
        return null;
    }

    @Override
    @NonNullArg
    public String toString() {
        return "NonDisposableHandle";
    }
}
