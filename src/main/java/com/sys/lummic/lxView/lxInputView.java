/*
 * Single-row input field that inflates its layout and shows a clear button and, for password
 * input, an eye button and a thin vertical line, with the keyboard type chosen from an InputType
 * value. init looks up the child views once, setup applies the type, text and hint, and
 * setLayoutParams splits an explicit pixel size into field, buttons and line. setLayoutParams then
 * calls setup again so the padding follows the new row height. One click listener serves both
 * buttons by view id: the cross empties the field, and the eye flips passwordVisible, which
 * setPwdEditState turns into an input type and an icon.
 */
package com.sys.lummic.lxView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sys.lummic.R;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 输入框控件
 */

public class lxInputView extends FrameLayout {

    public static final String TAG = "lxInputView";

    /**
     * Holds the last explicit pixel size given to setLayoutParams; as an inner class, each
     * instance belongs to one lxInputView.
     */
    public class Size{
        public float width = 0;
        public float height = 0;
        public Size(){}
        public Size(float w, float h)
        {
            width = w;
            height = h;
        }
        public void setSize(float w, float h)
        {
            width = w;
            height = h;
        }
    }

    /**
     * Whether a PASW field currently shows its characters; within this class only setPwdEditState
     * writes it, and setup resets it to false.
     */
    public boolean passwordVisible = false;
    public Context context = null;
    public View root = null;
    public EditText editText = null;
    public ImageView eyeImage = null;
    public ImageView clearImage = null;
    public View bottomLine = null;
    public InputType type = InputType.TEXT;
    /**
     * Row height in pixels, set by setLayoutParams; until then it is 0, so the right padding set
     * by setup is also 0.
     */
    public float rowHeight = 0;
    public Size size = null;

    /**
     * Serves both the cross and the eye image, which it tells apart by view id; a click from any
     * other view falls through the switch and does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.lgInputViewCroImg: {//清空输入框
                    if (editText == null) {
                        break;
                    }
                    editText.setText("");
                }break;

                case R.id.lgInputViewPwdImg: {//显示与隐藏密码状态
                    if (editText == null) {
                        break;
                    }
                    // The eye toggles only for PASW; for other types the click is ignored.
                    if (type == InputType.PASW) {
                        setPwdEditState(!passwordVisible);
                    }
                }break;
            }
        }
    };

    /**
     * Gives the view FrameLayout params of the given size, with left and top margins x and y; all
     * four values are truncated to int pixels, so 409.6 becomes 409.
     */
    public static void placeView(float x, float y, float width, float height, View view){
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams((int) width, (int)height);
        pa.setMargins((int)x, (int)y, 0, 0);
        view.setLayoutParams(pa);
    }

    //设置密码输入框显与式隐状态
    private void setPwdEditState(boolean isOpenEye) {
        // Needs init to have run, because editText and eyeImage are used without a null check; the
        // flag is stored first, so the next eye click flips from this state.
        passwordVisible = isOpenEye;
        if (isOpenEye) { //显示一般密码状态
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeImage.setBackgroundResource(R.mipmap.set_eye_open);
        } else { //显示非一般密码状态
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeImage.setBackgroundResource(R.mipmap.set_eye_close);
        }
    }

    /**
     * Cached copies: setText, clearText and setup write text, while setHint and setup write hint;
     * getText reads the EditText instead of this field.
     */
    public String text = "";
    public String hint = "";

    /**
     * The text is set only when the widget exists.
     */
    public void setText(String text){
        if(editText!=null) {
            editText.setText(text);
            this.text = text;
        }
    }

    /**
     * Like setText, does nothing before init has found the EditText, and the cached hint then
     * keeps its old value.
     */
    public void setHint(String hint){
        if(editText!=null) {
            editText.setHint(hint);
            // The field scrolls to the new hint as it does to new text: a right-to-left hint lies
            // at the far end of a single line, past the old scroll.
            editText.bringPointIntoView(editText.getSelectionEnd());
            this.hint = hint;
        }
    }
    public void setTextColor(int color){
        if(editText!=null) {
            editText.setTextColor(color);
        }
    }

    public void setHintColor(int color){
        if(editText!=null) {
            editText.setHintTextColor(color);
        }
    }

    public void setIptBackgroundColor(int color){
        editText.setBackgroundColor(color);
    }

    /**
     * Called from every constructor. With attachToRoot true, inflate returns this view, so root is
     * this FrameLayout and the lookups search its inflated children. All three extra views start
     * hidden, and setup decides which ones to show.
     */
    public final void init(Context context) {
        this.context = context;
        root = LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        editText = root.findViewById(R.id.lgInputViewEdit);
        eyeImage = root.findViewById(R.id.lgInputViewPwdImg);
        clearImage = root.findViewById(R.id.lgInputViewCroImg);
        bottomLine = root.findViewById(R.id.lgInputViewLine);

        eyeImage.setVisibility(GONE);
        eyeImage.setClickable(true);
        eyeImage.setOnClickListener(clickListener);

        clearImage.setVisibility(GONE);
        clearImage.setClickable(true);
        clearImage.setOnClickListener(clickListener);

        bottomLine.setVisibility(GONE);
    }

    public lxInputView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void clearText(){
        if(editText!=null){
            editText.setText("");
            text = "";
        }
    }

    /**
     * The type, text and hint are cached so setLayoutParams can call this again after resizing, with
     * the field's current text. A null text or hint is shown as empty but stored as null.
     */
    public void setup(InputType type, String text, String hint){
        this.type = type;
        this.text = text;
        this.hint = hint;
        editText.setText(text==null?"":text);
        editText.setHint(hint==null?"":hint);
        // The right padding keeps typed text out from under the buttons at the right end: one row
        // height for the cross alone, or two for PASW, where the eye sits beside it. With
        // rowHeight 80 the padding is 80, or 160 for PASW.
        float h = rowHeight*(this.type==InputType.PASW?2:1);
        editText.setPadding(10,0, (int)h,0);
        // Every non-password type shows the cross and hides the eye and the line; only the
        // keyboard class differs between them.
        if(this.type==InputType.TEXT){
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            clearImage.setBackgroundResource(R.mipmap.set_cross);
            clearImage.setVisibility(VISIBLE);
            bottomLine.setVisibility(GONE);
            eyeImage.setVisibility(GONE);
        }else if(this.type==InputType.EMAIL){
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            clearImage.setBackgroundResource(R.mipmap.set_cross);
            clearImage.setVisibility(VISIBLE);
            bottomLine.setVisibility(GONE);
            eyeImage.setVisibility(GONE);
        }else if(this.type==InputType.NUMBER){
            editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            clearImage.setBackgroundResource(R.mipmap.set_cross);
            clearImage.setVisibility(VISIBLE);
            bottomLine.setVisibility(GONE);
            eyeImage.setVisibility(GONE);
        }else if(this.type==InputType.PHONE){
            editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
            clearImage.setBackgroundResource(R.mipmap.set_cross);
            clearImage.setVisibility(VISIBLE);
            bottomLine.setVisibility(GONE);
            eyeImage.setVisibility(GONE);
        }else if(this.type==InputType.PASWVIS){
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            clearImage.setBackgroundResource(R.mipmap.set_cross);
            clearImage.setVisibility(VISIBLE);
            bottomLine.setVisibility(GONE);
            eyeImage.setVisibility(GONE);
        }else if(this.type==InputType.PASW){
            // PASW shows the eye, the cross and the line, then masks the text, so each call to
            // setup, including the one from setLayoutParams, hides a revealed password again.
            bottomLine.setVisibility(VISIBLE);
            eyeImage.setVisibility(VISIBLE);
            clearImage.setVisibility(VISIBLE);
            setPwdEditState(false);
        }
    }

    public EditText getEditView(){
        return editText;
    }

    /**
     * Reads live from the EditText, so the result includes typing since the last setText; before
     * init it returns an empty string.
     */
    public String getText(){
        if(editText!=null){
            return editText.getText().toString();
        }
        return "";
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes lead to a
        // layout; other params are applied but leave the children as they were.
        if(params.width<0||params.height<0)
            return;
        if(size==null)
            size = new Size(params.width, params.height);
        else
            size.setSize(params.width, params.height);
        if(size.width<0 || size.height<0 || root==null)
            return;
        // A margin of 10% of the height is kept on each side. For 500 by 100: cap is 20, the field
        // is 480 by 80 at (10, 10), the cross is at x 410 and the eye at x 330, the line is 2 by
        // 48 at (409, 26), the text is 32 px and rowHeight is 80.
        float cap = size.height*0.1f;
        cap*=2f;
        float iptH = size.height-cap;
        float iptbgW = size.width-cap;
        float iptbgX = (size.width-iptbgW)/2f;
        float iptbgY = (size.height-iptH)/2f;
        float btomH = iptH*0.6f;
         rowHeight = iptH;

        placeView(iptbgX, iptbgY, iptbgW, iptH, editText);
        placeView(iptbgX+iptbgW-iptH, iptbgY, iptH, iptH, clearImage);
        placeView(iptbgX+iptbgW-(iptH*2f), iptbgY, iptH, iptH, eyeImage);
        placeView(iptbgX+iptbgW-iptH-1f, (size.height-btomH)/2.f, 2f, btomH, bottomLine);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iptH/2.5f);
        // Reapplies the padding for the new rowHeight, plus the cached type and hint and the current text.
        setup(type, getText(), hint);
    }

}
