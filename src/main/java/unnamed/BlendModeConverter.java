package unnamed;

import android.graphics.BlendMode;
import android.graphics.PorterDuff;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.BlendModeCompat;

/**
 * Maps a BlendModeCompat to the platform's modes, as PaintCompat needs (androidx.core keeps its
 * own BlendModeUtils package-private).
 */
public final class BlendModeConverter {

    /** The PorterDuff approximation of a blend mode, or null when there is none. */
    public static PorterDuff.Mode toPorterDuffMode(BlendModeCompat mode) {
        switch (mode) {
            case CLEAR: case SRC: case DST: case SRC_OVER: case DST_OVER: case SRC_IN: case DST_IN:
            case SRC_OUT: case DST_OUT: case SRC_ATOP: case DST_ATOP: case XOR: case SCREEN:
            case OVERLAY: case DARKEN: case LIGHTEN:
                return PorterDuff.Mode.valueOf(mode.name());
            case PLUS:
                return PorterDuff.Mode.ADD;
            case MODULATE:
                return PorterDuff.Mode.MULTIPLY;
            default:
                return null;
        }
    }

    @RequiresApi(29)
    public static class Api29 {
        /** BlendModeCompat names the platform's blend modes one for one. */
        public static Object toBlendMode(BlendModeCompat mode) {
            return BlendMode.valueOf(mode.name());
        }
    }
}
