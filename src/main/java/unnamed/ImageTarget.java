package unnamed;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.manager.LifecycleListener;
import android.graphics.drawable.Drawable;

/**
 * Extends LifecycleListener, so a target also gets those lifecycle callbacks. SIZE_ORIGINAL is
 * Integer.MIN_VALUE, which no real width or height can be, so it marks the original size without
 * clashing with zero or any positive size. The placeholder, the error drawable and the exception
 * may each be null, and getRequest returns null until a request has been set.
 */
public interface ImageTarget<R> extends LifecycleListener {

    /**
     * A size indicating that we should use the original dimensions of the
     * resource.
     */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;

    /**
     * Called immediately prior to a load starting. This method should be used to load a placeholder.
     *
     * @param placeholder The placeholder {@link android.graphics.drawable.Drawable}
     *                    to display (may be {@code null}).
     */
    void onLoadStarted(Drawable placeholder);

    /**
     * Called when the load fails. This method should be used to load a error placeholder.
     *
     * @param e     The exception causing the load to fail. May be null, failures for multiple reasons can
     *              cause this call (or it can be called with no explanation).
     * @param error The error {@link Drawable} to display
     *              (may be {@code null}).
     */
    void onLoadFailed(Exception e, Drawable error);

    /**
     * Called when the load completes successfully. This method should be used to display the loaded resource.
     *
     * @param resource   The loaded resource.
     * @param transition The transition used to display the loaded resource.
     */
    void onResourceReady(R resource, GlideAnimation<? super R> transition);

    /**
     * Called immediately prior to a load being cancelled or cleared. This method should be used to
     * clean up any resources that were allocated when the load started.
     *
     * @param placeholder A {@link Drawable} that may be null (or may not be meaningful depending on
     *                    the subclass) that can be used to clean up any resources that were allocated when the
     *                    load started that now need to be cleaned up.
     */
    void onLoadCleared(Drawable placeholder);

    /**
     * Returns the {@link Request} for the last load that was
     * initiated, or null if no such {@link Request} has been
     * initiated.
     *
     * @return The last {@link Request} that was set.
     * @see #setRequest(Request)
     */
    Request getRequest();

    /**
     * Sets the {@link Request} for the last load that was
     * initiated.
     *
     * @param request The {@link Request} to use.
     * @see #getRequest()
     */
    void setRequest(Request request);

    /**
     * Retrieves the size of this target through the given callback.
     *
     * @param listener Call back when size is ready
     */
    void getSize(SizeReadyCallback listener);
}
