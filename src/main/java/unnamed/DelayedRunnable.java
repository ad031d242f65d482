package unnamed;

/**
 * Adapts an Action to Runnable for delayed posting on a Handler.
 */
public final class DelayedRunnable implements Runnable {
    public final Action<Unit> action;

    public DelayedRunnable(Action<Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }

}
