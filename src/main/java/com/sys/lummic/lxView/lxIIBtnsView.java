/*
 * Lays out a settings-style row: a square icon, a label, image buttons in the middle gap, an
 * optional action button at the right edge and an optional thin divider along the bottom. The item
 * buttons act as a single-choice group. A tap selects one, repaints every item with the selected
 * colour or grey as a round background, and notifies the SelectionListener. The action button
 * reports through onActionClick instead. setLayoutParams caches the pixel size in viewWidth and
 * viewHeight, so addItem, setOffset and setBtnsGyR can lay the children out again with that size.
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

public class lxIIBtnsView extends FrameLayout implements View.OnClickListener {
    public interface SelectionListener {

        void onItemSelected(
                lxIIBtnsView lxit,
                lxImg selItem
        );

        void onActionClick(
                lxIIBtnsView lxIIBtnsView
        );
    }

    /**
     * Describes one item for create: imageRes is used as both the normal and the pressed image,
     * and tag is copied onto the button so getObjectList can return it.
     */
    public static class ItemSpec
    {
        public int imageRes;
        public Object tag;

        public ItemSpec( int nIdr, Object obTag )
        {
            imageRes = nIdr;
            tag = obTag;
        }
    }

    public static final String TAG = "lxIIBtnsView";

    public Context                         context = null;
    public ImageView                       icon = null;
    public TextView                        label = null;
    public lxImg                           actionButton = null;
    public ViewGroup                       divider = null;
    public final List<lxImg>  items = new ArrayList<>();


    public Object tag                      = null;
    public int    seletedIndex             = -1;
    public SelectionListener listener      = null;


    public int defaultIndex                = -1;
    public int selectedColor               = 0xff00aceb;
    public float textScale                 = 0.3f;
    public float btnHScale                 = 1.f;

    public @StringRes int textRes          = 0;

    public boolean reversed                = true;

    public float offsetX                   = 0;
    public float offsetY                   = 0;
    public float selectScale               = 0.6f;

    public float viewWidth = 0;
    public float viewHeight = 0;
    /**
     * Half the item button height, set by layoutChildren and passed to setRoundBackground whenever
     * the selection is repainted; it stays 0 until a layout with a positive size has run.
     */
    public float itemSize                  = 0.f;

    /**
     * The item last chosen through either setSelItem; getSelItem does not read this field but
     * scans the items' own selected flags.
     */
    public lxImg selectedItem              = null;


    public lxIIBtnsView(@NonNull Context context) {
        super(context); init(context);
    }

    public lxIIBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); init(context);
    }

    public lxIIBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context);
    }


    /**
     * Each item's extra is set to its position (0, 1, 2, ...), which is the key setSelItem(int)
     * matches. Java passes an empty array, not null, when no specs are given, so the null check
     * only guards an explicit null. The divider, a text scale of 0.25 and a button height scale of
     * 0.42 are stored before any size is known, and take effect at the first setLayoutParams.
     */
    public static lxIIBtnsView create(Context context, ViewGroup vg, int iconRes,
                                      int textRes,
                                      int actionIcon, int actionIconSel, int selectedColor,
                                      ItemSpec... items)
    {
        lxIIBtnsView view = new lxIIBtnsView(context);
        view.setup(iconRes, textRes, actionIcon, actionIconSel);

        view.selectedColor = selectedColor;
        if (items != null)
        {
            int nPos = 0;
            for (ItemSpec item : items)
            {
                int img = item.imageRes;
                lxImg imgButton = ViewFactory.createImgBtn(context, view, false, img, img, true, view);
                imgButton.extra = nPos;
                imgButton.tag = item.tag;
                view.items.add( imgButton );
                nPos ++;
            }
        }

        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);
        if (vg != null) vg.addView(view);
        return view;
    }


    /**
     * Returns an empty string only when label is null; otherwise it returns the label's current
     * text.
     */
    public   String getLabelText(){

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
     * The int argument is applied as a text colour value, not looked up as a resource.
     */
    public void setLabel(String __label, int resid ){

        if(this.label==null)return;

        this.label.setTextColor( resid );

        this.label.setText( __label );

    }

    /**
     * The caller's id becomes extra, the key for setSelItem(int). The relayout does nothing until
     * setLayoutParams has cached a positive size.
     */
    public void addItem(int id, int ResId, int pressr){

        lxImg  imgBtn = ViewFactory.createImgBtn(this.context, this, false, ResId, pressr, true, this);
        imgBtn.extra = id;

        this.items.add( imgBtn );

        layoutChildren( viewWidth, viewHeight );
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * textRes is kept so refreshText can reload the label from the resource, which replaces any
     * string set by setText or setLabel. The action button is hidden only when both of its image
     * ids are 0.
     */
    public void setup(int iconRes, int tRes, int actionIcon, int actionIconSel) {
        textRes = tRes;
        icon.setImageResource(iconRes);
        label.setText(tRes);
        actionButton.setResIds(actionIcon, actionIconSel);
        actionButton.setVisibility( (actionIcon==0 && actionIconSel==0)? GONE : VISIBLE );
    }

    /**
     * Returns one tag per item, in list order, which is also the order layoutChildren places them
     * in.
     */
    public List<Object> getObjectList(){
        List<Object> list = new ArrayList<>();
        for(lxImg it  : items){
            list.add(it.tag);
        }
        return list;
    }

    /**
     * Returns the first item whose own selected flag is set, or null when none is.
     */
    public  lxImg   getSelItem()
    {
        for(lxImg it : items)
        {
            if(it.getSel()) return  it;
        }
        return  null;
    }

    public void setOffset(float offx, float offy) {
        offsetX = offx;
        offsetY = offy;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * For width 1000, height 100, btnHScale 0.42 and textScale 0.25: the icon goes at
     * (0,0,100×100), the label at (100,0,150×100) and the action button at (900,0,100×100). The
     * divider goes at (25,99,950×1). Item buttons are 42 tall at top 29, itemSize is 21 and the
     * label text is 25px.
     */
    public final void layoutChildren(float width, float height) {

        if (width<=0 || height <=0) return;
        
        // space left for the item buttons between label and action button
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

        // Button width is 90% of a third of the gap. With the numbers above, the gap is 650, each
        // button is 195 wide and the step nInc is 227.5. That leaves 32.5px between neighbours,
        // half of the 65px remaining after three buttons. Three buttons therefore exactly span
        // from 2.5 heights to width minus one height.
        float   nBtnWidth = (width-3.5f*height)/3.f*0.9f;
        float   nLeft = width-height-nBtnWidth;
        float   nInc = (nAvail-3.f*nBtnWidth)/2 + nBtnWidth;
        // Reversed fills from the right starting with the last item (705, then 477.5, then 250);
        // otherwise the first item starts at 250 and the rest follow at 477.5 and 705. With
        // exactly three items both modes give the same positions. With fewer items, reversed packs
        // them against the action button and the other mode against the label.
        if (reversed) {
            for(int i=items.size()-1; i>=0; --i) {
                View v = items.get(i);
                AppUtils.setBounds( nLeft,
                        (height-nBntHeight)/2.f,
                        nBtnWidth, nBntHeight, v);
                nLeft -= nInc;
            }

        } else {
            nLeft = height+1.5f*height;
            for(int i=0; i<items.size(); ++i) {
                View  v = items.get(i);
                AppUtils.setBounds( nLeft,
                        (height-nBntHeight)/2.f,
                        nBtnWidth, nBntHeight, v);

                nLeft += nInc;
            }
        }
    }

    public void refreshText() {
        label.setText(textRes);
    }

    @Override
    public void onClick(View v) {
        // actionButton is itself an lxImg, so it has to be tested first, or a tap on it would be
        // taken as an item selection.
        if (v == actionButton) {
            if (listener != null) listener.onActionClick(this);
        } else if ( v instanceof lxImg ) {
            setSelItem( (lxImg) v );
        }
    }


    /**
     * Only stores the scale and does not lay out again, so the new button height applies at the
     * next layoutChildren call; setTscl behaves the same way.
     */
    public void setBtnHScl(float newSize) {
        btnHScale = newSize;
    }

    public void setBtnsGyR(boolean b) {
        reversed = b;
        layoutChildren(viewWidth, viewHeight);
    }

    public void setImgSel(float newSize) {
        selectScale = newSize;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // A negative size such as MATCH_PARENT or WRAP_CONTENT leaves the cached size unchanged.
        // Zero is cached, but layoutChildren then does nothing.
        int     nWidth = params.width;
        if (nWidth < 0) return;
        int     nHeight = params.height;
        if (nHeight < 0) return;

        viewWidth = nWidth;
        viewHeight = nHeight;

        layoutChildren(viewWidth, viewHeight);
    }





    /**
     * Choosing the current item again returns without notifying. Otherwise each item's flag is set
     * by reference equality, so null or a view not in the list clears every flag, and the listener
     * still receives that value. Backgrounds use itemSize, which is 0 before the first layout.
     */
    public  void setSelItem( lxImg item ){

        if ( selectedItem == item ) return;

        selectedItem = item;

        for ( lxImg it : items ) {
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
     * Selects by extra. There is no early return, so it always repaints, and it never notifies the
     * listener. If several items share the id, all are flagged and selectedItem ends on the last
     * of them; if none match, selectedItem is null and every item turns grey.
     */
    public void setSelItem(int id) {

        selectedItem = null;
        for(lxImg it : items)  {
            it.setSel( (it.extra==id) );


            if( it.getSel() ) { selectedItem = it; }


            AppUtils.setRoundBackground(it.getSel()? selectedColor : 0xff626262,
                    0,0,
                    itemSize, it);
        }
    }


}
