package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.graphics.BlendModeCompat;
import androidx.annotation.RequiresApi;
import androidx.annotation.DoNotInline;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

/**
 * Helper for accessing features in {@link Paint} in a backwards compatible fashion.
 */
public final class PaintCompat {

    /**
     * Запасной символ для проверки наличия глифа шрифта
     */
    public static final String FALLBACK_TEXT = "\uDB3F\uDFFD";
    /**
     * Запасной текст для измерения глифа шрифта
     */
    public static final String SAMPLE_TEXT = "m";
    /**
     * One reusable pair per thread avoids allocating Rects; a returned pair is shared and must not
     * be held across calls on that thread.
     */
    public static final ThreadLocal<Pair<Rect, Rect>> RECT_POOL = new ThreadLocal<>();

    /**
     * Indicates whether the specified glyph is available in the specified font.
     * Different fonts may not have all the glyphs built in. This method makes
     * it possible to check if a font is capable of displaying a given glyph.
     *
     * This method uses the built-in framework method (API level 23) to query
     * whether the glyph exists in the given font.
     *
     * @param paint the paint containing the font to check
     * @param string full string to check, including all modifiers or ZWJ sequences
     *
     * @return true if the specified string corresponds to a valid glyph in the font,
     *         false if it corresponds to the special glyph used to display
     *         undefined code points (code point not mapped in the font)
     */
    public static boolean hasGlyph(@NonNull final Paint paint, @NonNull final String string) {
        // Calls the API 23 method without a version check, so this needs API 23 or later.
        return PaintApi23.hasGlyph(paint, string);
    }

    public static Pair<Rect, Rect> getRectPair() {
        Pair<Rect, Rect> rectPair = RECT_POOL.get();
        // The first call on a thread creates the pair; later calls empty both rects so no bounds
        // from a previous use remain.
        if (rectPair == null) {
            rectPair = new Pair<>(new Rect(), new Rect());
            RECT_POOL.set(rectPair);
        } else {
            rectPair.first.setEmpty();
            rectPair.second.setEmpty();
        }
        return rectPair;
    }

    /**
     * Sets the {@link BlendModeCompat} used to draw to the destination.
     *
     * On devices below {@link Build.VERSION_CODES#Q}, {@link BlendModeCompat} will
     * be mapped to the equivalent {@link PorterDuff.Mode} approximation.
     *
     * @param paint paint to control blending behavior of the source pixel.
     * @param blendMode Sets the {@link BlendModeCompat} to use for the paint
     *                  If this is set to <code>null</code> the
     *                  current blend mode is cleared
     * @return true if the set blend mode was successful, false otherwise.
     */
    public static boolean setBlendModeCompat(
            @NonNull Paint paint,
            @Nullable BlendModeCompat blendMode
    ) {
        // From API 29 the platform BlendMode is set directly, null clears it, and the result is
        // always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PaintApi29.setBlendMode(paint,
                    blendMode != null ? BlendModeConverter.Api29.toBlendMode(blendMode) : null);
            return true;
        } else {
            // Below API 29 the mode maps to a PorterDuff mode; one with no equivalent clears the
            // xfermode and returns false.
            if (blendMode != null) {
                PorterDuff.Mode mode = BlendModeConverter.toPorterDuffMode(blendMode);
                PorterDuffXfermode xfermode = null;
                if (mode != null) {
                    xfermode = new PorterDuffXfermode(mode);
                }
                paint.setXfermode(xfermode);
                return mode != null;
            } else {
                paint.setXfermode(null);
                return true;
            }
        }
    }

    /**
     * Version-specific calls sit in their own classes, marked DoNotInline, so newer framework
     * references stay out of code run on older APIs.
     */
    @RequiresApi(23)
    public static class PaintApi23 {

        @DoNotInline
        public static boolean hasGlyph(Paint paint, String string) {
            return paint.hasGlyph(string);
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static class PaintApi29 {

        @DoNotInline
        public static void setBlendMode(Paint paint, Object blendMode) {
            // The parameter is typed Object so the method signature does not name BlendMode; the
            // cast happens only here.
            paint.setBlendMode((BlendMode) blendMode);
        }
    }
}
