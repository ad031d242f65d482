/*
 * Picks a network monitor for a context, based on whether the caller holds the network-state
 * permission.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class ConnectivityFactory {

  public NetworkMonitor createMonitor(Context context, NetworkMonitor.Listener listener) {
    int permission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
    // Without the permission it returns a NoopMonitor instead of failing.
    return permission == PackageManager.PERMISSION_GRANTED ?
        new ConnectivityMonitor(context, listener) :
        new NoopMonitor();
  }
}
