/*
 * Shows a full-area overlay with a spinning loading icon and a message in a white rounded box,
 * hidden by default. show() brings it to the front, stores the listener and, for a positive
 * timeout, schedules hideTask on a main-thread handler. hideTask hides the overlay and reports
 * onTimeout. hide() cancels any pending timeout, so a manual hide suppresses that callback.
 * setLayoutParams positions the box, icon and text from the frame size.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.lummic.R;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxLoadView extends FrameLayout {
    public static final String TAG = "lxLoadView";

    public Context context = null;

    public Listener listener = null;

    public FrameLayout container = null;

    public ImageView icon = null;
    public TextView messageView = null;

    /**
     * True between show() and hide(), including a hide caused by the timeout.
     */
    public boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    /**
     * Bound to the main looper, so hideTask runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
            if (listener != null) {
                listener.onTimeout(lxLoadView.this);
            }
        }
    };

    public lxLoadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void hide() {
        loading = false;
        handler.removeCallbacks(hideTask);
        setText(null);
        setVisibility(GONE);
    }

    public final void init(@NonNull Context context) {
        this.context = context;
        // Semi-transparent gray dims whatever lies beneath.
        setBackgroundColor(0x80666666);
        this.container = new FrameLayout(this.context);
        this.addView(this.container);
        this.icon = new ImageView(this.context);
        this.container.addView(this.icon);
        this.icon.setImageResource(R.mipmap.loading_icon);
        this.messageView = new TextView(this.context);
        this.container.addView(this.messageView);
        this.messageView.setGravity(Gravity.CENTER);
        this.messageView.setMaxLines(6);
        this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Being clickable makes the overlay consume touches, so taps do not reach the views
        // underneath while it is shown.
        setClickable(true);
        // Rotates the icon a full turn about its center every 2000 ms, linearly, repeating
        // indefinitely.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(0);
        this.icon.setAnimation(rotateAnimation);
        setVisibility(GONE);
    }

    /**
     * Replaces the stored listener on every call, even with null.
     */
    public void show(final String message, long maxTimeout, final Listener listener) {
        loading = true;
        setText(message);
        icon.setVisibility(VISIBLE);
        this.listener = listener;
        // Cancelling first makes a repeated show restart the timeout instead of stacking timers.
        handler.removeCallbacks(hideTask);
        if (maxTimeout > 0) {
            handler.postDelayed(hideTask, maxTimeout);
        }

        bringToFront();
        setVisibility(VISIBLE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Example: a 1000x2000 frame gives a 700x490 box, lineHeight 140, an icon 644x98 placed 42
        // from the top, text from 140 down with 350 px height at size 39.2, and corner radius 42.
        float frameWidth = params.width;
        float frameHeight = params.height;
        float contentWidth = Math.min(frameWidth, frameHeight) * 0.7f;
        float contentHeight = contentWidth * 0.7f;
        float lineHeight = contentHeight / 3.5f;
        float iconHeight = lineHeight * 0.7f;
        float paddingX = lineHeight * 0.2f;
        float iconWidth = contentWidth - paddingX * 2f;

        AppUtils.setFrameMargins((frameWidth - contentWidth) / 2f, (frameHeight - contentHeight) / 2f, contentWidth, contentHeight, container);
        AppUtils.setFrameMargins(paddingX, lineHeight - iconHeight, iconWidth, iconHeight, icon);
        AppUtils.setFrameMargins(paddingX, lineHeight, iconWidth, contentHeight - lineHeight, messageView);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineHeight * 0.28f);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, lineHeight * 0.3f, container);
    }

    public void setText(String message) {
        messageView.setText(message);
    }

}
