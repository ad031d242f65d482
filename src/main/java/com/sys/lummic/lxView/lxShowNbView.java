/*
 * Shows a number with a unit in a large upper text line and a free caption in a smaller lower
 * line, both created by initViews in every constructor. setLayoutParams splits the given height
 * 3:1 between the two lines and derives font sizes and padding from those bands, so sizing follows
 * only explicitly set layout params. setHighlightedText fills the upper line and shrinks the unit
 * part with a relative size span, while setText fills the lower line.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxShowNbView extends FrameLayout {

    public static final String TAG="lxVTextBtn";

    public Context context = null;

    public TextView topText = null;
    public TextView bottomText = null;

    public lxShowNbView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){
        super.setLayoutParams(params);
        float viewWidth = params.width;
        float viewHeight = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative and zero means no size yet, so layout waits
        // for explicit pixel sizes.
        if(viewWidth<=0||viewHeight<=0) return;

        // Example: height 100 gives a 75 px top band and a 25 px bottom band; fonts become 52.5
        // and 17.5 px and the side padding is (int)(25/3) = 8 px.
        float topHeight = viewHeight*0.75f;
        float botHeight = viewHeight-topHeight;

        ViewFactory.setFrame(0,0,viewWidth,topHeight, topText);
        ViewFactory.setFrame(0,topHeight,viewWidth,botHeight, bottomText);

        topText.setTextSize(TypedValue.COMPLEX_UNIT_PX,topHeight*0.7f);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX,botHeight*0.7f);
        new StringBuilder().append("setLayoutParams txt: ").append(viewWidth).append(" ").append(viewHeight);

        int offset = (int)(botHeight/3f);
        topText.setPadding(offset,0,offset,0);
        bottomText.setPadding(offset,0,offset,0);
    }

    public void setText(String value){
        bottomText.setText(value);
    }

    public final void initViews(Context context) {
        this.context = context;

        topText = ViewFactory.addTextView(context,this,null,0xff333333, 0,null);
        bottomText = ViewFactory.addTextView(this.context,this,null,0xff333333, 0,null);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setHighlightedText(String text, String unit) {

        // Null and empty inputs both become empty strings, so the concatenation never contains the
        // text null.
        text = (TextUtils.isEmpty(text)?"":text);
        unit = (TextUtils.isEmpty(unit)?"":unit);
        String mText = text+unit;

        topText.setText(mText);

        // With no unit there is nothing to shrink, so the plain text set just above stays on
        // screen.
        if(TextUtils.isEmpty(mText)||TextUtils.isEmpty(unit)) {
            return;
        }

        int strlen = mText.length();
        int startIdx = mText.indexOf(unit);
        int unitLen = unit.length();
        int endIdx = startIdx +unitLen;

        if (startIdx > strlen || endIdx > strlen || startIdx == endIdx) {
            return;
        }

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(mText);
        // The unit is drawn at 30% of the line's text size; for text 12 and unit ms the span
        // covers indices 2 to 4 of 12ms.
        RelativeSizeSpan span = new RelativeSizeSpan(0.3f);
        spannableBuilder.setSpan(span, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        topText.setText(spannableBuilder);
    }
}
