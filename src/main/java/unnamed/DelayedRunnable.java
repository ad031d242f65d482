package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Adapts a Function0 action to Runnable for delayed posting on a Handler.
 */
public final class DelayedRunnable implements Runnable {
    public final Function0<Unit> action;

    public DelayedRunnable(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }

}
