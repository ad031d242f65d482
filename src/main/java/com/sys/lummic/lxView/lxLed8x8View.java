/*
 * Draws an 8x8 dot-matrix preview of the byte pattern in a GameConfigs.ColorOption. It falls back
 * to one large colored dot when the pattern is null, drawMode is 1, or the state checker reports
 * not ready. Geometry exists only after setLayoutParams receives a positive width and height. That
 * call and every scale setter run layoutLeds, which fills cellSize, origin, the radii, strokeWidth
 * and bounds that onDraw reads. The color and pattern setters change ledData in place and request
 * a redraw, and clicks are forwarded to clickListener through onClick2.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.BleUtil;
import unnamed.GameConfigs;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxLed8x8View extends FrameLayout {
    public static final String TAG = "lxLed8x8View";

    /**
     * Copies values into ledData before the listener is attached, and adds the view to parent only
     * when parent is non-null; nothing is drawn until setLayoutParams supplies a positive size.
     */
    public static lxLed8x8View create(@NonNull Context context, ViewGroup parent, GameConfigs.ColorOption values, ClickListener listener) {
        lxLed8x8View view = new lxLed8x8View(context);
        view.set(values);
        view.clickListener = listener;
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public Context context = null;

    /**
     * Taken once in init from the BleUtil singleton's ledCallback; if that is null, state stays -1
     * and the full grid is still drawn.
     */
    public StateChecker stateChecker = null;
    public ClickListener clickListener = null;

    public FrameLayout container = null;

    public Paint paint = null;

    /**
     * A value of 1 forces the single-dot rendering whatever the pattern or readiness.
     */
    public int drawMode = 0;
    /**
     * Final instance: set() passes incoming options to copyFrom on it instead of replacing it, and
     * setColor and setPattern change it in place.
     */
    public final GameConfigs.ColorOption ledData = new GameConfigs.ColorOption(GameConfigs.findLightByLevel(0));

    public int bgColor = 0;
    /**
     * Stroke color of the rounded frame around the grid.
     */
    public int offColor = 0xFFAAAAAA;
    /**
     * Fill for dots whose bit is 0; setDfColor writes this field.
     */
    public int onColor = 0x80CCCCCC;

    /**
     * When true the grid is square, sized from the smaller view side; when false it takes the
     * view's aspect ratio.
     */
    public boolean fitMode = true;
    public float ptScale = 1f;
    /**
     * Inset per side as a fraction of the smaller view side. bcwScale and bcwdnScale are fractions
     * of that inset for the frame stroke and for the gap to the frame, and ptScale scales the dot
     * radius against half a cell.
     */
    public float idnwScale = 0.1f;
    public float bcwScale = 0.75f;
    public float bcwdnScale = 0.25f;

    public final Point gridSize = new Point(8, 8);
    public final PointF cellSize = new PointF(0, 0);
    public final PointF origin = new PointF(0, 0);
    public final RectF bounds = new RectF();

    public float viewWidth = 0f;
    public float viewHeight = 0f;
    public float dotRadius = 0f;
    public float strokeWidth = 5f;
    public float centerRadius = 0f;

    public int bitCount = 0;
    public int ledCount = 0;
    /**
     * -1 means no checker, 1 means not ready and 2 means ready; it is recomputed at the start of
     * every onDraw.
     */
    public int state = 0;
    public boolean currentBit = false;

    public lxLed8x8View(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLed8x8View(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLed8x8View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void drawDot(Canvas canvas, float cx, float cy, float radius, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public final void drawFrame(Canvas canvas, RectF bounds, float radius, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    public final void drawDotOutline(Canvas canvas, float cx, float cy, float radius, int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public final void init(@NonNull Context context) {
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        this.stateChecker = BleUtil.getInstance().ledCallback;

        setBackgroundColor(bgColor);

        // Looks up clickListener at click time, so it can be assigned after construction.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick2(lxLed8x8View.this);
                }
            }
        });
    }

    /**
     * Example: a 200x100 view with idnwScale 0.1 gives an inset of 10. In fit mode the inner area
     * is 80x80, each cell is 10x10, the origin is (60, 10) and centerRadius is 40. dotRadius is
     * 5*ptScale, strokeWidth is 7.5 and padding is 2.5, so bounds.left is 60-3.75-2.5 = 53.75.
     */
    public final void layoutLeds() {
        float minSize = Math.min(viewWidth, viewHeight);
        float idnWidth = minSize * idnwScale;
        PointF outerSize = new PointF(viewWidth, viewHeight);
        PointF innerSize = new PointF(viewWidth - idnWidth * 2f, viewHeight - idnWidth * 2f);

        if (fitMode) {
            outerSize.set(minSize, minSize);
            innerSize.set(minSize - idnWidth * 2f, minSize - idnWidth * 2f);
        }

        cellSize.set(innerSize.x / gridSize.x, innerSize.y / gridSize.y);
        // Centers the inner area in the full view in both modes.
        origin.set((viewWidth - innerSize.x) / 2, (viewHeight - innerSize.y) / 2);

        centerRadius = Math.min(innerSize.x, innerSize.y) * 0.5f;
        dotRadius = Math.min(cellSize.x, cellSize.y) * 0.5f * ptScale;
        strokeWidth = idnWidth * bcwScale;

        float padding = idnWidth * bcwdnScale;
        // Half the stroke is added so the stroke's inner edge sits exactly padding away from the
        // grid.
        bounds.set(((viewWidth - innerSize.x) / 2) - (strokeWidth / 2f) - padding,
                ((viewHeight - innerSize.y) / 2) - (strokeWidth / 2f) - padding,
                ((viewWidth - innerSize.x) / 2) + innerSize.x + (strokeWidth / 2f) + padding,
                ((viewHeight - innerSize.y) / 2) + innerSize.y + (strokeWidth / 2f) + padding);
        postInvalidate();
    }

    public void setColor(int colorId, int color) {
        ledData.setColor(colorId, color);
        postInvalidate();
    }

    public void setPattern(String pattern, byte[] values) {
        ledData.setKeyAndValue(pattern, values);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until setLayoutParams has given a positive size.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        this.state = this.stateChecker != null ? (this.stateChecker.isReady() ? 2 : 1) : -1;

        // A missing pattern or a not-ready checker shows one dot filled with ledData.color and a
        // thin black outline.
        if (this.drawMode == 1 || this.state == 1 || ledData.value == null) {
            drawDot(canvas, viewWidth / 2f, viewHeight / 2f, centerRadius, ledData.color);
            drawDotOutline(canvas, viewWidth / 2f, viewHeight / 2f, centerRadius, 0xFF000000, 1);
            return;
        }

        // The frame corner radius follows dotRadius.
        drawFrame(canvas, bounds, dotRadius, offColor);

        // Caps the count at 64 cells; a 3-byte pattern lights only 24 positions, and the remaining
        // cells are not drawn at all.
        bitCount = ledData.value.length * 8;
        ledCount = Math.min(gridSize.x * gridSize.y, bitCount);
        for (int i = 0; i < ledCount; i++) {
            // Bits are read most significant first. For i=10, byte 1 is shifted left by 2 and bit
            // 0x80 is tested, which is that byte's third-highest bit.
            int shift = i % 8;
            int pos = i / 8;
            byte bit = (byte) (ledData.value[pos] << shift);
            currentBit = ((bit & 0x80) == 0x80);
            // Cell i sits at column i%8 and row i/8, so i=10 is column 2, row 1; set bits use
            // ledData.color and clear bits use onColor.
            drawDot(canvas, origin.x + (i % gridSize.x) * cellSize.x + cellSize.x / 2,
                    origin.y + (i / gridSize.y) * cellSize.y + cellSize.y / 2, dotRadius, currentBit ? ledData.color : onColor);
        }
    }

    public void set(GameConfigs.ColorOption colorOption) {
        ledData.copyFrom(colorOption);
        postInvalidate();
    }

    public void setBcwdnscl(float bcwdnScale) {
        this.bcwdnScale = bcwdnScale;
        layoutLeds();
    }

    public void setBcwscl(float bcwScale) {
        this.bcwScale = bcwScale;
        layoutLeds();
    }

    /**
     * Sets the fill used for dots whose bit is 0.
     */
    public void setDfColor(int offColor) {
        this.onColor = offColor;
        postInvalidate();
    }

    public void setFit(boolean isFit) {
        this.fitMode = isFit;
        layoutLeds();
    }

    public void setIdnwScl(float idnwScale) {
        this.idnwScale = idnwScale;
        layoutLeds();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are ignored, which leaves the previous size
        // and geometry in place.
        if (params.width <= 0 || params.height <= 0) {
            return;
        }
        this.viewWidth = params.width;
        this.viewHeight = params.height;
        layoutLeds();
    }

    public void setPtRscl(float ptScale) {
        this.ptScale = ptScale;
        layoutLeds();
    }
}
