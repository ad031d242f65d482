/*
 * Lays out a row with a square icon, a label, a group of text buttons in the middle gap, an
 * optional action button at the right and an optional bottom divider. The text buttons form a
 * single-choice group: a tap marks one as selected, repaints every button with the selected colour
 * or grey, and notifies the SelectionListener. The action button goes to onActionClick instead.
 * setLayoutParams caches the pixel size so that addButton, setBtnsGyR and the other setters can
 * redo the layout; until a positive size arrives, layoutChildren does nothing.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;
import unnamed.ViewFactory;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import unnamed.AppUtils;
import androidx.annotation.StringRes;

public class lxITBtnsView extends FrameLayout implements View.OnClickListener {
    public interface SelectionListener {

        void onItemSelected(
                lxITBtnsView lxit,
                lxBtn selItem
        );

        void onActionClick(
                lxITBtnsView lxITBtnsView
        );
    }

    public static final String TAG = "lxITBtnsView";

    public Context         context = null;
    public ImageView       icon = null;
    public TextView        label = null;
    public lxImg           actionButton = null;
    public ViewGroup       divider = null;
    /**
     * List order decides where layoutChildren places each button. Each button's index field is the
     * key setSelItem(int) matches.
     */
    public final List<lxBtn>  items = new ArrayList<>();

    public Object tag                  = null;
    public int    selectedIndex        = -1;
    public SelectionListener listener  = null;

    public int defaultIndex            = -1;
    public int selectedColor           = 0xff00aceb;
    public float textScale             = 0.3f;
    public float btnHScale             = 1.f;

    public @StringRes int textRes      = 0;

    public boolean reversed            = true;

    public float offsetX               = 0;
    public float offsetY               = 0;
    public float selectScale           = 0.6f;

    public float viewWidth             = 0;
    public float viewHeight            = 0;
    public float itemSize              = 0.f;

    /**
     * The button last chosen through either setSelItem; it is null after setSelItem(int) finds no
     * match.
     */
    public lxBtn selectedBtn           = null;

    /**
     * Holds the last value passed to setEnable.
     */
    public boolean enabled             = true;


    public lxITBtnsView(@NonNull Context context) {
        super(context); init(context);
    }

    public lxITBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); init(context);
    }

    public lxITBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context);
    }


    /**
     * Each vararg is a string resource id. Its text becomes the button caption, the id is kept in
     * extra for refreshText, and the button's position goes into index for setSelItem(int). Both
     * colour arguments are white. Java passes an empty array rather than null when no ids are
     * given. The text scale 0.25 and button height scale 0.42 are stored before any size is known,
     * so they apply at the first setLayoutParams.
     */
    public static lxITBtnsView create(Context c, ViewGroup vgParent, int iconRes,
                                      int textRes,
                                      int actionIcon, int actionIconSel, int defIdx, int selectedColor,
                                      int... items)
    {
        lxITBtnsView view = new lxITBtnsView(c);
        view.setup(iconRes, textRes, actionIcon, actionIconSel);
        view.selectedColor = selectedColor;
        view.defaultIndex = defIdx;
        if (items != null)
        {
            int nPos = 0;
            for (int item : items)
            {
                lxBtn imgButton = ViewFactory.createBtn(c, view, false,
                        c.getString(item), Color.WHITE, Color.WHITE, view);
                imgButton.index = nPos;
                imgButton.extra = item;
                view.items.add( imgButton );
                nPos ++;
            }
        }

        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);
        if (vgParent != null) vgParent.addView(view);
        return view;
    }


    public  String   getLabelText(){

        if(this.label==null)return "";

        return   this.label.getText().toString();

    }


    public final void init(Context c) {
        context       = c;
        icon          = ViewFactory.createImageView(context, this, 0, true);
        label         = ViewFactory.createTextView(context, this, null, Color.WHITE, -1, null);
        actionButton  = ViewFactory.createImg(context, this, false, 0, 0, this);

        divider       = ViewFactory.createFrame(context, this, 0x30ffffff);
        divider.setVisibility( GONE );

        label.setSingleLine( false );
    }


    /**
     * The int argument is applied as a text colour value, not resolved as a resource id.
     */
    public void setLabel(String __label, int resid ){

        if(this.label==null)return;

        this.label.setTextColor( resid );

        this.label.setText( __label );

    }

    /**
     * The caller's id goes into index. If it equals a position already used by create,
     * setSelItem(int) flags both buttons. The stored enabled flag is not applied to the new
     * button, so setEnable has to be called again afterwards.
     */
    public void addButton(String text, int id, Object tag, int buttonColor, int textColor ){

        lxBtn imgBtn = ViewFactory.createBtn(context, this, false, text, buttonColor, textColor, this);
        imgBtn.index = id;
        imgBtn.tag = tag;

        this.items.add( imgBtn );

        layoutChildren( viewWidth, viewHeight );
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * textRes is stored so refreshText can reload the label. The action button is hidden only when
     * both image ids are 0.
     */
    public void setup(int iconRes, int tRes, int actionIcon, int actionIconSel) {
        textRes = tRes;
        icon.setImageResource(iconRes);
        label.setText(tRes);
        actionButton.setResIds(actionIcon, actionIconSel);
        actionButton.setVisibility( (actionIcon==0 && actionIconSel==0)? GONE : VISIBLE );
    }


    public void setOffset(float offx, float offy) {
        offsetX = offx;
        offsetY = offy;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * This uses the same geometry as the image-button row. For width 1000 and height 100, the
     * three 195px slots sit at 250, 477.5 and 705 with a 227.5 step. With btnHScale 0.42 the
     * buttons are 42 tall at top 29, and itemSize becomes 21.
     */
    public final void layoutChildren(float width, float height) {

        if (width<=0 || height <=0) return;

        // space left for the buttons between label and action button
        float    nAvail = width-3.5f*height;
        float    nBntHeight = height * btnHScale;
        int      idn = (int)(height/4);
        itemSize = nBntHeight/2.f;
        label.setTextSize( TypedValue.COMPLEX_UNIT_PX, height*textScale );

        AppUtils.setBounds( 0, 0, height, height, icon );
        AppUtils.setBounds( height, 0 , 1.5f*height,
                height, label);

        AppUtils.setBounds(width-height, 0, height,
                height, actionButton);
        AppUtils.setBounds(idn, height-1, width-idn*2, 1, divider);

        label.setPadding(0, 0, idn, 0);

        float   nBtnWidth = (width-3.5f*height)/3.f*0.9f;
        float   nLeft = width-height-nBtnWidth;
        float   nInc = (nAvail-3.f*nBtnWidth)/2 + nBtnWidth;
        if (reversed) {
            for(int i=items.size()-1; i>=0; --i) {
                View v = items.get(i);
                AppUtils.setBounds( nLeft,
                        (height-nBntHeight)/2.f,
                        nBtnWidth, nBntHeight, v);

                nLeft -= nInc;
                
                lxBtn btn = (lxBtn)v;
                // Caption size is 40% of the button height, 16.8px in that example, and it is set
                // again on every layout in either direction.
                btn.setTextSize( TypedValue.COMPLEX_UNIT_PX, nBntHeight*0.4f );
            }

        } else {
            nLeft = height+1.5f*height;
            for(int i=0; i<items.size(); ++i) {
                lxBtn  v = items.get(i);
                AppUtils.setBounds( nLeft,
                        (height-nBntHeight)/2.f,
                        nBtnWidth, nBntHeight, v);

                nLeft += nInc;
                v.setTextSize( TypedValue.COMPLEX_UNIT_PX, nBntHeight*0.4f );
            }
        }
    }

    /**
     * Reloads the label from textRes and each caption from the button's extra, which create set to
     * the string resource id.
     */
    public void refreshText() {
        label.setText(textRes);
        for( lxBtn btn : items)   {
            btn.setText(btn.extra);
        }
    }

    @Override
    public void onClick(View v) {
        // The action button is handled before the text buttons and only ever calls onActionClick.
        if (v == actionButton) {
            if (listener != null) listener.onActionClick(this);
        } else if ( v instanceof lxBtn ) {
            setSelItem( (lxBtn) v );
        }
    }


    public void setBtnHScl(float newSize) {
        btnHScale = newSize;
    }

    public void setBtnsGyR(boolean b) {
        reversed = b;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * Forwards the flag to every button currently in items; buttons added later keep whatever
     * state they were created with.
     */
    public void setEnable(boolean b) {

        enabled = b;

        for( lxBtn btn : items){

            btn.setEnable(b);
        }

    }

    public void setImgSel(float newSize) {
        selectScale = newSize;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // A negative size such as MATCH_PARENT or WRAP_CONTENT keeps the old cached size. Zero is
        // cached, but layoutChildren then returns at once.
        int     nWidth = params.width;
        if (nWidth < 0) return;
        int     nHeight = params.height;
        if (nHeight < 0) return;

        viewWidth = nWidth;
        viewHeight = nHeight;

        layoutChildren(viewWidth, viewHeight);
    }


    /**
     * Choosing the current button again does nothing. Otherwise every button is flagged by
     * reference equality and repainted with radius itemSize, which is 0 before the first layout.
     * The listener is told even when item is null or not in the list, in which case no button
     * stays selected.
     */
    public  void setSelItem( lxBtn item ){

        if ( selectedBtn == item ) return;

        selectedBtn = item;

        for ( lxBtn it : items ) {
            it.setSel(it == item);

            AppUtils.setRoundBackground(
                    it.getSel()? selectedColor : 0xff626262,
                    0, 0,
                    itemSize, it);
        }

        if ( listener != null )  listener.onItemSelected( this, item );

    }


    public void setText(String __label)
    {
        this.label.setText(__label);
    }


    public void setTscl(float __textScale) {
        textScale = __textScale;
    }


    /**
     * Matches on index rather than position in the list, always repaints, and never notifies the
     * listener. If no button has that index, selectedBtn becomes null and all buttons turn grey.
     */
    public void setSelItem(int id) {

        selectedBtn =  null;
        for(lxBtn it : items)  {
            it.setSel( (it.index==id) );


            if( it.getSel() ) { selectedBtn = it; }


            AppUtils.setRoundBackground(it.getSel()? selectedColor : 0xff626262,
                    0,0,
                    itemSize, it);
        }
    }


}
