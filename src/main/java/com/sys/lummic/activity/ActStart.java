/*
 * Splash page: a light grey full-screen background with a centred logo frame animation on a second
 * layer above it. onSetup builds both layers and starts playback, and onSizeChanged sizes them to
 * the screen and centres the logo. The animation reports back through onProgress, which opens
 * ActLogin through AppUtils.startActivityClearTop and closes this page once current reaches total.
 * fadeOutAndHide fades the animation layer out over 300 ms and then removes it from layout.
 */
package com.sys.lummic.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sys.lummic.lxTools.lxImgAnimation;

import unnamed.AppUtils;
import unnamed.ViewFactory;

public class ActStart extends ActBasic implements com.sys.lummic.lxTools.lxImgAnimation.ProgressListener {
    public final static String TAG = "ActStart";

    public ViewGroup                backgroundView = null;
    public ViewGroup                animationView = null;
    public lxImgAnimation           imgAnimation = null;

    @Override
    public void onSetup() {
        backgroundView = getMainView(0);
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.setBackgroundColor(0xfff2f2f2);

        animationView = getMainView(1);
        animationView.setAlpha(1.0f);
        animationView.setVisibility(View.VISIBLE);

        imgAnimation = new lxImgAnimation(this);
        animationView.addView(imgAnimation);

        // Loads the logo frames by a name pattern with range bounds 0 and 20. FIT_XY then
        // stretches each frame to the bounds set in onSizeChanged.
        imgAnimation.loadFrameRange(this, 50, "logoimg%d", 0, 20);
        imgAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener is attached before playback starts, so no progress report can be missed.
        imgAnimation.progressListener = this;
        imgAnimation.playAnimation();
    }

    @Override
    public void onSizeChanged(float actualWidth, float actualHeight) {
        // The logo width is a fixed share of the screen width, and its height a fixed share of
        // that width. On a 1080x1920 screen that is about 597.4x180.9, placed at about
        // 241.3,869.6.
        final float logoWidth = actualWidth * 0.5531401f;
        final float logoHeight = 0.30276564f * logoWidth;

        ViewFactory.setViewBounds(0, 0, actualWidth, actualHeight, backgroundView);
        ViewFactory.setViewBounds(0, 0, actualWidth, actualHeight, animationView);

        // logo animation, centered
        ViewFactory.setViewBounds((actualWidth - logoWidth) / 2, (actualHeight - logoHeight) / 2, logoWidth, logoHeight, imgAnimation);
    }

    // ====================================================================================
    //  Base override function
    // ====================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageTag is set before super.onCreate, so it is already in place while the base class
        // creates the page.
        pageTag = TAG;
        super.onCreate(savedInstanceState);
        doubleBackExit = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ====================================================================================
    //  Custom Function
    // ====================================================================================
    public final void fadeOutAndHide() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        // fillAfter keeps the layer transparent once the 300 ms run ends, and the end callback
        // then sets it GONE so it no longer takes part in layout.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationView.startAnimation(anim);
    }

    @Override
    public void onProgress(lxImgAnimation source, boolean completed, long current, long total) {
        // Navigation depends only on current reaching total; the completed argument is not
        // consulted.
        if (current == total) {
            AppUtils.startActivityClearTop(this, ActLogin.class, null);
            finish();
        }
    }

}
