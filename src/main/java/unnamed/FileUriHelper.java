package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * From API 29 the media tables are no longer looked up by path: the file is turned straight into
 * a content Uri of the app's FileProvider (authority {@code <package>.fileprovider}).
 */
public final class FileUriHelper {
    public static final String TAG = "FileUri";

    /**
     * @return null when the file lies outside the provider's roots, so callers fall through.
     */
    public static Uri getMediaUri(Context context, File file, boolean image) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "getMediaUri(%s, image:%b): %s", file, image, e.getMessage());
            return null;
        }
    }
}
