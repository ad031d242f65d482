/*
 * Writes a given display-cutout mode, unchanged, into a window's layout parameters.
 */
package unnamed;

import android.view.WindowManager;

public final class WindowUtils {

    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, final int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
