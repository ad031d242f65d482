package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;

/**
 * Static helpers that call CompoundButton tint and drawable methods directly.
 */
public final class CompoundButtonCompat {
    public static final String TAG = "CompoundButtonCompat";

    public static Field sButtonDrawableField;
    public static boolean sButtonDrawableFieldFetched;

    /**
     * Applies the given tint {@link ColorStateList} to the compound button's button drawable.
     *
     * @param tintList The tint list to apply, null to clear current tint
     */
    public static void setButtonTintList(@NonNull CompoundButton button,
            @Nullable ColorStateList tintList) {
        // No version check is made, so callers must be on API 21 or later.
        Api21Impl.setButtonTintList(button, tintList);
    }

    /**
     * Returns the tint applied to the compound button's button drawable.
     */
    @Nullable
    public static ColorStateList getButtonTintList(@NonNull CompoundButton button) {
        return Api21Impl.getButtonTintList(button);
    }

    /**
     * Specifies the blending mode used to apply the tint specified by
     * {@link #setButtonTintList(CompoundButton, ColorStateList)} to the button drawable.
     *
     * @param tintMode The blending mode used to apply the tint
     */
    public static void setButtonTintMode(@NonNull CompoundButton button, @Nullable PorterDuff.Mode tintMode) {
        Api21Impl.setButtonTintMode(button, tintMode);
    }

    /**
     * Gets the blending mode used to apply the tint to the button drawable
     *
     * @return the blending mode used to apply the tint to the button drawable
     */
    @Nullable
    public static PorterDuff.Mode getButtonTintMode(@NonNull CompoundButton button) {
        return Api21Impl.getButtonTintMode(button);
    }

    /**
     * Returns the drawable of a given compound button.
     *
     * @return the button drawable of a given compound button
     */
    @Nullable
    public static Drawable getButtonDrawable(@NonNull CompoundButton button) {
        // This needs API 23, unlike the tint helpers, which need 21.
        return Api23Impl.getButtonDrawable(button);
    }

    /**
     * Newer-API calls live in this nested class and are marked DoNotInline so they are not merged
     * into callers that may load on older runtimes.
     */
    @RequiresApi(21)
    public static class Api21Impl {
        @DoNotInline
        public static void setButtonTintList(CompoundButton obj, ColorStateList tintList) {
            obj.setButtonTintList(tintList);
        }

        @DoNotInline
        public static ColorStateList getButtonTintList(CompoundButton obj) {
            return obj.getButtonTintList();
        }

        @DoNotInline
        public static void setButtonTintMode(CompoundButton obj, PorterDuff.Mode tintMode) {
            obj.setButtonTintMode(tintMode);
        }

        @DoNotInline
        public static PorterDuff.Mode getButtonTintMode(CompoundButton obj) {
            return obj.getButtonTintMode();
        }
    }

    @RequiresApi(23)
    public static class Api23Impl {
        @DoNotInline
        public static Drawable getButtonDrawable(CompoundButton obj) {
            return obj.getButtonDrawable();
        }
    }
}
