/*
 * A NumberPicker subclass whose added child views get black text if they are EditTexts, and whose
 * private NumberPicker fields are changed through reflection. Every addView overload ends in the
 * indexed one, which adds the child and then passes it to styleEditText. applyDividerStyle
 * replaces the selection divider's drawable and height. It runs each time setDisplayedValues is
 * called. setMInputStyle reads the inner input EditText through getPickerField and changes its
 * text size. The static createPicker builds a picker from code, sets its range and value, and can
 * attach it to a parent.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.sys.lummic.R;

import java.lang.reflect.Field;

// NumberPicker with a styled divider and black input text
public class lgNbPicker extends NumberPicker {

    public static final String TAG = "lgNbPicker";

    public lgNbPicker(Context context) {
        super(context);
    }

    /**
     * The maximum is set before the value and the minimum after it. When parent is null the picker
     * is returned unattached, and the caller must add it to a layout.
     */
    public static lgNbPicker createPicker(Context context, ViewGroup parent, int value,int min,int max){
        lgNbPicker picker = new lgNbPicker(context);

        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setMinValue(min);
        if (parent!=null) {
            parent.addView(picker);
        }
        return picker;
    }

    /**
     * Looks up a field that NumberPicker itself declares, not a subclass, and makes it accessible.
     * If the lookup throws, the stack trace is printed and null is returned, so callers get either
     * a usable Field or null.
     */
    public Field getPickerField(String fieldName){
        Field field = null;
        try {
            field = NumberPicker.class.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return field;
    }
    @Override
    public void addView(View child) {
        // Routed through the indexed overload so every child passes through styleEditText.
        // Children are inserted at index 0 rather than appended. A child without layout params
        // gets the default ones, as ViewGroup.addView(View) gives.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        addView(child, params != null ? params : generateDefaultLayoutParams());
    }

    /**
     * Makes two separate passes over NumberPicker's declared fields. Each pass stops at the first
     * field with the matching name and does nothing if no field has that name. The first pass
     * swaps the divider drawable for a solid ColorDrawable built from R.color.diver_gray. The
     * second pass writes 3 into the divider height field. Exceptions are printed and swallowed, so
     * a failed pass leaves that field as it was.
     */
    public void applyDividerStyle() {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);

                try {
                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.diver_gray));
                    pf.set(this, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);

                try {
                    // Here set the height of divider between the items
                    pf.set(this, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Only EditText children change, and their text becomes black; any other view passes through
     * unchanged. It runs after the child is attached, from the indexed addView.
     */
    public final void styleEditText(View v) {
        if(v instanceof EditText) {

            EditText tv = (EditText)v;
            tv.setTextColor(Color.BLACK);
            new StringBuilder().append("updateView xxh: ").append(tv.getHeight());
        }
    }
    /**
     * The divider styling is applied again each time the displayed labels change. This is the only
     * caller of applyDividerStyle in the class.
     */
    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(displayedValues);
        applyDividerStyle();
    }

    /**
     * Gets the picker's private input EditText through reflection and calls setTextSize on it,
     * which for a plain float uses scaled-pixel units. tSize is unboxed, so it must not be null.
     */
    public void setMInputStyle(Float tSize ){
        Field mInputTextField = null;
        EditText editText = null;
        mInputTextField = getPickerField("mInputText");
        try {
            editText = (EditText)mInputTextField.get(this);
            editText.setTextSize(tSize);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child,0,params);
    }

    /**
     * Every child ends up here, whichever overload the caller used. The styling runs only after
     * super has added the view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        styleEditText(child);
    }

    public lgNbPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lgNbPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
