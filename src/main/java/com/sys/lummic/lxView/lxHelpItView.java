/*
 * Shows two stacked tappable text rows on a light grey background, with a faint one-pixel line
 * between them. It reports which row was tapped to the ClickListener as index 0 for the top row or
 * 1 for the bottom row. The rows are placed only inside setLayoutParams, using the explicit pixel
 * width and height, so the inset given to setIdn must be set before the layout parameters are
 * applied.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import unnamed.ViewFactory;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

public class lxHelpItView extends FrameLayout implements View.OnClickListener {
    public interface ClickListener { void onItemClick(lxHelpItView lxt, int idx); }

    public static final String TAG = "lxVTextBtn";
    public Context         context  = null;
    public TextView        topText  = null;
    public TextView        bottomText = null;
    public FrameLayout     divider  = null;

    public ClickListener   listener = null;

    public float   idn = 0;


    public lxHelpItView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context ctx) {
        context = ctx;

        // This view is passed as the last argument for both text views, and onClick tells them
        // apart by comparing the clicked view against topText and bottomText by reference.
        topText = ViewFactory.createTextView(context, this, null, 0xff343434, -1, this);
        bottomText = ViewFactory.createTextView(context, this, null, 0xff343434, -1, this);

        divider = ViewFactory.createFrame(context, this, 0x30333333);
        setBackgroundColor(0xfff7f7f7);
    }

    public void setTexts(String __topText, String __bottomText){

        topText.setText(__topText); bottomText.setText(__bottomText);
    }


    @Override
    public void onClick(View v) {
        // The value stays -1 when the click came from any other view; that click is dropped and
        // the listener is not called.
        int     nIdx = -1;

        if (v == topText) nIdx = 0;
        else if (v == bottomText) nIdx = 1;

        if (nIdx == -1) return;

        if (listener != null) listener.onItemClick( this, nIdx );
    }

    /**
     * Only stores the inset and does not lay anything out again, so it must be called before
     * setLayoutParams to have an effect.
     */
    public void setIdn(float newIdn) { idn = newIdn; }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams( params );

        float  nWidth = params.width;
        float  nHeight = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, and zero means no size, so nothing is placed
        // unless both dimensions are explicit positive pixel values.
        if (nWidth <= 0 || nHeight <= 0) return;
        float textViewHeight = 0;


        // Each row gets half the height. For example, width 600, height 200 and idn 20 put the top
        // row at (20, 0, 560×100) and the bottom row at (20, 100, 560×100). The divider sits on
        // their shared edge at y 100, and both text sizes become 30px.
        textViewHeight = nHeight/2.f;
        ViewFactory.place(idn, 0, nWidth-2*idn, textViewHeight, topText);
        ViewFactory.place(idn, textViewHeight, nWidth-2.f*idn, textViewHeight, bottomText);
        ViewFactory.place(idn, textViewHeight, nWidth-2*idn, 1, divider);
        topText.setTextSize( TypedValue.COMPLEX_UNIT_PX, textViewHeight*0.3f );
        bottomText.setTextSize( TypedValue.COMPLEX_UNIT_PX, textViewHeight*0.3f );
        new StringBuilder().append("setLayoutParams txt: ").append(nWidth).append(" ").append(nHeight);

    }



}
