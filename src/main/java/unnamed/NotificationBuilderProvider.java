/*
 * Interface for objects that supply a Notification.Builder, restricted to the library group
 * prefix.
 */
package unnamed;

import androidx.annotation.RestrictTo;
import android.app.Notification;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface NotificationBuilderProvider {
    Notification.Builder createNotificationBuilder();
}
