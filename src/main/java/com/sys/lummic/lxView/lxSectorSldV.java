/*
 * Draws a circular arc gauge: a track arc from startAngle across sweepAngle, a thinner progress
 * arc over the value fraction of that sweep, and a point at the end of the progress. value is kept
 * in 0..1 and both angles in 0..360 degrees; the setters clamp them and request a redraw. resize
 * recomputes the stroke widths and radius from either exact layout params or the measured size.
 * onDraw draws nothing until the size is positive.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

public class lxSectorSldV extends FrameLayout
{
    public static final String TAG = "lxSelColorView";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Context                      context             = null;
    public SectorListener               listener            = null;
    public FrameLayout                  container           = null;
    /**
     * One Paint is shared by every draw step. Each step resets colour, width and style, but the
     * round cap set by the arc steps carries over into drawPoint.
     */
    public Paint                        paint               = null;
    public float                        startAngle          = 0.0f;
    public float                        sweepAngle          = 360.0f;
    public float                        value               = 0.0f;
    public int                          trackColor          = 0xff999999;
    public int                          progressColor       = 0xffff0000;
    public int                          pointColor          = 0xffffffff;

    public float                        viewWidth          = 0;
    public float                        viewHeight         = 0;
    /**
     * The smaller side; the stroke is 7% of it, the progress stroke 60% of that, and the radius
     * keeps the stroke inside the view.
     */
    public float                        size           = 0;
    public float                        radius             = 0;
    public float                        strokeWidth        = 0;
    public float                        progressStroke         = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface SectorListener
    {
        void onValueChanged(lxSectorSldV lx);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static lxSectorSldV create(@NonNull Context context, ViewGroup root, float value, float start, float sweep)
    {
        // The angles are clamped before the value is set.
        lxSectorSldV ctl = new lxSectorSldV(context);
        ctl.setAngles(start,sweep);
        ctl.setValue(value);
        if (null!=root) root.addView(ctl);
        return ctl;
    }

    public final void initView(@NonNull Context context)
    {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Setting any background makes the group run onDraw; ViewGroup skips it by default.
        setBackgroundColor(0);
    }

    public final void drawTrack(Canvas canvas)
    {
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(viewWidth/2.0f,viewHeight/2.0f,radius, paint);
    }

    public final void drawStartArc(Canvas canvas)
    {
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The rect is a min(width, height) square centred in the view, inset by half the stroke so
        // the stroke fits. Example: a 200 x 200 view with stroke 14 gives radius 93 and a rect from 7 to 193.
        RectF arcRect = new RectF(viewWidth/2.0f-radius, viewHeight/2.0f-radius, viewWidth/2.0f+radius, viewHeight/2.0f+radius);
        // Angles are degrees clockwise from 3 o'clock, because canvas y grows downward; useCenter
        // false draws only the stroke.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
    }

    public final void drawProgressArc(Canvas canvas)
    {
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        RectF arcRect = new RectF(viewWidth/2.0f-radius, viewHeight/2.0f-radius, viewWidth/2.0f+radius, viewHeight/2.0f+radius);
        // Sweep 270 with value 0.5 draws 135 degrees of progress.
        canvas.drawArc(arcRect, startAngle, sweepAngle*value, false, paint);

    }

    public final void drawPoint(Canvas canvas)
    {
        paint.setColor(pointColor);
        paint.setStrokeWidth(strokeWidth*0.5f);
        paint.setStyle(Paint.Style.STROKE);
        // Converts the progress end to radians. Start 135, sweep 270 and value 0.5 give 270
        // degrees, so the point lands at the top of the circle, at (centre x, centre y - radius).
        // It is round because the arc steps left the cap ROUND.
        double angle = (startAngle+sweepAngle*value)/180.0f*Math.PI;
        float ctx = (float) (viewWidth/2.0f+radius*Math.cos(angle));
        float cty = (float) (viewHeight/2.0f+radius*Math.sin(angle));
        canvas.drawPoint(ctx,cty, paint);
    }

    /**
     * No redraw is requested; the colours apply at the next draw.
     */
    public void setColors(int trackClr, int progressClr, int pointClr) {
        trackColor = trackClr;
        progressColor = progressClr;
        pointColor = pointClr;
    }

    public float getValue() {
        return this.value;
    }

    public void setAngles(float start, float sweep)
    {
        // Example: a start of -30 becomes 0 and a sweep of 400 becomes 360.
        if (start < 0.0f) {
            start = 0.0f;
        }
        else if (start > 360.0f) {
            start = 360.0f;
        }
        startAngle = start;
        if (sweep < 0.0f) {
            sweep = 0.0f;
        }
        else if (sweep > 360.0f) {
            sweep = 360.0f;
        }
        sweepAngle = sweep;
        // Passes the unchanged value only to trigger a redraw.
        setValue(value);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((viewWidth<=0)||(viewHeight<=0)) return;

        // The track is drawn first, the progress over it and the point on top. The arc steps also
        // set the cap that drawPoint relies on.
        drawStartArc(canvas);
        drawProgressArc(canvas);
        drawPoint(canvas);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        resize(params.width, params.height);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the real laid-out size, so the gauge also adapts when the params were MATCH_PARENT
        // or WRAP_CONTENT.
        resize(w, h);
    }

    private void resize(int width, int height)
    {
        if ((width > 0) && (height > 0))
        {
            viewWidth = width;
            viewHeight = height;
            // Example for 200 x 120: size 120, stroke 8.4, progress stroke 5.04, radius 55.8.
            size = Math.min(viewWidth,viewHeight);
            strokeWidth = size * 0.07f;
            progressStroke = 0.6f * strokeWidth;
            radius = (size-strokeWidth)/2.0f;
            setValue(value);
        }
    }

    public void setValue(float value)
    {
        float valLmt = value;
        if (value < 0.0f)
        {
            valLmt = 0.0f;
        }
        else if (value > 1.0f)
        {
            valLmt = 1.0f;
        }
        this.value = valLmt;
        // postInvalidate may be called from any thread and schedules one redraw.
        postInvalidate();
    }

    // ---------------------------------------------------------------------------------------------
    public lxSectorSldV(@NonNull Context context)
    {
        super(context);
        initView(context);
    }

    public lxSectorSldV(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public lxSectorSldV(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
