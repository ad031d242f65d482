/*
 * Shows a half-transparent overlay with a round label counting down the remaining milliseconds,
 * and fires a one-shot timeout callback. startCountdown makes the view visible, stores the
 * listener and starts a CountdownThread, which polls the clock and posts label updates and the
 * timeout to the UI thread. reset hides the view, drops the listener and stops the thread; it runs
 * on init and after every timeout. setLayoutParams sizes and centres the round label.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppUtils;
import unnamed.ViewFactory;

/**
 * 倒计时定时器状态显示视图
 * 倒计时显示，支持自动超时回调
 */
public class lxStopTimsView extends FrameLayout {
    public static final String TAG = "lxStopTimsView";

    public Context context = null;
    public TextView countdownText = null;
    public OnTimeoutListener listener = null;
    public boolean active = false;
    /**
     * At most one thread at a time; null means no countdown is running.
     */
    public CountdownThread timerThread = null;

    /**
     * 超时回调接口
     */
    public interface OnTimeoutListener {
        void onTimeout(lxStopTimsView sender);
    }

    public lxStopTimsView(Context context) {
        super(context);
        initViews(context);
    }

    public lxStopTimsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxStopTimsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化视图
     */
    public void initViews(Context context) {
        setBackgroundColor(0x80000000); // 半透明黑色背景
        this.context = context;

        countdownText = ViewFactory.addTextView(
                context, this, null,
                Color.WHITE, 0,
                null
        );

        // Clickable so touches on the overlay are consumed instead of reaching views behind it.
        setClickable(true); // 拦截触摸事件
        reset();
    }

    /**
     * 重置状态
     */
    public void reset() {
        listener = null;
        setVisibility(View.GONE);
        active = false;
        stopTimer();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(int col, OnTimeoutListener listener) {
        setVisibility(View.VISIBLE);
        active = true;
        this.listener = listener;
        startTimer(col);
    }

    /**
     * 启动计时器线程
     */
    public final void startTimer(int second) {
        // A call while a thread is running is ignored, and a non-positive duration starts no
        // thread, leaving the view shown and active until reset is called. CountdownThread treats
        // the value as milliseconds.
        if (timerThread == null && second > 0) {
            timerThread = new CountdownThread(second);
            timerThread.start();
        }
    }

    /**
     * 停止计时器线程
     */
    public final void stopTimer() {
        if (timerThread != null) {
            timerThread.cancelled = true;
            // The interrupt wakes the thread from its sleep so it exits at once instead of on its
            // next flag check.
            timerThread.interrupt();
            // Cleared so the next startTimer can create a fresh thread.
            timerThread = null;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float viewWidth = params.width;
        float viewHeight = params.height;

        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // Example: 200 x 100 gives a 60 px circle at (70, 20), a 1 px border after truncating 1.8,
        // and 24 px text.
        float size = Math.min(viewWidth, viewHeight) * 0.6f;
        float strokeWidth = size * 0.03f;
        float textSize = size * 0.4f;
        float x = (viewWidth - size) / 2.0f;
        float y = (viewHeight - size) / 2.0f;

        ViewFactory.setFrame(x, y, size, size, countdownText);
        AppUtils.setRoundBackground(0x30999999, (int) strokeWidth, Color.RED, size / 2.0f, countdownText);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 倒计时线程
     */
    public class CountdownThread extends Thread {
        public boolean cancelled = false;
        public int durationMs;

        public CountdownThread(int millisecond) {
            durationMs = millisecond;
        }

        @Override
        public void run() {
            // The start time is taken on the first pass after the first sleep, not at
            // construction; taskTms starting at 0 makes that first pass update the label.
            long startTMs = 0L;
            long taskTms = 0L;
            final long stepTms = 100L;    // 100ms
            final long sleepTms = 5L;      // 5ms sleep interval

            while (!cancelled) {
                try {
                    // Short sleeps keep timeout detection within a few milliseconds of the
                    // duration.
                    Thread.sleep(sleepTms);
                } catch (InterruptedException e) {
                    break;
                }

                long nowTms = System.currentTimeMillis();
                if (startTMs == 0) startTMs = nowTms;

                long remainSTms = durationMs - (nowTms - startTMs); // 剩余时间

                if (remainSTms <= 0) {
                    // 超时处理
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onTimeout(lxStopTimsView.this);
                            }
                            reset();
                        }
                    });
                    break;
                } else {
                    // 更新UI显示
                    if (nowTms - taskTms > stepTms) {
                        taskTms = nowTms;
                        final long finalRemainTime = remainSTms;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                countdownText.setText("" + finalRemainTime);
                            }
                        });
                    }
                }
            }
        }
    }
}
