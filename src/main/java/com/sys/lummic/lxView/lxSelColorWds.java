/*
 * Shows a round dark panel with one colored circle per configured color option, arranged on a ring
 * with the last option in the centre. init builds the circles once and tags each one with its
 * ColorOption. setLayoutParams sizes and positions the circles, and a click on a circle reports
 * its option to the ColorPickListener.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.annotation.Nullable;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;
import unnamed.AppUtils;
import unnamed.GameConfigs;
import unnamed.GameConfigs.ColorOption;

public class lxSelColorWds extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "lxSelColorWds";
    public Context context = null;
    public FrameLayout ringFrame = null;
    /**
     * Circle views in GameConfigs.colorOptions order. The order sets each circle's place on the
     * ring, and onClick accepts only views from this list.
     */
    public final List<ViewGroup> itemViews = new ArrayList<>();

    // 构造函数
    public lxSelColorWds(@NonNull Context context) {
        super(context);
        // 2. 初始化子控件
        init(context);
    }

    public lxSelColorWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSelColorWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isShowing() {return showing;}

    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    public final void init(@NonNull Context content) {
        this.context = content;   // 记录参数配置
        this.setBackgroundColor(0x80666666);
        this.addView(ringFrame = new FrameLayout(this.context));
        this.itemViews.clear();
        for (ColorOption option : GameConfigs.colorOptions) {
            View view = ViewFactory.createFrame(this.context, this.ringFrame, option.color);
            // The tag carries the option, so onClick and setDisableColor can read it back from the
            // view.
            view.setTag(option);
            view.setOnClickListener(this);
            itemViews.add((ViewGroup)view);
        }
    }

    public ColorPickListener listener = null; // 选择结果监听器
    public static interface ColorPickListener { // lxSelColorWds的监听器接口类声明
        public void onColorSelected(lxSelColorWds context, ColorOption colorOption); // 颜色点击
        public void onCancel(lxSelColorWds context); // 取消选择
    }

    public boolean showing = false; // 是否正在显示
    /**
     * Only stores the listener and shows the view. Layout comes from setLayoutParams, which must
     * already have run for the circles to have a size.
     */
    public void show(ColorPickListener listener) {
        this.listener = listener;
        this.showing = true;
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Both checks ensure that only the tagged circles from this list get reported.
        if(this.itemViews.contains(view) && view.getTag() instanceof ColorOption) {
            ColorOption colorOption = (ColorOption)view.getTag();
            String.format(Locale.ENGLISH, "onClick: Color: %s", colorOption.toString());
            if (null != lxSelColorWds.this.listener) {
                lxSelColorWds.this.listener.onColorSelected(lxSelColorWds.this, colorOption); // 通知结果选择器：结果为点击确定
            }
        }
    }

    /**
     * Every circle whose tagged color equals the given color is dimmed to 30% and stops taking
     * clicks; null changes nothing.
     */
    public void setDisableColor(ColorOption colorOption) { //设置不可点击的颜色
        if(colorOption == null) return;
        for (ViewGroup itemView : itemViews) {
            Object object = itemView.getTag();
            if(object instanceof ColorOption) {
                if (((ColorOption) object).color == colorOption.color) {
                    itemView.setClickable(false);
                    itemView.setAlpha(0.3f);
                }
            }
        }
    }

    // 设置布局参数(主要是大小参数, 可利用这个函数, 设置视图的尺寸)
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Same ring math as the color picker's Color mode, but the panel spans the whole shorter
        // side. For w 600 and h 800: size 600, radius 300, left 0, top 100, iconSize 132,
        // itemRadius 66, arcSize 210.6.
        float w = params.width, h = params.height, size = Math.min(w, h), radius = size * 0.5f;
        AppUtils.setFrameMargins((w - size) / 2.0f, (h - size) / 2.0f, size, size, this.ringFrame);
        AppUtils.setRoundBackground(0xA0000000, 0, 0, radius, this.ringFrame);
        PointF center = new PointF(radius, radius);
        float iconSize = size * 0.22f, itemRadius = iconSize / 2.0f, arcSize = (radius - itemRadius) * 0.9f, angle = 0, angleDelta = (float) (2 * Math.PI / (Math.max(1, itemViews.size()) - 1));
        for (int index = 0; index < itemViews.size(); ++index) {
            ViewGroup view = this.itemViews.get(index);
            float ty = (float) (Math.sin(angle) * arcSize), tx = (float) (Math.cos(angle) * arcSize);
            if (index < itemViews.size() - 1) {
                AppUtils.setFrameMargins(center.x + tx - itemRadius, center.y + ty - itemRadius, iconSize, iconSize, view);
            } else {
                AppUtils.setFrameMargins(center.x - itemRadius, center.y - itemRadius, iconSize, iconSize, view);
            }
            // Rounds each circle with half its size as radius and fills it with its option's
            // color.
            AppUtils.setRoundBackground(((ColorOption)view.getTag()).color, 0, 0, itemRadius, view);
            angle += angleDelta;
        }
    }
}
