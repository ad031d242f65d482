package unnamed;

import android.content.Context;

/** The monitor ConnectivityFactory builds when the app may read the network state. */
public class ConnectivityMonitor implements NetworkMonitor {
    public final Context context;
    public final NetworkMonitor.Listener listener;

    public ConnectivityMonitor(Context context, NetworkMonitor.Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }
}
