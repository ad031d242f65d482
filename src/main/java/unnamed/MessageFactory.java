/*
 * Wraps the MessagingStyle.Message constructor that takes a Person, passing the text, timestamp
 * and sender unchanged.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;

/**
 * 创建带有发送者的通知消息
 */
public final class MessageFactory {

    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, Person sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }
}
