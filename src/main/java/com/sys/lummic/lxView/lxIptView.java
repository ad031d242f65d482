/*
 * An input row built in code, with an icon on the left, an lxInputView filling the rest and a
 * one-pixel line along the bottom. Most methods pass straight through to the inner lxInputView,
 * and setLayoutParams works out the split from the explicit pixel size it is given.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.AppUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 输入框视图
 */
public class lxIptView extends FrameLayout {

    public static final String TAG = "lxIptView";

    public Context context = null;
    public ImageView icon = null;
    public lxInputView inputView = null;
    public FrameLayout bottomLine = null;

    public final void init(@NonNull Context context) {

        this.context = context;
        icon = new ImageView(this.context);
        addView(icon);//设置图标视图

        inputView = new lxInputView(this.context);
        addView(inputView);//设置输入视图

        bottomLine = new FrameLayout(this.context);
        addView(bottomLine);
        bottomLine.setBackgroundColor(0x76000000);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public lxIptView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void clearInput(){
        inputView.clearText();
    }

    /**
     * An imgIcon of 0 hides the icon. The icon is visible by default, and setLayoutParams reads
     * its visibility only when it runs, so hiding it after layout does not hand its width back to
     * the input.
     */
    public void setInput(int imgIcon, final com.sys.lummic.lxView.InputType type, String text, String hint){
        icon.setImageResource(imgIcon);
        inputView.setup(type, text, hint);
        icon.setVisibility(imgIcon==0?GONE:VISIBLE);
    }

    public String getText(){return inputView.getText();}
    public void setText(String text){inputView.setText(text);}
    public void setHint(String hint){inputView.setHint(hint);}
    public void setTextColor(int color){inputView.setTextColor(color);}
    public void setHintColor(int color){inputView.setHintColor(color);}
    public void setIptBackgroundColor(int color){
        inputView.setIptBackgroundColor(color);
    }
    public void setBtmLineColor(int color){bottomLine.setBackgroundColor(color);}

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as MATCH_PARENT and WRAP_CONTENT skip the layout.
        if(params.width<0||params.height<0)
            return;
        float height = params.height;
        float width = params.width;
        // A visible icon takes an area a little wider than the row is tall. For 600 by 50: the
        // icon is 55 wide, the input starts at x 55 and is 545 wide, and the line is 600 by 1 at y
        // 49.
        float iconvalid = icon.getVisibility()==VISIBLE?height*1.1f:0;
        float editW = width-iconvalid;
        AppUtils.setFrameMargins(0, 0, iconvalid, height, icon);
        AppUtils.setFrameMargins(iconvalid, 0, editW, height, inputView);
        float x = 0;
        float y = height-1f;
        AppUtils.setFrameMargins(x, y, width, 1f, bottomLine);
    }

}
