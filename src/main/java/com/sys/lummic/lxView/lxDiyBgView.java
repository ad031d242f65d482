/*
 * A FrameLayout that draws a filled shape in a chosen colour over its children. The shape has
 * rounded left corners and is radius wide. setLayoutParams records the size the shape needs, and
 * setColor stores the colour and schedules a redraw.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

public class lxDiyBgView extends FrameLayout {
    public static final String TAG = "lxDiyBgView";
    public Context context = null;
    public final Path path = new Path();
    public final Path fillPath = new Path();
    public final Paint paint = new Paint();
    /**
     * A value of -1 means no size has been received yet; radius is the corner radius in pixels and
     * defaults to 0.
     */
    public float height = -1, width = -1, radius = 0;
    public int color = 0;

    //region constructer
    public lxDiyBgView(@NonNull Context context) {
        super(context);
        this.setContext(context);
    }

    public lxDiyBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setContext(context);
    }

    public lxDiyBgView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }

    /**
     * The view is added only when a parent is given; otherwise the caller attaches it.
     */
    public static lxDiyBgView create(@NonNull Context context, ViewGroup parent) {
        lxDiyBgView res = new lxDiyBgView(context);
        if (parent != null) parent.addView(res);
        return res;
    }
    //endregion

    //region init
    public final void setContext(Context context) {
        this.context = context;
    }
    //endregion

    //region color
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // postInvalidate can be called from any thread, unlike invalidate.
        this.postInvalidate();
    }

    //endregion

    //region rewrite

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shape is painted on top of them.
        super.dispatchDraw(canvas);

        // Skipped until setLayoutParams has given a size.
        if (this.width < 0 || this.height < 0) return;

        // filled shape with rounded corners on the left edge only
        this.fillPath.reset();
        this.fillPath.moveTo(0, radius);
        // The shape never goes past x = radius and width is never read. With radius 10 and height
        // 40, the path runs from (0,10) along the arc to (10,0), down to (10,40), along the arc to
        // (0,30), then closes back to (0,10).
        this.fillPath.arcTo(0, 0, radius * 2, radius * 2, 180, 90, false);
        this.fillPath.lineTo(radius, height);
        this.fillPath.arcTo(0, height - radius * 2, radius * 2, height, 90, 90, false);
        this.fillPath.close();

        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
        // The stroke width has no effect in FILL style.
        this.paint.setStrokeWidth(0);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.fillPath, this.paint);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only exact pixel sizes are stored; MATCH_PARENT or WRAP_CONTENT leave the previous size
        // in place.
        if (params.width >= 0 && params.height >= 0) {
            this.width = params.width;
            this.height = params.height;
        }
    }
    //endregion
}
