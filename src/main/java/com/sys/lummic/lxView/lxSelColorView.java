/*
 * Builds a modal picker for colors and LED glyph patterns that works in one of two ColorMode
 * layouts. In Color mode a round panel shows one LED view per configured color option on a ring,
 * and tapping one reports it to the ColorSelectListener at once. In Led8x8 mode the same color
 * views sit in rows above a scrollable board of glyph patterns. In that mode taps only edit a
 * large preview view, and the determine button reports the preview's data. setup builds the
 * children, setLayoutParams stores the pixel size and positions them, and showWithMode sets the
 * listener and mode, then lays out again before making the view visible.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sys.lummic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import unnamed.ViewFactory;
import unnamed.AppUtils;
import unnamed.GameConfigs;
import unnamed.GameConfigs.ColorOption;

public class lxSelColorView extends FrameLayout {

    public static final String TAG = "lxSelColorView";
    public Context context = null;
    /**
     * Starting mode only: the one-argument and attribute constructors replace it with Color
     * through init, and showWithMode replaces it again each time the picker is shown.
     */
    public ColorMode mode = ColorMode.Led8x8;
    public FrameLayout colorPanel = null;
    public lxLed8x8View ledView;
    public ScrollView scrollView = null;
    public FrameLayout scrollContent = null;
    public TextView determineButton = null;
    public TextView cancelButton = null;
    /**
     * Color option views, one per GameConfigs.colorOptions entry in that order. They are placed on
     * a ring in Color mode and in rows of five in Led8x8 mode.
     */
    public final List<lxLed8x8View> ringLeds = new ArrayList<>();
    /**
     * Glyph pattern views, one per GameConfigs.GLYPHS entry, laid out six per row inside the
     * scroll view and visible only in Led8x8 mode.
     */
    public final List<lxLed8x8View> gridLeds = new ArrayList<>();
    /**
     * Registered both on the whole picker in setup and on the cancel button. In Color mode any
     * click that reaches it cancels, so tapping the backdrop closes the picker. In Led8x8 mode
     * only the cancel button cancels, and backdrop taps are ignored.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() { // 对话框遮罩窗的关闭按钮点击监听器
        @Override
        public void onClick(View view) {
            if(getMode(lxSelColorView.this) == ColorMode.Color) {
                if (null != lxSelColorView.this.listener) {
                    lxSelColorView.this.listener.onCancel(lxSelColorView.this); // 通知结果选择器：结果为取消
                }
            }else{
                if (view == getCancelButton(lxSelColorView.this)) {
                    if (null != lxSelColorView.this.listener) {
                        lxSelColorView.this.listener.onCancel(lxSelColorView.this); // 通知结果选择器：结果为取消
                    }
                }
            }
        }
    };
    public View.OnClickListener determineClickListener = new View.OnClickListener() { // 确定按钮点击监听器
        @Override
        public void onClick(View view) {
            String.format(Locale.ENGLISH, "onClick: %s : %s", getMode(lxSelColorView.this), getLedView(lxSelColorView.this).ledData.toString());
            if (null != lxSelColorView.this.listener) {
                // Reports the preview view's data rather than any one tapped item, so the result
                // is whatever color or pattern the last LED taps put into the preview.
                lxSelColorView.this.listener.onColorSelected(lxSelColorView.this, getLedView(lxSelColorView.this).ledData); // 通知结果选择器：结果为点击确定
            }
        }
    };
    public com.sys.lummic.lxView.ClickListener ledClickListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClick2(lxLed8x8View led) {
            String.format(Locale.ENGLISH, "onClick: %s : %s", getMode(lxSelColorView.this), led.ledData.toString());
            // Color mode reports the tapped option immediately, with no preview or confirm step.
            if(getMode(lxSelColorView.this) == ColorMode.Color) {
                if (null != lxSelColorView.this.listener) {
                    lxSelColorView.this.listener.onColorSelected(lxSelColorView.this, led.ledData); // 通知结果选择器：结果为点击确定
                }
            }else{
                // Led8x8 mode only edits the preview. An entry with a value is a pattern and
                // replaces the preview's pattern by key and value; an entry without one recolors
                // the preview by color id and color.
                if(led.ledData.value != null){
                    getLedView(lxSelColorView.this).setPattern(led.ledData.key, led.ledData.value);
                }else {
                    getLedView(lxSelColorView.this).setColor(led.ledData.colorId, led.ledData.color);
                }
            }
        }
    };

    // 构造函数
    public lxSelColorView(@NonNull Context context) {
        super(context);
        // 2. 初始化子控件
        init(context);
    }

    /**
     * Unlike the other constructors, this one skips init and passes the given mode and starting
     * option straight to setup, so the preview begins with that option's data.
     */
    public lxSelColorView(@NonNull Context context, ColorMode colorMode, GameConfigs.ColorOption colorOption) {
        super(context);
        // 2. 初始化子控件
        setup(context, colorMode, colorOption);
    }

    public lxSelColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 2. 初始化子控件
        init(context);
    }

    public lxSelColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 2. 初始化子控件
        init(context);
    }

    public boolean isShowing() {return showing;}

    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    /**
     * Default setup used by the framework-style constructors: Color mode and no starting option.
     */
    public final void init(@NonNull Context context) {
        GameConfigs.ColorOption colorOption = null;
        setup(context, ColorMode.Color, colorOption);
    }

    /**
     * Creates every child view and fills both LED lists. layoutChildren and showWithMode position
     * these views and rely on them existing.
     */
    public final void setup(@NonNull Context context, ColorMode colorMode, GameConfigs.ColorOption colorOption) {
        // 0. 记录参数配置
        this.context = context;
        this.mode    = colorMode;
        this.setBackgroundColor(0x666666);
        // Sends clicks that land on the backdrop, outside any child that takes them, to
        // cancelClickListener, which decides by mode whether they cancel.
        this.setOnClickListener(cancelClickListener);

        // 1. 初始化内部控件和控件数据
        this.ledView = lxLed8x8View.create(this.context, this, GameConfigs.GLYPHS.get(0), null);
        this.ledView.setDfColor(0x30CCCCCC);
        // Seeds the preview with the starting option's data, so the determine button reports it if
        // the user confirms without tapping anything.
        this.ledView.ledData.copyFrom(colorOption);

        this.addView(this.colorPanel = new FrameLayout(this.context));
        this.addView(this.scrollView = new ScrollView(this.context));
        this.scrollContent = ViewFactory.createFrame(this.context, this.scrollView, 0);
        this.determineButton = ViewFactory.createTextView(this.context, this, this.context.getString(R.string.promitview_determine), 0xFFFF0000, 0, determineClickListener);
        this.cancelButton = ViewFactory.createTextView(this.context, this, this.context.getString(R.string.promitview_cancel),    0xFFFFFFFF, 0, cancelClickListener);

        // Clearing first means the ring and grid lists hold only the views created by the latest
        // setup call.
        this.ringLeds.clear();
        for (ColorOption option : GameConfigs.colorOptions) {
            lxLed8x8View view = lxLed8x8View.create(this.context, this.colorPanel, option, ledClickListener);
            view.ptScale = 1.0f;
            this.ringLeds.add(view);
        }

        this.gridLeds.clear();
        for (ColorOption pattern : GameConfigs.GLYPHS) {
            lxLed8x8View view = lxLed8x8View.create(this.context, this.scrollContent, pattern, ledClickListener);
            view.setDfColor(0x30CCCCCC);
            // Entries that carry a pattern value are given a light grey at color id 0, so the
            // glyph stands apart from the dim default color set just above.
            if(view.ledData.value != null){
                view.setColor(0, 0xFFDDDDDD);
            }
            this.gridLeds.add(view);
        }
    }

    /**
     * Last pixel size received through setLayoutParams. layoutChildren works only from these
     * values, so while they are still zero every computed size is zero.
     */
    public float viewWidth = 0, viewHeight = 0;
    public final void layoutChildren() {
        final float w = this.viewWidth, h = this.viewHeight;
        final ColorMode mode = this.mode;

        // Everything except the color panel is shown only in Led8x8 mode, so in Color mode the
        // panel of ring views is the only visible child.
        if (this.scrollView != null) {
            this.scrollView.setVisibility(this.mode == ColorMode.Led8x8 ? VISIBLE : GONE);
        }
        if (this.ledView != null) {
            this.ledView.setVisibility(this.mode == ColorMode.Led8x8 ? VISIBLE : GONE);
        }
        if (this.cancelButton != null) {
            this.cancelButton.setVisibility(this.mode == ColorMode.Led8x8 ? VISIBLE : GONE);
        }
        if (this.determineButton != null) {
            this.determineButton.setVisibility(this.mode == ColorMode.Led8x8 ? VISIBLE : GONE);
        }

        if(mode == ColorMode.Color) {
            // The panel is a centred circle whose diameter is 60% of the shorter side. For w 1000
            // and h 800: colorSize 480, radius 240, left 260, top 160.
            float colorSize = Math.min(w, h) * 0.6f, radius = colorSize * 0.5f;
            float left = (w - colorSize) / 2.0f, top = (h - colorSize) / 2.0f;
            AppUtils.setFrameMargins(left, top, colorSize, colorSize, this.colorPanel);
            AppUtils.setRoundBackground(0xC0000000, 0, 0, radius, this.colorPanel);
            PointF center = new PointF(radius, radius);
            // Each item is 22% of the panel wide, and its centre sits at 90% of the largest
            // distance that keeps it inside the circle. The angle step divides a full turn by one
            // less than the item count, because the last item goes in the centre: with nine items,
            // eight sit 45 degrees apart. Continuing the example, iconSize is 105.6, itemRadius
            // 52.8 and arcSize 168.48.
            float iconSize = colorSize * 0.22f, itemRadius = iconSize / 2.0f, arcSize = (radius - itemRadius) * 0.9f, angle = 0, angleDelta = (float) (2 * Math.PI / (Math.max(1, ringLeds.size()) - 1));
            for (int index = 0; index < ringLeds.size(); ++index) {
                lxLed8x8View view = this.ringLeds.get(index);
                // Angle 0 is to the right of the centre, and since screen y grows downward, larger
                // angles move clockwise.
                float ty = (float) (Math.sin(angle) * arcSize), tx = (float) (Math.cos(angle) * arcSize);
                // All items but the last go on the ring; the last one is centred on the panel.
                if (index < ringLeds.size() - 1) {
                    AppUtils.setFrameMargins(center.x + tx - itemRadius, center.y + ty - itemRadius, iconSize, iconSize, view);
                } else {
                    AppUtils.setFrameMargins(center.x - itemRadius, center.y - itemRadius, iconSize, iconSize, view);
                }
                angle += angleDelta;
            }
        }else{
            // Every Led8x8 size derives from iconSize, a tenth of the shorter side capped at 120
            // px. For w 1080 and h 1920: iconSize 108, space 21.6, preview size 216, panel width
            // 669.6, panel height 280.8, colorSpace 47.52.
            float iconSize = Math.min(Math.min(w, h) * 0.10f, 120);     //颜色图标尺寸
            float space = iconSize * 0.2f;                              //颜色图标间隔

            float colorSize = iconSize * 2;
            float colorWidth = iconSize * 5 + space * 6;
            float colorHeight = space * 3 + colorSize;
            // Gap that spreads four icons over the panel width with five equal gaps: 4 × 108 + 5 ×
            // 47.52 = 669.6.
            float colorSpace = (colorWidth - iconSize * 4) / 5;


            // The preview and the color panel are stacked upward from the vertical middle. In the
            // example the preview top is 960 − 280.8 − 216 − 216 = 247.2 and the panel top is 960
            // − 280.8 − 162 = 517.2.
            float left = (w - colorSize) / 2.0f, top = h / 2.0f - colorHeight - colorSize - colorSize;
            AppUtils.setFrameMargins(left, top, colorSize, colorSize, this.ledView);     //预览ledView
            top = h / 2.0f - colorHeight - iconSize * 1.5f;
            AppUtils.setFrameMargins((w - colorWidth) / 2.0f, top, colorWidth, colorHeight, this.colorPanel);    //色块板
            for (int index = 0; index < ringLeds.size(); ++index) {
                lxLed8x8View view = this.ringLeds.get(index);
                int row = index / 5;
                // The first row uses the narrow space gap so that five icons fill the width (5 ×
                // 108 + 6 × 21.6 = 669.6). Later rows use colorSpace, which spreads four icons
                // over that same width. The panel height holds two rows.
                if(row == 0){
                    AppUtils.setFrameMargins((space + iconSize) * (index % 5) + space, (space + iconSize) * row + space, iconSize, iconSize, view);
                }else {
                    AppUtils.setFrameMargins((colorSpace + iconSize) * (index % 5) + colorSpace, (space + iconSize) * row + space, iconSize, iconSize, view);
                }
            }

            // The pattern board is six icons wide and five tall with space gaps, 799.2 by 669.6 in
            // the example. It starts one icon above the vertical middle, at 852, and content
            // taller than the board scrolls.
            float leth = iconSize * 5 + space * 6;
            float lptn = iconSize * 6 + space * 7;
            top = h / 2.0f - iconSize;
            AppUtils.setFrameMargins((w - lptn) / 2.0f, top, lptn, leth, this.scrollView);       //图案板
            // Height -2 is the ViewGroup.LayoutParams.WRAP_CONTENT value, so the scroll content
            // grows with its rows of patterns.
            ViewFactory.layoutView(0, 0, lptn, -2, this.scrollContent);
            // Text sizes are set before measuring, so the button widths below fit the new size.
            this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * iconSize);
            this.determineButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * iconSize);
            // colorWidth and lptn are reused as button widths, each one icon plus the text width.
            // Each button is centred in its own half of the view, half an icon below the pattern
            // board.
            colorWidth = iconSize + AppUtils.measureTextWidth(this.cancelButton);
            lptn = iconSize + AppUtils.measureTextWidth(this.determineButton);
            AppUtils.setFrameMargins((w / 2.0f - colorWidth) / 2.0f, top + leth + iconSize * 0.5f, colorWidth, iconSize, this.cancelButton);  //取消按钮
            AppUtils.setFrameMargins(w / 2.0f + (w / 2.0f - lptn) / 2.0f, top + leth + iconSize * 0.5f, lptn, iconSize, this.determineButton); //确定按钮
            for (int index = 0; index < gridLeds.size(); ++index) {
                lxLed8x8View view = this.gridLeds.get(index);
                // Six patterns per row, so index 7 lands in row 1, column 1.
                int row = index / 6;
                AppUtils.setFrameMargins((space + iconSize) * (index % 6) + space, (space + iconSize) * row + space, iconSize, iconSize, view);
            }

            AppUtils.setRoundBackground(0xFF222222, 0, 0, iconSize * 0.25f, this.ledView); // 圆形背景
            AppUtils.setRoundBackground(0xFF222222, 0, 0, space, this.colorPanel); // 圆形背景
            AppUtils.setRoundBackground(0xFF222222, 0, 0, space, this.scrollView); // 圆形背景
            AppUtils.setRoundBackground(0xFF222222, 0, 0, space, this.cancelButton); // 圆形背景
            AppUtils.setRoundBackground(0xFF222222, 0, 0, space, this.determineButton); // 圆形背景
        }
    }

    public ColorSelectListener listener = null; // 选择结果监听器
    public boolean showing = false; // 是否正在显示
    /**
     * Always opens in Color mode; showWithMode is needed for the Led8x8 layout.
     */
    public void show(ColorSelectListener listener) {
        this.showWithMode(listener, ColorMode.Color);
    }
    /**
     * Lays out again with the stored size because the mode decides which children are visible and
     * where they go. setLayoutParams must already have supplied a size, or every child gets size
     * zero.
     */
    public void showWithMode(ColorSelectListener listener, ColorMode mode) {
        this.listener = listener;
        this.showing = true;
        this.mode = mode;
        this.layoutChildren();
        this.setVisibility(VISIBLE);
    }

    /**
     * Matches ring views by color value, so every entry with that color is dimmed to 30% and stops
     * taking clicks. A null option changes nothing, and pattern views are not touched.
     */
    public void setDisableColor(ColorOption colorOption) { //设置不可点击的颜色
        if(colorOption == null) return;
        for (lxLed8x8View view : this.ringLeds) {
            if (view.ledData.color == colorOption.color) {
                view.setClickable(false);
                view.setAlpha(0.3f);
            }
        }
    }

    // 设置布局参数(主要是大小参数, 可利用这个函数, 设置视图的尺寸)
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The width and height are used as pixel sizes, and the stored values drive every size
        // computed in layoutChildren.
        float w = params.width, h = params.height;
        this.viewWidth = w;
        this.viewHeight = h;
        this.layoutChildren();
    }

    /**
     * Static accessors that the anonymous listeners above use to read the current preview, the
     * cancel button and the mode.
     */
    public static lxLed8x8View getLedView(lxSelColorView view) {return view.ledView;}
    public static TextView getCancelButton(lxSelColorView view) {return view.cancelButton;}
    public static ColorMode getMode(lxSelColorView view) {return view.mode;}
}
