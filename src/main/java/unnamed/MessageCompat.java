/*
 * Reads and sets the asynchronous flag of an android.os.Message by forwarding to the nested Api22
 * class, whose methods call Message.isAsynchronous and Message.setAsynchronous directly.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.DoNotInline;
import android.annotation.SuppressLint;
import android.os.Message;

/**
 * Helper for accessing features in {@link Message}.
 */
public final class MessageCompat {

    public static boolean asyncSupportedA = true;
    public static boolean asyncSupportedB = true;

    /**
     * Returns whether the message is asynchronous.
     */
    @SuppressLint("NewApi")
    public static boolean isAsynchronous(@NonNull Message message) {
        // There is no SDK check here, so callers must run on API 22 or later; the NewApi lint
        // suppression hides that requirement.
        return Api22.isAsynchronous(message);
    }

    /**
     * Sets whether the message is asynchronous.
     */
    @SuppressLint("NewApi")
    public static void setAsynchronous(@NonNull Message message, boolean async) {
        Api22.setAsynchronous(message, async);
    }

    /**
     * Marked RequiresApi(22), with DoNotInline keeping each platform call in its own method.
     */
    @RequiresApi(22)
    public static class Api22 {

        @DoNotInline
        public static boolean isAsynchronous(Message message) {
            return message.isAsynchronous();
        }

        @DoNotInline
        public static void setAsynchronous(Message message, boolean async) {
            message.setAsynchronous(async);
        }
    }
}
