package unnamed;

/**
 * Adapts an Action to Runnable so a Handler can post it.
 */
public final class AtTimeRunnable implements Runnable {
    public final Action<Unit> action;

    public AtTimeRunnable(Action<Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }

}
