/*
 * Plots press times as line curves over a horizontal time grid. It draws either a single list in
 * red (mode 0, from setList) or several PlaySession series, each in its own color (mode 1, from
 * setAryList or setAryGpList). The data setters scan the records for the Y range and label step,
 * and derive columnWidth from plotWidth and the record count. setLayoutParams fixes the margins,
 * plot size, row height and text size used for drawing. onDraw draws the grid and labels first,
 * then each curve, starting a new segment after any null record; the last data setter called
 * decides the mode.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.GameConfigs;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxLineChartView extends FrameLayout {
    public static final String TAG = "lxLineChartView";

    public Context context = null;

    public Listener listener = null;

    public FrameLayout container = null;
    /**
     * Number of grid intervals; drawAxis draws divisions+1 lines.
     */
    public int divisions = 4;
    /**
     * Label increment per grid row in record time units, truncated to an int.
     */
    public int timeStep = 0;
    public int sampleStep = 1;
    /**
     * Largest record count across the shown series; together with MIN_DIVISIONS it sets
     * columnWidth.
     */
    public int maxCount = 0;

    // View 尺寸
    public float chartWidth = 0f;                  // 视图宽度
    public float chartHeight = 0f;                 // 视图高度
    public float leftMargin = 0f;                  // 左侧留白（用于显示坐标轴标签）
    public float topMargin = 0f;                   // 顶部留白
    public float plotHeight = 0f;                  // 绘制区域高度
    public float plotWidth = 0f;                   // 绘制区域宽度

    public float rowHeight = 0f;                   // 两条水平网格线之间的间距（像素）
    public float columnWidth = 0f;                 // 两个数据点在 X 轴上的间距（像素）

    // Y 轴范围
    public float minValue = 0f;                    // 数据最小值
    public float maxValue = 0f;                    // 数据最大值

    public float textSize = 0f;

    // 颜色设置
    public int labelColor = 0xFF626262;            // 轴文字颜色
    public int axisColor = 0xCC95948B;
    public int dashColor = 0xFF8FD3F4;

    public int fillStartColor = 0xFF96948B;
    public int fillEndColor = 0x338FD3F4;

    public int gridAlphaColor = 0x3396948B;        // 网格线的透明度颜色
    public int gridLineColor = 0x40626262;

    public int lineColor = 0xFFC4C3BE;

    // 绘制对象
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 文字画笔
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 网格线画笔
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 曲线线条画笔
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 曲线填充画笔

    public final Path linePath = new Path();                // 用于绘制曲线的路径

    /**
     * 0 draws points, 1 draws seriesGroups; each data setter switches it.
     */
    public int mode = 0;

    public List<GameConfigs.PressRecord> points = null;
    public List<GameConfigs.PlaySession> seriesGroups = null;

    public lxLineChartView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLineChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLineChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static lxLineChartView create(@NonNull Context context, ViewGroup parent) {
        lxLineChartView view = new lxLineChartView(context);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public interface Listener {
        void onChanged(lxLineChartView lineChartView);
    }

    /**
     * drawAxis later overrides the grid and label colors and label size, and fillArea overrides
     * linePaint's color per curve.
     */
    public final void initPaints() {
        // 网格线画笔（灰色细线）
        gridPaint.setColor(gridAlphaColor);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        dashPaint.setColor(-3882050);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(3f);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        float[] dashedPathDashes = new float[]{5f, 10f}; //虚线间距 依次为实线长度,虚线长度
        float dashPhase = 0f; //虚线偏移 正数就是向左偏移
        dashPaint.setPathEffect(new DashPathEffect(dashedPathDashes, dashPhase));

        // 曲线描边画笔
        linePaint.setColor(-6974325);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        // 曲线填充画笔（用于填充区域）
        fillPaint.setColor(-4802890);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0f);

        // Y轴 标签画笔
        labelPaint.setColor(0x6695948B);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(30f);
    }

    public final void init(@NonNull Context context) {
        this.context = context;
        this.initPaints();
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Each point's height is (time-min)/(max-min)*plotHeight above the baseline. With min 300, max
     * 900 and plotHeight 320, a time of 600 sits 160 px up. x starts at leftMargin and advances
     * columnWidth for every record, nulls included, so a gap keeps its slot.
     */
    public final void drawCurve(Canvas canvas, int color, List<GameConfigs.PressRecord> records) {
        if (records == null) {
            return;
        }
        linePath.reset();
        float baseLine = topMargin + plotHeight;
        float xPos = leftMargin;
        float lastPos = leftMargin;

        boolean isFirst = true;
        for (int i = 0; i < records.size(); i++) {
            GameConfigs.PressRecord record = records.get(i);
            if (record != null) {
                // 计算当前数据点的Y轴高度
                float yPos = ((record.time - minValue) / (maxValue - minValue)) * plotHeight;
                // 如果是第一个点，移动到起始位置
                if (isFirst) {
                    // Starts each segment with moveTo so the line does not join across a null
                    // record.
                    linePath.moveTo(xPos, baseLine - yPos);
                    isFirst = false;
                }
                // 连接到当前数据点
                linePath.lineTo(xPos, baseLine - yPos);
                lastPos = xPos;
            } else {
                // A null record ends the current segment and strokes it.
                if (!isFirst) {
                    // 绘制当前曲线段
                    fillArea(canvas, color, lastPos);
                    isFirst = true;
                }
            }
            xPos += columnWidth;
        }
        // Strokes the final segment when the list does not end with a null.
        if (!isFirst) {
            // 绘制当前曲线段
            fillArea(canvas, color, lastPos);
        }
    }

    public final void drawAxis(Canvas canvas) {
        // Equals the baseline topMargin+plotHeight, because plotHeight is chartHeight minus twice
        // topMargin.
        float rowPos = (chartHeight - topMargin);
        // Lowers the text baseline by 0.35 of the text size so each label sits roughly centered on
        // its grid line.
        float textPos = textSize * 0.35f;
        float currentTime = minValue;

        gridPaint.setColor(gridLineColor);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(textSize);

        for (int i = 0; i <= divisions; i++) {
            // Labels show time/1000 with an "s" suffix, drawn at x 0 in the left margin column.
            canvas.drawText(String.format(Locale.ENGLISH, "%5.2fs", currentTime / 1000f), 0f, rowPos + textPos, labelPaint);
            canvas.drawLine(leftMargin, rowPos, leftMargin + plotWidth, rowPos, gridPaint);

            rowPos -= rowHeight;
            currentTime += timeStep;
        }
    }

    /**
     * Strokes the current linePath in the given color, clipped from half a stroke left of
     * leftMargin down to 4 px below the baseline; save and restore undo the clip.
     */
    public final void fillArea(Canvas canvas, int color, float lastPos) {
        float fillPosY = topMargin + plotHeight;
        fillPaint.setShader(new LinearGradient(0f, 0, 0, fillPosY, fillEndColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.save();
        linePaint.setColor(color);
        canvas.clipRect(leftMargin - linePaint.getStrokeWidth() / 2f, 0, chartWidth, fillPosY + 4);
        canvas.drawPath(linePath, linePaint);
        canvas.restore();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);

        // Mode 0 always uses red; mode 1 also needs seriesGroups to be non-null.
        if (mode == 0) {
            drawCurve(canvas, Color.RED, points);
        } else if (mode == 1 && seriesGroups != null) {
            for (GameConfigs.PlaySession item : seriesGroups) {
                drawCurve(canvas, item.color, item.records);
            }
        }
    }

    /**
     * Flattens the items of every set into one series list, in order, and plots it in mode 1.
     */
    public void setAryGpList(List<GameConfigs.GameItemSet> bleContents) {
        List<GameConfigs.PlaySession> newList = new ArrayList<>();
        for (GameConfigs.GameItemSet itemSet : bleContents) {
            newList.addAll(itemSet.items);
        }

        setAryList(newList);
    }

    public void setAryList(List<GameConfigs.PlaySession> seriesGroups) {
        this.seriesGroups = seriesGroups;

        // An empty or null input keeps the range 0..1000.
        long minValue = 0, maxValue = 1000;
        this.maxCount = 0;

        if (seriesGroups != null) {
            boolean isFirst = true;
            for (GameConfigs.PlaySession group : seriesGroups) {
                int count = group.records.size();
                // Keeps the largest records count over all groups.
                if (this.maxCount == 0 || count > this.maxCount) {
                    this.maxCount = count;
                }

                for (GameConfigs.PressRecord record : group.records) {
                    if (record == null) {
                        continue;
                    }
                    // The first non-null time sets min and doubles it for max. For times 400, 900
                    // and 300 the range goes 400..800, then 400..900, then 300..900.
                    if (isFirst) {
                        isFirst = false;
                        minValue = record.time;
                        maxValue = minValue * 2;
                    } else {
                        if (record.time > maxValue) {
                            maxValue = record.time;;
                        }
                        if (record.time < minValue) {
                            minValue = record.time;;
                        }
                    }
                }
            }
        }

        // 设置Y轴范围
        this.minValue = minValue;
        this.maxValue = maxValue;
        // 计算内部构图参数
        this.timeStep = (int) ((maxValue - minValue) / this.divisions);
        // With plotWidth 500, three records still get 100 px columns, because at least
        // MIN_DIVISIONS columns are assumed.
        this.columnWidth = this.plotWidth / Math.max(MIN_DIVISIONS, this.maxCount);
        this.mode = 1;
        postInvalidate();
    }

    /**
     * Minimum number of columns the plot width is divided into.
     */
    public static final int MIN_DIVISIONS = 5;

    /**
     * Same range scan as setAryList for a single list; a null list gives 0..1000 and maxCount 0.
     */
    public void setList(List<GameConfigs.PressRecord> points) {
        this.points = points;

        long minValue = 0, maxValue = 1000;

        if (this.points != null) {
            boolean isFirst = true;
            for (GameConfigs.PressRecord record : this.points) {
                if (record == null) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                    minValue = record.time;
                    maxValue = minValue * 2;
                } else {
                    if (record.time > maxValue) {
                        maxValue = record.time;;
                    }
                    if (record.time < minValue) {
                        minValue = record.time;;
                    }
                }
            }
        }

        // 设置Y轴范围
        this.minValue = minValue;
        this.maxValue = maxValue;
        // 计算内部构图参数
        this.timeStep = (int) ((maxValue - minValue) / this.divisions);
        this.maxCount = this.points != null ? this.points.size() : 0;
        this.columnWidth = this.plotWidth / Math.max(MIN_DIVISIONS, this.maxCount);
        this.mode = 0;
        String message = "setList: " + this.mode + "  " + (this.points != null ? this.points.size() : 0);
        postInvalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0)
            return;

        // The chained assignments store both sizes. A 600x400 frame gives topMargin 40, plotHeight
        // 320, rowHeight 80 and textSize 40.
        this.topMargin = Math.min(this.chartWidth = params.width, this.chartHeight = params.height) * 0.1f;
        // 计算绘制区域实际尺寸
        this.plotHeight = this.chartHeight - this.topMargin * 2;

        this.rowHeight = this.plotHeight / this.divisions;

        this.textSize = rowHeight * 0.5f;
        this.labelPaint.setTextSize(textSize);
        // Reserves a left column as wide as a sample label at the current text size; the labels
        // are drawn into it at x 0.
        leftMargin = this.labelPaint.measureText("30.00s");

        this.plotWidth = this.chartWidth - leftMargin;
        // Recomputed here so data set before layout still gets the right spacing.
        this.columnWidth = this.plotWidth / Math.max(MIN_DIVISIONS, this.maxCount);
    }
}
