/*
 * Pairs a square toggle button with a text label in one row. A button click flips the selection,
 * swaps the button background between the two resources given to setStyle, and notifies child 0. A
 * label click only notifies child 1. setLayoutParams just records the size, and children are
 * positioned when layoutContent runs, which setTextSizeScl calls.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 本类由两个子物件组成：按钮和文字
public class lxBtnTextView extends FrameLayout
{
    public static final String TAG = "lxBtnTextView";
    public Context context = null;
    public Button button = null;
    public TextView label = null;
    public boolean selected = false;
    public OnChildClickListener listener = null;

    /**
     * Background resource ids, 0 until setStyle. setBackgroundResource(0) leaves the button with
     * no background.
     */
    public int unselectedBg = 0;
    public int selectedBg = 0;

    public float viewWidth = 0;
    public float viewHeight = 0;
    public float textScale = 0.4f;

    public interface OnChildClickListener
    {
        void onChildClick(lxBtnTextView sender, int childIndex);    // 0:button 1:text
    }

    public lxBtnTextView(@NonNull Context context)
    {
        super(context);
        init(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Calling setSel with the current state applies the new backgrounds at once.
     */
    public void setStyle(int unsel,int sel,CharSequence text,int gravity)
    {
        this.unselectedBg = unsel;
        this.selectedBg = sel;
        setSel(this.selected);
        label.setText(text);
        label.setGravity(gravity);
    }

    public final void init(@NonNull Context context)
    {
        this.context = context;

        // 创建按钮
        button = new Button(context);
        addView(button);
        button.setAllCaps(false);
        button.setPadding(0,0,0,0);
        // Toggles first, so a listener calling getSel sees the new state.
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setSel(!selected);
                if( listener != null )
                    listener.onChildClick(lxBtnTextView.this,0);
            }
        });

        // 创建文字
        label = new TextView(context);
        addView(label);
        label.setTextColor(0xFF000000);
        label.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if( listener != null )
                    listener.onChildClick(lxBtnTextView.this,1);
            }
        });
    }
    public boolean getSel()
    {
        return this.selected;
    }
    public TextView getTextView()
    {
        return this.label;
    }
    /**
     * Skips until setLayoutParams has stored positive sizes. The button is a square of the view
     * height centred in a 1.1 h column. At height 100: button at 5 and 100 wide, label from 110
     * with width viewWidth minus 110, text 40 px with 10 px left padding.
     */
    public final void layoutContent()
    {
        if( viewWidth <= 0 || viewHeight <= 0 )
            return;

        float w = viewHeight;
        float h = viewHeight;
        float ml = h*1.1f;
        float ft = (ml-w)/2;

        AppUtils.setFrameMargins(ft, 0, w, h, button);
        AppUtils.setFrameMargins(ml, 0, viewWidth-ml, h, label);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale);
        label.setPadding((int)(h*0.1f),0,0,0);
    }

    /**
     * Negative sizes are MATCH_PARENT or WRAP_CONTENT and are not recorded.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp)
    {
        super.setLayoutParams(lp);
        if( lp.width <0 || lp.height <0)
            return;
        this.viewWidth = lp.width;
        this.viewHeight = lp.height;
    }

    public void setSel(boolean fi)
    {
        this.selected = fi;
        button.setBackgroundResource(fi?this.selectedBg:this.unselectedBg);
    }

    public void setText(String text)
    {
        this.label.setText(text);
    }
    public void setTextColor(int clr)
    {
        this.label.setTextColor(clr);
    }
    /**
     * Stores the text-to-height ratio and lays out the children again at once.
     */
    public void setTextSizeScl(float scl)
    {
        this.textScale = scl;
        this.layoutContent();
    }
}
