/*
 * Shows a loaded drawable in an ImageView and ties its animation to the target's start and stop
 * calls. A still image is wrapped in a SquaringDrawable of the view's width when both the view and
 * the image are within 0.05 of square. The chosen drawable is stored in drawable, given loopCount
 * and started, so onStart and onStop can later restart or stop it.
 */
package unnamed;

import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import android.graphics.drawable.Animatable;
import android.widget.ImageView;

public class AnimatedImageViewTarget extends ImageViewTarget<GlideDrawable> {
    public static final float SQUARE_TOLERANCE = 0.05f;
    public GlideDrawable drawable;
    public int loopCount;

    public AnimatedImageViewTarget(ImageView view) {
        // The -1 is passed unchanged to setLoopCount on every drawable that becomes ready.
        this(view, -1);
    }

    public AnimatedImageViewTarget(ImageView view, int lc) {
        super(view);
        loopCount = lc;
    }

    @Override
    public void setResource(GlideDrawable rs) {
        view.setImageDrawable(rs);
    }

    @Override
    public void onResourceReady(GlideDrawable rs, GlideAnimation<? super GlideDrawable> st) {
        GlideDrawable cf = rs;
        if (!rs.isAnimated()) {
            // With a view of 200 by 196 the ratio is about 1.020, inside the tolerance; a zero
            // height gives Infinity or NaN, which fails the check, so nothing is wrapped.
            float ip = (float) view.getWidth() / view.getHeight();
            float id = (float) rs.getIntrinsicWidth() / rs.getIntrinsicHeight();
            // 视图和图片都接近正方形时按视图宽度包装
            if (Math.abs(ip - 1f) <= SQUARE_TOLERANCE && Math.abs(id - 1f) <= SQUARE_TOLERANCE) {
                cf = new SquaringDrawable(rs, view.getWidth());
            }
        }
        super.onResourceReady(cf, st);
        drawable = cf;
        cf.setLoopCount(loopCount);
        cf.start();
    }

    @Override
    public void onStart() {
        // Before any resource is ready this field is null, so the call does nothing.
        Animatable animatable = drawable;
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        Animatable animatable = drawable;
        if (animatable != null) {
            animatable.stop();
        }
    }
}
