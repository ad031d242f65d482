/*
 * Declares an abstract Drawable that is also Animatable and adds readiness and frame-seeking hooks
 * for subclasses.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawableBase extends Drawable implements Animatable {

    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;

    public abstract boolean isPrepared();
    public abstract void seekToFrame(int frameNumber);
}
