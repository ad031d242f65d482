package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An icon put into a text in place of a placeholder; align is an ImageSpan alignment (2 = centred on
 * the text).
 */
public class IconSpan extends ImageSpan {

    public IconSpan(Context context, Bitmap bitmap, int align) {
        super(context, bitmap, align);
    }

    /** Scales the bitmap to the given height, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int height) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
