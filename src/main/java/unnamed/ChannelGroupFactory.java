/*
 * Builds an Android NotificationChannelGroup from a group id and display name, only constructing
 * it.
 */
package unnamed;

import android.app.NotificationChannelGroup;

public final class ChannelGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String groupId, CharSequence groupName) {
        return new NotificationChannelGroup(groupId, groupName);
    }
}
