package unnamed;

/** The monitor ConnectivityFactory builds without the network-state permission: it does nothing. */
public class NoopMonitor implements NetworkMonitor {
}
