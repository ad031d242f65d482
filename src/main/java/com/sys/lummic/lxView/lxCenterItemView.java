/*
 * Builds a settings-style row: a background image, a left icon, a title, a right arrow or a value
 * label, and a thin bottom line. The setIconItem, setSubItem and setArrowItem presets switch which
 * of icon, arrow and value label are visible. setLayoutParams reads those visibilities to place
 * everything, so pick the preset before setting the size. The selected flag drives the title
 * colour, the arrow image or rotation, and optionally a pill background on the value label. Touch
 * handling shows a press colour and reports short presses to listener.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.lummic.R;

import unnamed.AppUtils;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 通用界面项目
public class lxCenterItemView extends FrameLayout
{

    public static final String TAG = "lxStoreView";
    public Context context = null;
    public ImageView bgImage = null;
    public ImageView iconImage = null;
    public TextView titleText = null;
    public TextView subText = null;
    public ImageView arrowImage = null;
    public FrameLayout bottomLine = null;

    public int index = -1;
    public OnItemClickListener listener = null;

    public float textScale = 0.35f; //文字占高度比例

    public float subHeight = 0;
    public float itemWidth = 0;
    public float itemHeight = 0;
    /**
     * Set to a quarter of the height in setLayoutParams and used as the bottom line's inset.
     * getIdn returns it, and it is 0 before any layout.
     */
    public float identifier = 0;//标识
    public int normalColor = 0xFF666666;
    public int selectedColor = 0xFF3EB2DB; //点选时颜色
    /**
     * When true, setSel shows imageSelectedRes or imageNormalRes in the arrow. When false, it
     * rotates the arrow 90 degrees instead.
     */
    public boolean useImageSwap = false;
    public int imageNormalRes = 0;
    public int imageSelectedRes = 0;
    public boolean selected = false;//是否是选择模式
    public int subNormalColor = 0xFFFFFFFF;
    public int subSelectedColor = 0xFF666666;
    /**
     * subNormalBgColor and subSelectedBgColor are passed to setRoundBackground for the sub label when
     * enableTextSel is set.
     */
    public int subNormalBgColor = 0xFF666666;
    public int subSelectedBgColor = 0xFF3EB2DB;
    public boolean enableTextSel = false;//文字是否染色
    public boolean enabled = true;//是否可选中标志
    /**
     * Counts ACTION_MOVE events in the current press, capped at 200. A release below 18 counts as
     * a click.
     */
    public int touchTicks = 0;

    public lxCenterItemView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Does not lay out the row again. setLayoutParams or layoutSub must run before the new
     * visibility affects positions.
     */
    public void setSubVisible(boolean fi)
    {
        subText.setVisibility(fi?View.VISIBLE:View.GONE);
    }
    public void setIconItem(int iconID,String text,int tColor,int sColor)
    {
        this.normalColor = tColor;
        this.selectedColor = sColor;
        iconImage.setImageResource(iconID);
        titleText.setText(text);
        arrowImage.setVisibility(View.VISIBLE);
        subText.setVisibility(View.GONE);
        iconImage.setVisibility(View.VISIBLE);
    }
    public void setSubItem(int iconID,String text,String sub,int tColor,int sColor)
    {
        this.normalColor = tColor;
        this.selectedColor = sColor;
        iconImage.setImageResource(iconID);
        titleText.setText(text);
        subText.setText(sub);
        arrowImage.setVisibility(View.GONE);
        subText.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);
    }
    public void setArrowItem(String text,int tColor,int sColor)
    {
        this.normalColor = tColor;
        this.selectedColor = sColor;
        // Resource 0 clears any icon left from an earlier preset.
        iconImage.setImageResource(0);
        titleText.setText(text);
        arrowImage.setVisibility(View.VISIBLE);
        subText.setVisibility(View.GONE);
        iconImage.setVisibility(View.GONE);
    }
    public final void init(@NonNull Context context)
    {
        this.context = context;

        addView(bgImage = new ImageView(this.context));
        addView(iconImage = new ImageView(this.context));
        addView(titleText = new TextView(this.context));
        addView(arrowImage = new ImageView(this.context));
        arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(subText = new TextView(this.context));
        addView(bottomLine = new FrameLayout(this.context));

        bottomLine.setBackgroundColor(0x80666666);

        arrowImage.setImageResource(R.mipmap.center_nexticon);

        titleText.setTextColor(this.normalColor);
        subText.setTextColor(0xFF000000);

        titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        subText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        titleText.setSingleLine(false);
        subText.setSingleLine(false);
        subText.setVisibility(View.GONE);

    }
    /**
     * Waits until setLayoutParams has set all three sizes. The value label is its measured text
     * width plus 0.3 of subHeight, never below 1.5 times the row height, right-aligned and
     * vertically centred. At 800 by 100 with 50 px text: subHeight 70, width max(71, 150) = 150,
     * placed at 650, 15. The title's right padding then clears the label, else the arrow, else a
     * small gap.
     */
    public final void layoutSub()
    {
        if( itemWidth <= 0 || itemHeight <= 0 || subHeight <= 0 )
            return;
        boolean subShow = subText.getVisibility()==View.VISIBLE;
        boolean arwShow = arrowImage.getVisibility()==View.VISIBLE;
        float depth = arwShow?(itemHeight):0;
        float gp = subHeight*0.3f;
        boolean hasContent = subShow;
        float subWidth = hasContent?Math.max(AppUtils.measureTextWidth(subText)+gp,itemHeight*1.5f):0;
        AppUtils.setFrameMargins(itemWidth-subWidth,(itemHeight-subHeight)/2,subWidth,subHeight,subText);
        titleText.setPadding(0,0,(int)(subShow?subWidth:arwShow?depth:gp/2),0);
    }
    public void setIconRes(int id,boolean fit)
    {
        bgImage.setImageResource(id);
        bgImage.setScaleType(fit?ImageView.ScaleType.FIT_CENTER: ImageView.ScaleType.FIT_XY);
    }
    public float getIdn()
    {
        return identifier;
    }
    public boolean getSel()
    {
        return selected;
    }
    /**
     * Only records the images. The arrow shows them from the next setSel call.
     */
    public void setImageItem(int normalId,int selectedId)
    {
        this.imageNormalRes = normalId;
        this.imageSelectedRes = selectedId;
        this.useImageSwap = true;
        arrowImage.setVisibility(View.VISIBLE);
        subText.setVisibility(View.GONE);
    }
    public void setTextColors(int subNormalColor, int subSelectedColor, int subNormalBgColor, int subSelectedBgColor)
    {
        this.subNormalColor = subNormalColor;
        this.subSelectedColor = subSelectedColor;
        this.subNormalBgColor = subNormalBgColor;
        this.subSelectedBgColor = subSelectedBgColor;
    }
    public boolean toggleSelected()
    {
        setSel(!this.selected);
        return this.selected;
    }
    /**
     * A disabled row returns false so the event goes to its parent. super.onTouchEvent still runs
     * for standard press handling. Returning true keeps the gesture's later events coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!enabled) {
            return false;
        }
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchTicks = 0;
                // While pressed, the title shows the colour of the opposite state as feedback.
                this.titleText.setTextColor(selected ? this.normalColor : this.selectedColor);
                break;
            case MotionEvent.ACTION_UP:
                if (touchTicks < 18) {
                    if (listener != null) {
                        listener.onItemClick(this);
                    }
                }
            // ACTION_UP falls through here without a break, so the title colour is restored after
            // a release as well as on cancel.
            case MotionEvent.ACTION_CANCEL:
                this.titleText.setTextColor(selected ? this.selectedColor : this.normalColor);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchTicks < 200)
                    touchTicks++;
                break;

        }
        return true;
    }

    public void setBtmLineShow(boolean fi)
    {
        bottomLine.setVisibility(fi?View.VISIBLE:View.GONE);
    }

    public void setChNimgFlag(boolean fi)
    {
        this.useImageSwap = fi;
    }

    /**
     * Disabling also makes onTouchEvent reject touches.
     */
    public void setEnable(boolean fi) {
        this.enabled = fi;
        this.setAlpha(fi?1.0f:0.3f);
    }
    public void setEnableRtxtSel(boolean fi)
    {
        this.enableTextSel = fi;
    }

    /**
     * Lays out only for explicit pixel sizes. At 800 by 100 with the icon visible: icon and arrow
     * are 100 px squares at 0 and 700, and the title sits at 100 with width 600. Title text is 35
     * px and value text 29.75 px. Without the icon, the title starts at 25. The bottom line starts
     * at 25, 99, is 1 px high, and is 775 px long when the value label is visible, else 750.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp)
    {
        super.setLayoutParams(lp);
        if( lp.width <0 || lp.height <0)
            return;
        float x = 0;
        float y = 0;
        float h = lp.height;
        float w = lp.width;

        float arwLen = h;
        float iconLen = h;
        float iconOrMargin = (iconImage.getVisibility()==View.VISIBLE)?iconLen:h*0.25f;
        float rightBorder = (subText.getVisibility()==View.VISIBLE)?0:h*0.25f;
        float txtLen = w-arwLen-iconOrMargin;
        itemWidth = w;
        itemHeight = h;
        identifier = h*0.25f;
        subHeight = h*0.7f;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale);
        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale*0.85f);

        AppUtils.setFrameMargins(x,y,w,h,bgImage);
        AppUtils.setFrameMargins(x,y,iconLen,h,iconImage);
        AppUtils.setFrameMargins(x+iconOrMargin,y,txtLen,h,titleText);
        AppUtils.setFrameMargins(x+w-arwLen,y,arwLen,h,arrowImage);
        AppUtils.setFrameMargins(x+h*0.25f,y+h-1,w-(rightBorder+identifier),1,bottomLine);
        // layoutSub runs after the sizes are stored because it depends on them.
        layoutSub();

        // Reapplies the selection so the pill background gets the new subHeight as its radius.
        setSel(selected);
    }

    /**
     * Measures again so the label width follows the new text.
     */
    public void setRText(String text)
    {
        this.subText.setText(text);
        layoutSub();
    }
    public void setRTextGGravity(int f)
    {
        subText.setGravity(f>0?(Gravity.RIGHT|Gravity.CENTER_VERTICAL):(f<0?Gravity.LEFT|Gravity.CENTER_VERTICAL:Gravity.CENTER));
    }
    public void setRtextColor(int clr)
    {
        this.subText.setTextColor(clr);
    }

    /**
     * Updates the arrow and title colour. When enableTextSel is on, also sets a background whose
     * corner radius is half of subHeight, so the label ends are fully rounded.
     */
    public void setSel(boolean fi)
    {
        this.selected = fi;
        if(useImageSwap)
            arrowImage.setImageResource(fi?this.imageSelectedRes:this.imageNormalRes);
        else
            arrowImage.setRotation(fi?90.0f:0.0f);
        Logger.d(TAG, "setSel: %s  %b %b 0x%08x, 0x%08x", titleText.getText(), useImageSwap, selected, imageNormalRes, imageSelectedRes);
        this.titleText.setTextColor(this.selected?selectedColor:normalColor);
        if( enableTextSel )
        {
            AppUtils.setRoundBackground(fi?subSelectedBgColor:subNormalBgColor,0,0,subHeight/2,subText);
        }
    }

    public void setText(String text)
    {
        this.titleText.setText(text);
    }
    /**
     * Only stores the ratio, which takes effect at the next setLayoutParams.
     */
    public void setTextScl(float scl)
    {
        this.textScale = scl;
    }
}
