package unnamed;

/** What ConnectivityFactory.createMonitor returns, and the listener it is built with. */
public interface NetworkMonitor {
    interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
