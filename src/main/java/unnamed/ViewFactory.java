/*
 * Static helpers that build Android views in code, size them, and read or set day/night mode and
 * resource ids. Every create method, directly or through one of its aliases, ends in the private
 * add step, which attaches the listener and then the parent, so a null parent leaves the view
 * detached for the caller. Many names are overloaded across view kinds, so the argument types, not
 * the name, decide whether a TextView, Button, lxBtn, lxRlTextBtn, lxImg, ImageView or FrameLayout
 * comes back. Sizing either goes straight to placeView, which works in frame terms, or goes
 * through setViewSize, which keeps a non-frame parent's own params.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.sys.lummic.lxView.InputType;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxRlTextBtn;

/**
 * Builds the screens' views in code: each create call makes the view, sets its text, colours,
 * gravity and listener, adds it to the parent (when one is given) and returns it. Sizes and
 * positions are set afterwards with {@link #placeView}.
 * The screens call the same shapes under several names; those are the one-line aliases below each
 * real method.
 */
public final class ViewFactory {
    public static final String TAG = "ViewFactory";

    /**
     * Shared last step of every create method; it returns the same view, typed as passed in, so
     * callers get the concrete class back without casting.
     */
    private static <T extends View> T add(ViewGroup parent, T view, View.OnClickListener listener) {
        // A null listener is skipped rather than set, so the view keeps its default clickable
        // state; setting a listener makes the view clickable.
        if (listener != null) view.setOnClickListener(listener);
        // With a null parent the view stays detached and the caller must add it; the listener is
        // attached first either way.
        if (parent != null) parent.addView(view);
        return view;
    }

    /** align: -1 left, 0 centre, 1 right; the text is always centred vertically. */
    public static TextView createTextView(Context context, ViewGroup parent, String text, int color, int pressedColor, int align, View.OnClickListener listener) {
        // Only text, gravity, colour and listener are applied to the fresh TextView; no text size
        // or padding is set, so theme defaults apply.
        TextView textView = new TextView(context);
        // A null text leaves the view showing nothing.
        textView.setText(text);
        // Any negative align means left and any positive means right, not only -1 and 1; for
        // example, align 5 gives END | CENTER_VERTICAL. START and END follow the layout direction,
        // so they flip in right-to-left locales.
        textView.setGravity(align < 0 ? Gravity.START | Gravity.CENTER_VERTICAL
                : align > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // Equal colours take the plain setTextColor path; differing ones go to
        // AppUtils.setPressedTextColor together with the context.
        if (pressedColor == color) textView.setTextColor(color);
        else AppUtils.setPressedTextColor(context, textView, color, pressedColor);
        return add(parent, textView, listener);
    }
    /**
     * Passing color twice makes the two colours equal, so this overload always takes the plain
     * setTextColor branch.
     */
    public static TextView createTextView(Context context, ViewGroup parent, String text, int color, int align, View.OnClickListener listener) { return createTextView(context, parent, text, color, color, align, listener); }
    /**
     * The aliases from here to createCell all take a single colour and forward it twice, like the
     * overload above; they differ from the next group only by argument count.
     */
    public static TextView createText(Context c, ViewGroup p, String t, int color, int align, View.OnClickListener l) { return createTextView(c, p, t, color, color, align, l); }
    public static TextView addTextView(Context c, ViewGroup p, String t, int color, int align, View.OnClickListener l) { return createTextView(c, p, t, color, color, align, l); }
    public static TextView addLabel(Context c, ViewGroup p, String t, int color, int align, View.OnClickListener l) { return createTextView(c, p, t, color, color, align, l); }
    public static TextView addText(Context c, ViewGroup p, String t, int color, int align, View.OnClickListener l) { return createTextView(c, p, t, color, color, align, l); }
    public static TextView addTitleView(Context c, ViewGroup p, String t, int color, int align, View.OnClickListener l) { return createTextView(c, p, t, color, color, align, l); }
    /**
     * createCell is also overloaded further down with (int, listener) arguments, which builds a
     * FrameLayout instead; a String third argument selects this TextView version.
     */
    public static TextView createCell(Context c, ViewGroup p, String t, int color, int align, View.OnClickListener l) { return createTextView(c, p, t, color, color, align, l); }
    /**
     * These aliases forward a separate pressed colour unchanged; passing the same value for both
     * still ends in the plain colour path.
     */
    public static TextView createText(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView addTextView(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView addText(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createLabel(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createClickableText(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createClickableTextView(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createTextViewStyled(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createStyledTextView(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView addStyledTextView(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createButtonText(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    /**
     * createButton has four overloads returning different view kinds. This one, with a String then
     * three ints, yields a TextView; a String with one int gives a Button, and a leading boolean
     * gives an lxBtn or an lxImg.
     */
    public static TextView createButton(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView createTextButton(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    public static TextView addTextButton(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }
    /**
     * addButton is overloaded the same way: with three ints it returns this TextView, with one int
     * a Button, and with a leading boolean an lxBtn.
     */
    public static TextView addButton(Context c, ViewGroup p, String t, int color, int pressed, int align, View.OnClickListener l) { return createTextView(c, p, t, color, pressed, align, l); }

    /** A plain button. */
    public static Button createButton(Context context, ViewGroup parent, String text, int color, View.OnClickListener listener) {
        Button button = new Button(context);
        // Button text is often capitalised by the theme's button style; turning all-caps off shows
        // the text exactly as passed.
        button.setAllCaps(false);
        button.setText(text);
        // Only one colour is set here, with no separate pressed colour, unlike the TextView and
        // lxBtn variants.
        button.setTextColor(color);
        return add(parent, button, listener);
    }
    /**
     * The one-colour Button alias; its five arguments keep it apart from the seven-argument
     * TextView addButton.
     */
    public static Button addButton(Context c, ViewGroup p, String t, int color, View.OnClickListener l) { return createButton(c, p, t, color, l); }

    /** A selectable text button: normal colour, and selColor while selected (swapped while pressed). */
    public static lxBtn createButton(Context context, ViewGroup parent, boolean selected, String text, int color, int selColor, View.OnClickListener listener) {
        lxBtn button = new lxBtn(context);
        // The initial selection comes from the selected argument; the literal false and both
        // colours go to lxBtn unchanged.
        button.setTextAndStyle(selected, false, text, color, selColor);
        return add(parent, button, listener);
    }
    /**
     * These aliases only forward; the leading boolean is what separates them from the String-first
     * text overloads of the same names.
     */
    public static lxBtn createBtn(Context c, ViewGroup p, boolean s, String t, int color, int sel, View.OnClickListener l) { return createButton(c, p, s, t, color, sel, l); }
    public static lxBtn createTextBtn(Context c, ViewGroup p, boolean s, String t, int color, int sel, View.OnClickListener l) { return createButton(c, p, s, t, color, sel, l); }
    public static lxBtn createTextButton(Context c, ViewGroup p, boolean s, String t, int color, int sel, View.OnClickListener l) { return createButton(c, p, s, t, color, sel, l); }
    public static lxBtn addButton(Context c, ViewGroup p, boolean s, String t, int color, int sel, View.OnClickListener l) { return createButton(c, p, s, t, color, sel, l); }

    /** A row: label on the left, value on the right. */
    public static lxRlTextBtn createTextBtn(Context context, ViewGroup parent, String label, String value, View.OnClickListener listener) {
        lxRlTextBtn row = new lxRlTextBtn(context);
        row.setTexts(label, value);
        // The listener is attached to the whole row view, not to its label or value part.
        return add(parent, row, listener);
    }
    public static lxRlTextBtn addTextRow(Context c, ViewGroup p, String label, String value, View.OnClickListener l) { return createTextBtn(c, p, label, value, l); }
    public static lxRlTextBtn createRlTextBtn(Context c, ViewGroup p, String label, String value, View.OnClickListener l) { return createTextBtn(c, p, label, value, l); }
    public static lxRlTextBtn createRowTextBtn(Context c, ViewGroup p, String label, String value, View.OnClickListener l) { return createTextBtn(c, p, label, value, l); }
    /**
     * With two Strings after the parent, createTextButton and addTextButton resolve here to the
     * row; with a String and three ints they resolve to the TextView version.
     */
    public static lxRlTextBtn createTextButton(Context c, ViewGroup p, String label, String value, View.OnClickListener l) { return createTextBtn(c, p, label, value, l); }
    public static lxRlTextBtn addTextButton(Context c, ViewGroup p, String label, String value, View.OnClickListener l) { return createTextBtn(c, p, label, value, l); }

    public static lxInputView createInputView(Context context, ViewGroup parent, InputType type, String text, String hint) {
        lxInputView input = new lxInputView(context);
        // type, text and hint go to lxInputView.setup unchanged, and the initial text is set
        // before the view joins the parent.
        input.setup(type, text, hint);
        // There is no listener parameter; add is given null, so this factory never makes the input
        // clickable.
        return add(parent, input, null);
    }

    /**
     * An image button showing normalRes, or selRes while selected. With stateDrawable the other
     * image shows while pressed.
     */
    public static lxImg createToggleImage(Context context, ViewGroup parent, boolean selected, int normalRes, int selRes, boolean stateDrawable, View.OnClickListener listener) {
        lxImg image = new lxImg(context);
        // Both resource ids and the stateDrawable flag go to lxImg.configure, which decides what
        // is drawn; this method only adds the listener and parent.
        image.configure(selected, normalRes, selRes, stateDrawable);
        return add(parent, image, listener);
    }
    /**
     * These seven-argument aliases let the caller choose stateDrawable; the six-argument group
     * below always passes true.
     */
    public static lxImg addToggleImage(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg addImgButton(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createImgBtn(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createLightIcon(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createLightImage(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createSwitch(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createToggleButton(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createToggleIcon(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createToggleImageButton(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    public static lxImg createToggleImg(Context c, ViewGroup p, boolean s, int nor, int sel, boolean sd, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, sd, l); }
    /**
     * These six-argument aliases fix stateDrawable to true, so every view they create shows the
     * other image while pressed.
     */
    public static lxImg createImageButton(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg addImageButton(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg createImgButton(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg createImageBtn(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg createIconButton(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg createImg(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg createImage(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    /**
     * createImageView, createImage and addImage are also overloaded as (int, boolean) plain
     * ImageView builders below; a leading boolean and two ids select this lxImg version.
     */
    public static lxImg createImageView(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    public static lxImg addImage(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }
    /**
     * A createButton that returns lxImg: a boolean, then two ints and a listener, which no other
     * createButton overload matches.
     */
    public static lxImg createButton(Context c, ViewGroup p, boolean s, int nor, int sel, View.OnClickListener l) { return createToggleImage(c, p, s, nor, sel, true, l); }

    /** An image (none for resId 0); fitCenter keeps its aspect, otherwise it fills the bounds. */
    public static ImageView createImageView(Context context, ViewGroup parent, int resId, boolean fitCenter) {
        ImageView image = new ImageView(context);
        // FIT_CENTER scales the image uniformly to fit and centres it; FIT_XY stretches each axis
        // separately to the view's bounds, so the aspect ratio can change.
        image.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        // 0 is never a valid resource id, so it leaves the view without an image instead of
        // attempting a lookup.
        if (resId != 0) image.setImageResource(resId);
        // Image views get no listener on this path, and the scale type is set before any image is
        // assigned.
        return add(parent, image, null);
    }
    /**
     * These aliases take (int, boolean), so they never collide with the lxImg overloads of the
     * same names.
     */
    public static ImageView addImage(Context c, ViewGroup p, int res, boolean fit) { return createImageView(c, p, res, fit); }
    public static ImageView addImageView(Context c, ViewGroup p, int res, boolean fit) { return createImageView(c, p, res, fit); }
    public static ImageView createIcon(Context c, ViewGroup p, int res, boolean fit) { return createImageView(c, p, res, fit); }
    public static ImageView createImage(Context c, ViewGroup p, int res, boolean fit) { return createImageView(c, p, res, fit); }

    /** A frame with a background colour (0 = none), clickable when a listener is given. */
    public static FrameLayout createFrame(Context context, ViewGroup parent, int color, View.OnClickListener listener) {
        FrameLayout frame = new FrameLayout(context);
        // 0 is fully transparent in ARGB, so skipping it looks the same as a transparent
        // background.
        if (color != 0) frame.setBackgroundColor(color);
        // A listener makes the frame clickable, so it takes the taps on its area instead of
        // letting them reach views beneath it.
        return add(parent, frame, listener);
    }
    /**
     * These three-argument aliases never attach a listener, so their frames stay non-clickable
     * unless the caller sets one later.
     */
    public static FrameLayout createFrame(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout createFrameLayout(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout addFrameLayout(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout addFrame(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout createLayout(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout addColorFrame(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout addColorLayout(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout createContainer(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout createDivider(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    public static FrameLayout createLine(Context c, ViewGroup p, int color) { return createFrame(c, p, color, null); }
    /**
     * These four-argument aliases pass the listener through; a null listener gives the same frame
     * as the three-argument forms.
     */
    public static FrameLayout addPanel(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout addClickableFrame(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    /**
     * This createCell returns a FrameLayout; the String-taking createCell above returns a
     * TextView, and the argument types decide which one is called.
     */
    public static FrameLayout createCell(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createClickFrame(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createClickableFrame(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createContainer(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createGroup(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createItemContainer(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createLinearLayout(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createOverlayLayer(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createPanel(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createRow(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }
    public static FrameLayout createTouchLayout(Context c, ViewGroup p, int color, View.OnClickListener l) { return createFrame(c, p, color, l); }

    /** Places a view at (x, y) with the given size inside its frame. */
    public static void placeView(float x, float y, float width, float height, View view) { AppUtils.setFrameLayoutParams(x, y, width, height, view); }
    /**
     * Each of these names forwards the four numbers and the view to placeView unchanged.
     */
    public static void setFrame(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void layoutRect(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setBounds(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setViewBounds(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setLayoutBounds(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void layoutView(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void place(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setFrameMargins(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setLayoutMargins(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setViewFrame(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    public static void setViewMargins(float x, float y, float w, float h, View v) { placeView(x, y, w, h, v); }
    /** Sizes a view at the top left of its frame. */
    public static void setSize(float w, float h, View v) { setViewSize(w, h, v); }
    /**
     * Unlike setSize, which goes through setViewSize, this three-argument layoutView goes straight
     * to placeView at the origin, even when the parent is not a FrameLayout.
     */
    public static void layoutView(float w, float h, View v) { placeView(0, 0, w, h, v); }
    /**
     * setFullSize and setItemSize behave the same way: origin placement through placeView whatever
     * the parent's params are.
     */
    public static void setFullSize(float w, float h, View v) { placeView(0, 0, w, h, v); }
    public static void setItemSize(float w, float h, View v) { placeView(0, 0, w, h, v); }
    /** Sizes a view in its parent's own kind of layout params (a prompt's rows sit in LinearLayouts). */
    public static void setViewSize(float w, float h, View v) {
        // The current params decide the path: null or FrameLayout params go to placeView at (0,
        // 0), and any other kind is resized in place, so its own fields such as LinearLayout
        // weights or margins are kept.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null || lp instanceof FrameLayout.LayoutParams) { placeView(0, 0, w, h, v); return; }
        // Floats are truncated toward zero, for example 120.7f becomes 120; -1f and -2f become
        // MATCH_PARENT and WRAP_CONTENT.
        lp.width = (int) w;
        lp.height = (int) h;
        // Reassigning the params makes the view request a new layout; editing the fields alone
        // would not.
        v.setLayoutParams(lp);
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // setFilters replaces the whole filter array, so any filters set earlier on this EditText
        // are dropped, and a later call of the same kind would drop this limit in turn.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** mode: an AppCompatDelegate night mode; -1 follows the system. */
    public static void setNightMode(int mode) {
        // The default is static for the process, so it applies to every AppCompat activity, not
        // only the caller's.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static boolean isSystemNight(Context context) {
        // Resources.getSystem() reflects the device setting and does not see the app's own
        // night-mode override.
        return isNight(Resources.getSystem().getConfiguration());
    }

    public static boolean isAppNight(Context context) {
        // The context's own configuration can include an AppCompat night-mode override, so this
        // can differ from isSystemNight.
        return isNight(context.getResources().getConfiguration());
    }

    private static boolean isNight(Configuration configuration) {
        // Masking keeps just the night bits: uiMode 0x21 (night, normal type) gives 0x20, which is
        // YES; 0x11 gives 0x10 (NO), and an undefined 0x00 also yields false.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The id of a mipmap, or else a drawable, of that name; 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for a missing name, so a mipmap wins when both kinds exist, and
        // drawable is only tried as a fallback.
        int id = resources.getIdentifier(name, "mipmap", context.getPackageName());
        // When neither type holds the name, the drawable lookup's own 0 is returned.
        return id != 0 ? id : resources.getIdentifier(name, "drawable", context.getPackageName());
    }
    public static int getResId(Context c, String name) { return getResourceId(c, name); }
}
