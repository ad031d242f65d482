/*
 * An ImageView that plays a frame animation from a list of drawable resource ids. A FrameTicker
 * thread sleeps about 1ms per pass. Once frameInterval ms have passed, it posts frameRunnable to a
 * main-looper handler, which shows the next frame and reports progress to an optional listener.
 * The view's monitor guards ticker, and the frames list's monitor guards frames and frameIndex.
 * Each playAnimation stops any current ticker and starts a fresh one at frame 0. When selectable,
 * setSel drives play and stop, and the default image comes back when a ticker ends.
 */
package com.sys.lummic.lxTools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import unnamed.ViewFactory;

public class lxImgAnimation extends ImageView {
    public static final String TAG = "lxImgAnimation";
    public Context context = null ;
    public long startTime = 0L ;
    /**
     * Called on the main thread with the elapsed time and a total of frameInterval times the frame
     * count.
     */
    public ProgressListener progressListener = null ;
    public interface ProgressListener{
        void onProgress(lxImgAnimation self, boolean bPlaying, long Process, long Total);
    }
    // 动画显示逻辑成员
    public int defaultResId = 0 ;
    public boolean selectable = false ;
    public boolean selected = false ;
    public boolean loop = false ;
    public int frameIndex = 0 ;
    public long frameInterval = 50 ;
    public final List<Integer> frames = new ArrayList<Integer>() ;
    public FrameTicker ticker = null ;
    /**
     * Zero means no frame has been timed yet; it is never reset, so the first tick of a later run
     * measures from the last frame of the previous one.
     */
    public long lastFrameTime = 0 ;
    public long elapsedTime = 0 ;
    /**
     * Bound to the main looper so that image changes and listener calls run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) ;

    // 播放动画
    public void playAnimation() {
        // Stopping first guarantees the null check below passes, so every call restarts from frame
        // 0.
        stopAnimation() ;
        synchronized (this) {
            if(ticker == null){
                frameIndex = 0 ; // 重新从0帧开始播
                ticker = new FrameTicker() ;
                ticker.start();
            }
        }
    }
    //暂停播放当前动画
    public void stopAnimation() {
        synchronized (this) {
            if(ticker != null){
                // The flag ends the ticker loop, and interrupt wakes its sleep so it exits without
                // waiting.
                ticker.stopped = true ;
                ticker.interrupt();
                ticker = null ;
            }
        }
    }
    public void toggleSelected() {
        setSel(!selected);
    }
    /**
     * Unlike playAnimation, passing true leaves an animation that is already running untouched.
     */
    public void setAnimer(boolean bStart){
        if(bStart) {
            if(ticker == null){
                playAnimation();
            }
        } else {
            stopAnimation() ;
        }
    }
    public boolean getSel(){return selected;}
    public void setSel(boolean s) {
        // Non-selectable views ignore setSel, so selected stays false.
        if( !selectable ){
            return ;
        }
        selected = s ;
        if(selected) {
            playAnimation();
        } else {
            stopAnimation();
            setImageResource(defaultResId);
        }
    }
    // 解析序列帧
    public void setFrames( final int[] resourceIds,long frameInterval) {
        if((resourceIds == null) || (resourceIds.length == 0)) {
            return ;
        }
        synchronized (frames) {
            // Intervals below 1 are clamped to 1ms, for example 0 becomes 1.
            this.frameInterval = (frameInterval < 1)? 1 :frameInterval ;
            frameIndex = 0 ;
            frames.clear();
            for (int id : resourceIds) {
                frames.add(id);
            }
        }
    }
    public void loadFrameRange(@NonNull Context context, long lframeInterval,final String snamePrefix, int start, int end){
        synchronized (frames) {
            this.frameInterval = (lframeInterval < 1)? 1 :lframeInterval ;
            frameIndex = 0 ;
            frames.clear();
            // snamePrefix is a format pattern taking one integer. The range is walked inclusively
            // upward when start < end, and downward otherwise, including a single frame when start
            // == end; for example 3 to 1 tries 3, 2, 1. Names with no resource (id 0) are skipped.
            if(start < end) {
                while(start <= end) {
                    int resId = ViewFactory.getResourceId(context,
                            String.format(Locale.ENGLISH, snamePrefix, start++)
                    );
                    if(resId != 0) {
                        frames.add(resId);
                    }
                }
            } else {
                while (start >= end) {
                    int resId = ViewFactory.getResourceId(context,
                            String.format(Locale.ENGLISH, snamePrefix, start--)
                    );
                    if (resId != 0) {
                        frames.add(resId);
                    }
                }
            }
        }
    }
    public void setFramesWithDefault(final int[] resourceIds, long frameInterval,int defaultResId) {
        this.defaultResId = defaultResId ;
        // The default image shows at once; an empty or null array leaves the previous frames in
        // place.
        setImageResource(defaultResId);
        setFrames(resourceIds, frameInterval);
    }

    // 构造函数
    public lxImgAnimation(@NonNull Context context) {
        super(context);
        this.context = context ;
    }
    public lxImgAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
    }
    public lxImgAnimation(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
    }

    // 帧动画回调
    public class FrameTicker extends Thread {
        public boolean stopped = false ;
        public long lastTick = 0 ;
        @Override
        public void run() {
            while( ! stopped ) {
                try {
                    // The sleep is interrupted by stopAnimation, and the catch turns that into a
                    // loop exit.
                    Thread.sleep(1);
                } catch (Exception e) {
                    break ;
                }
                long cms = System.currentTimeMillis() ;
                // lastTick starts at 0, so the first pass posts a frame immediately.
                if((cms - lastTick) >= frameInterval ) {
                    lastTick = cms ;
                    handler.post(frameRunnable);
                }
            }
            // After the loop ends, selectable views restore the default image on the main thread.
            if(selectable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageResource(defaultResId);
                    }
                });
            }
        }
    }
    // 帧替换
    public final Runnable frameRunnable = new Runnable() {
        public void run() {
            synchronized (frames) {
                long cms = System.currentTimeMillis() ;
                if(lastFrameTime == 0) {
                    lastFrameTime = cms ;
                }
                // tickCms is the wall-clock gap since the previous run, and it is 0 on the very
                // first run.
                long tickCms = (cms - lastFrameTime) ;
                lastFrameTime = cms ;
                // Past the last frame, a looping animation wraps to 0. Otherwise the listener gets
                // elapsed equal to total and the ticker stops, leaving frameIndex at the list size
                // until the next playAnimation. An empty list that loops keeps ticking without
                // ever showing a frame.
                if ( frameIndex >= frames.size()) {
                    if(loop) {
                        frameIndex =0 ;
                    } else {
                        if(progressListener != null) {
                            progressListener.onProgress(
                                    lxImgAnimation.this, true,
                                    (frameInterval * frames.size()), frameInterval *frames.size()
                            );
                        }
                        stopAnimation();
                        return ;
                    }
                }
                // Elapsed time restarts at frame 0 and otherwise sums real gaps between runs; with
                // 10 frames at 50ms it climbs toward a total of 500.
                if (frameIndex == 0) {
                    elapsedTime = 0 ;
                } else {
                    elapsedTime += tickCms ;
                }
                if(progressListener != null) {
                    progressListener.onProgress(lxImgAnimation.this, true, elapsedTime, frameInterval *frames.size());
                }
                // This re-checks the bounds because the list may have been changed by setFrames or
                // loadFrameRange since the ticker posted.
                if( (frames.size() > 0 ) && (frameIndex >= 0) && (frameIndex < frames.size())) {
                    setImageResource(frames.get(frameIndex));
                    frameIndex++;
                }
            }
        }
    };
}
