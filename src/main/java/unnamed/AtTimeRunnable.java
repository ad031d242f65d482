package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Adapts a Function0 action to Runnable so a Handler can post it.
 */
public final class AtTimeRunnable implements Runnable {
    public final Function0<Unit> action;

    public AtTimeRunnable(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }

}
