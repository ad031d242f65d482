/*
 * A search bar: a grey rounded backdrop holding a search icon button and a single-line text field,
 * with a text cancel button on the right. Every text change, and every touch down on the field,
 * reports the current query through SearchListener. The cancel button clears the field, reports
 * the cancel and hides the keyboard. All sizes come from setLayoutParams, so the bar stays unsized
 * until it gets an exact width and height.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sys.lummic.R;

import unnamed.AppUtils;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

public class lxSearchIptView extends FrameLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener
{
    public static final String TAG = "lxSearchIptView";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Context                      context             = null;

    public FrameLayout                  iconContainer       = null;
    public Button                       searchButton        = null;
    public EditText                     inputField          = null;
    public Button                       cancelButton        = null;

    /**
     * May be null; every report checks it first.
     */
    public SearchListener               searchListener      =null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface SearchListener
    {
        /**
         * May repeat the same query, since a touch down sends the text again even when it is
         * unchanged.
         */
        void onQueryChanged(lxSearchIptView view, String query);
        void onCancel(lxSearchIptView view);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public final void initView(@NonNull Context context)
    {
        this.context = context;
        this.setBackgroundColor(0);
        // iconContainer is added first, so it draws beneath the others and serves as the rounded
        // backdrop.
        this.addView(iconContainer=new FrameLayout(this.context));
        this.addView(searchButton=new Button(this.context));
        {
            searchButton.setAllCaps(false);
            searchButton.setBackgroundResource(R.mipmap.searchicon_nor);
            searchButton.setPadding(0,0,0,0);
        }
        this.addView(inputField=new EditText(this.context));
        {
            inputField.setBackground(null);
            inputField.setTextColor(0xff000000);
            inputField.setHintTextColor(0xff949494);
            inputField.setHint(this.context.getString(R.string.SearchIpt_search));
            inputField.setMaxLines(1);
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
            inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // The cursor stays hidden until the field gains focus; the focus listener below
            // toggles it.
            inputField.setCursorVisible(false);
            inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    getInputField(lxSearchIptView.this).setCursorVisible(hasFocus);
                }
            });
            inputField.addTextChangedListener(this);
            inputField.setOnTouchListener(this);
        }
        this.addView(cancelButton=new Button(this.context));
        {
            cancelButton.setAllCaps(false);
            cancelButton.setBackgroundColor(Color.TRANSPARENT);
            cancelButton.setPadding(0,0,0,0);
            cancelButton.setTextColor(0xff62c8e5);
            cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
            cancelButton.setOnClickListener(this);
        }
    }

    public static EditText getInputField(lxSearchIptView owner) {
        return owner.inputField;
    }

    /**
     * Re-reads the hint and the cancel label from the context. Nothing is re-sized, so a longer
     * label keeps the old cancel width until the next setLayoutParams.
     */
    public void refreshTexts()
    {
        inputField.setHint(this.context.getString(R.string.SearchIpt_search));
        cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
    }

    @Override
    public void onClick(View view)
    {
        if (view == cancelButton)
        {
            // Emptying the field runs afterTextChanged, so listeners get an empty query before
            // onCancel.
            inputField.setText(null);
            if (null!=searchListener) searchListener.onCancel(this);
            AppUtils.hideEditTextKeyboard(context,inputField);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (null!=searchListener)
                    searchListener.onQueryChanged(this,inputField.getText().toString());
                break;
        }
        // Returning false lets the EditText still handle the touch for focus, cursor and keyboard.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (null!=searchListener) searchListener.onQueryChanged(this,s.toString());
    }

    /// ------------------------------------------------------------------------------------------- */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // Negative MATCH_PARENT and WRAP_CONTENT values are skipped.
        if ((params.width >= 0) && (params.height >= 0))
        {
            float wdWidth = params.width;
            float wdHeight = params.height;
            // Example for 300 x 40: text size 18. The cancel width is the measured label plus 12,
            // at least 60. A 40 px label gives 52, raised to 60, so offset is 240. The backdrop
            // spans 0 to 240, the icon is a 40 px square at the left, the field starts at 40 and
            // is 200 wide, and cancel spans 240 to 300.
            float btWidth = 0.2f * wdWidth;
            float txSize = 0.45f * wdHeight;

            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,txSize);
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX,txSize);

            // Measured after the text size is set, so the width matches the new size.
            float txWidth = AppUtils.measureTextWidth(cancelButton) + 0.3f * wdHeight;
            txWidth = Math.max(txWidth,btWidth);
            float offset = wdWidth - txWidth;

            AppUtils.setFrameMargins(0, 0, offset, wdHeight, iconContainer);

            AppUtils.setFrameMargins(0, 0, wdHeight, wdHeight, searchButton);
            AppUtils.setFrameMargins(wdHeight, 0, offset - wdHeight, wdHeight, inputField);
            AppUtils.setFrameMargins(offset, 0, wdWidth - offset, wdHeight, cancelButton);

            // The corner radius is 0.23 of the height, 9.2 for 40.
            AppUtils.setRoundBackground(0xffDDDDDD, 0, 0, wdHeight * 0.23f, this.iconContainer);
            // The field's horizontal padding is 8 px for a height of 40.
            int iptPaddingH = (int) (wdHeight * 0.2f);
            inputField.setPadding(iptPaddingH, 0, iptPaddingH, 0);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public lxSearchIptView(@NonNull Context context)
    {
        super(context);
        initView(context);
    }

    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
