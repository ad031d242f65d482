/*
 * Abstract base for centered popup dialogs: a rounded panel holds a translucent title bar with
 * title and close button, plus a container for content from subclasses. The dialog starts GONE;
 * subclasses show it and implement hide. The close button and, while clickable is true, a short
 * tap outside the panel both report MODE_NONE to OnWdsActionListener without hiding anything
 * themselves. setLayoutParams sizes and centers the panel from an explicit size, and two helpers
 * put scaled bitmap icons into text through IconSpan.
 */
package com.sys.lummic.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import unnamed.AppUtils;
import unnamed.IconSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/**
 * lxBasicWds
 */

public abstract class lxBasicWds extends FrameLayout implements View.OnClickListener {

    /** Tags */
    public final static String TAG = "lxBleListWds";

    /** Wds mode */
    public static final int MODE_NONE = 0;

    /** Colors */
    public static final int BG_COLOR = 0xFFF5F5F5;
    public static final int COLOR_WHITE = 0xFFFFFFFF;

    /** Context instance */
    public Context context = null;

    /** Views */
    public ViewGroup panel = null;        // root panel
    public ViewGroup card = null;         // title panel
    public TextView titleView = null;
    public lxImg closeBtn = null;
    /**
     * Holds subclass content; this class's setLayoutParams does not place it.
     */
    public ViewGroup contentContainer = null;

    /** Callback */
    public interface OnWdsActionListener { void onAction(lxBasicWds popup, int action); }
    /**
     * Checked for null before each call in this class.
     */
    public OnWdsActionListener listener = null;

    /** Behavior */
    public boolean clickable = true;    // if false, prevents from being dismissed by tapping outside
    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP point to measure movement.
     */
    public PointF downPoint = new PointF(0, 0);

    /** Constructors */
    public lxBasicWds(@NonNull Context context) { super(context); initViews(context); }
    public lxBasicWds(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); initViews(context); }
    public lxBasicWds(@NonNull Context context, @Nullable AttributeSet attrs, int styleAttr) { super(context, attrs, styleAttr); initViews(context); }

    /**
     * [Abstract]
     * */
    public abstract void hide();

    /**
     * Initialize views
     *
     * */
    private void initViews(@NonNull Context context) {

        // Private, so a subclass method with the same name does not override it; all base views
        // exist before a subclass constructor body runs.
        this.context = context;

        // Instantiate views
        panel = ViewFactory.createLayout(this.context, this, BG_COLOR);
        card = ViewFactory.createLayout(this.context, panel, 0x80000000);
        titleView = ViewFactory.createTextView(this.context, card, null, COLOR_WHITE, 0, null);
        closeBtn = ViewFactory.createImageButton(this.context, card, false, R.mipmap.wds_close_big_nor, R.mipmap.wds_close_big_sel,this);
        contentContainer = ViewFactory.createLayout(this.context, panel, Color.TRANSPARENT);
        // Starts hidden until a subclass makes it visible.
        setVisibility(View.GONE);

    }

    /**
     * Visibility test
     *
     * */
    public boolean isShowing() {

        // INVISIBLE and GONE both count as not showing.
        return getVisibility() == View.VISIBLE;

    }

    /**
     * Text to SpannableString
     *
     * */
    public void setTextWithIcon(TextView tviSel, int iconR, String chaIn, int dialogH) {

        SpannableString ss = null;
        String placeholder = "*1";  // substitute this string with icon
        CharSequence chaSel = (CharSequence) chaIn;
        if(!TextUtils.isEmpty(chaIn)) {
            // Only the first "*1" is replaced; text without it, or null or empty text, is set as
            // given.
            int index = chaIn.indexOf(placeholder);
            if(index >= 0) {
                ss = new SpannableString(chaIn);
                Bitmap iconA = BitmapFactory.decodeResource(getResources(), iconR);
                // Scaled to 0.35 of the dialog height, e.g. 70 px for a dialogH of 200.
                iconA = IconSpan.scaleBitmap(iconA, (int) (0.35f * dialogH));
                // For "Tap *1 now" the index is 4, so the icon covers characters 4 to 6.
                ss.setSpan(new IconSpan(context, iconA, 2),
                        index,  // icon start position
                        index + placeholder.length(),  // icon end position
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        if(tviSel != null) tviSel.setText((ss != null) ? ss : chaSel);

    }

    /**
     * Put an icon before or after the text
     *
     * */
    public void setIconText(TextView tviSel, int iconR, String chaIn, int dialogH, boolean isBottom) {

        // The "1" is a character for the icon span to cover: "Hello" with isBottom becomes "Hello
        // 1", and the span covers index 6 to 7.
        String text = isBottom ? chaIn + " 1" : "1 " + chaIn;  // adding icon to the end
        SpannableString ss = new SpannableString(text);
        Bitmap iconA = BitmapFactory.decodeResource(getResources(), iconR);
        iconA = IconSpan.scaleBitmap(iconA, (int) (0.35f * dialogH));
        IconSpan iconSpan = new IconSpan(context, iconA, 2);
        if(isBottom) {
            ss.setSpan(iconSpan, text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            ss.setSpan(iconSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if(tviSel != null) tviSel.setText(ss);


    }

    /**
     * [Override] View.OnClickListener()
     * wds click event
     *
     * */
    @Override
    public void onClick(View v) {

        StringBuilder bu = new StringBuilder();
        bu.append("onClick: " + (v == this));

       // Only the close button reports; the dialog is not hidden here, so the listener decides.
       if(v == closeBtn) {
           if(listener != null) listener.onAction(this, MODE_NONE);
       }

    }

    /**
     * onTouchEvent
     * A short tap outside the panel notifies the listener while [clickable] is true
     *
     * */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // If you want to ignore all touches on this popup
        super.onTouchEvent(event);
        // When not clickable, every touch is consumed and ignored, so nothing under the dialog
        // receives it.
        if(!clickable) return true;

        // Check whether the touch point lies inside the panel
        PointF currPoint = new PointF(event.getX(), event.getY());
        switch(event.getAction()) {

            case MotionEvent.ACTION_DOWN: downPoint = currPoint; break;

            case MotionEvent.ACTION_UP:
                // calculate down-up distance
                boolean isInside  = !(
                        currPoint.x < panel.getLeft() ||
                                currPoint.x > panel.getRight() ||
                                currPoint.y < panel.getTop() ||
                                currPoint.y > panel.getBottom() );
                // Panel bounds are in this view's coordinates, the same as the event's, because
                // the panel is a direct child.
                double moveDistance = Math.sqrt(
                        Math.pow(currPoint.x - downPoint.x, 2) +
                                Math.pow(currPoint.y - downPoint.y, 2));
                // Fires only for a release outside the panel within 25 px of the press: down (10,
                // 10) and up (25, 30) give sqrt(225 + 400) = 25, which still counts.
                if(listener != null && moveDistance <= 25.0 && !isInside) listener.onAction(this, MODE_NONE);

                StringBuilder bu = new StringBuilder();
                bu.append("onTouchEvent: " + moveDistance);
                break;

        }

        return true;

    }

    /**
     * Position View
     *
     * */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);
        if(params.width >= 0 && params.height >= 0) {
            float incW = params.width;
            float incH = params.height;
            // Example at 1080 x 1920: 0.7 x 1920 = 1344 is capped at 420, so panelW is 378, unitH
            // 42, the font 16.8 px and the close button 50.4 px wide. The panel sits at (351,
            // 750).
            float panelH = Math.min(incH * 0.7f, 420.0f);
            float panelW = panelH * 0.9f;
            float unitH = panelH * 0.1f;
            float fontSize = unitH * 0.4f;
            float closeW = unitH * 1.2f;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            ViewFactory.placeView((incW - panelW) / 2.0f, (incH - panelH) / 2.0f, panelW, panelH, panel);
            ViewFactory.placeView(0, 0, panelW, unitH, card);
            ViewFactory.placeView(unitH, 0, panelW - (unitH * 2), unitH, titleView);
            ViewFactory.placeView(panelW - closeW, 0, closeW, unitH, closeBtn);
            // Card and panel share radius rad, so the title bar's corners line up with the
            // panel's.
            float rad = unitH * 0.5f;
            AppUtils.setRoundBackgroundCorners(0x80000000, 0, 0, new float[] {rad, rad, rad, rad, 0, 0, 0, 0}, card);
            AppUtils.setRoundBackground(BG_COLOR, 0 , 0, rad, panel);
        }

    }

}
