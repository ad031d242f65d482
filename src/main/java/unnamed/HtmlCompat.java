/*
 * Converts between HTML and Spanned text with one call shape on every API level. From API 24, the
 * flags and option go through Api24Impl to the Html methods that take them. Below API 24 they are
 * ignored and the older Html overloads run. Api24Impl keeps the newer calls in a separate class
 * marked DoNotInline so they are not inlined into the callers.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.DoNotInline;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

@SuppressLint("InlinedApi") public final class HtmlCompat {

  public static final int FLAG_NONE = 0;

  // fromHtml's break flags are Html's FROM_HTML_SEPARATOR_LINE_BREAK_* bits.
  public static final int FLAG_PARAGRAPH_BREAK = 1;

  public static final int FLAG_LIST_BREAK = 8;

  public static final int FLAG_HEADING_BREAK = 2;

  public static final int FLAG_DIV_BREAK = 16;

  public static final int FLAG_BLOCKQUOTE_BREAK = 32;

  public static final int FLAG_LIST_ITEM_BREAK = 4;

  // toHtml's option (Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL): each line its own paragraph.
  public static final int FLAG_LINE_BREAK = 1;

  public static final int MODE_LEGACY = 0;

  /**
   * 63 is 1 | 2 | 4 | 8 | 16 | 32, every break flag above set at once; MODE_LEGACY sets none of
   * them.
   */
  public static final int MODE_COMPACT = 63;

  public static final int FLAG_USE_CSS_COLORS = 256;

  @RequiresApi(24) public static class Api24Impl {

    @DoNotInline public static Spanned fromHtml(String source, int flags) {
      return Html.fromHtml(source, flags);
    }

    @DoNotInline
    public static Spanned fromHtmlWithHandlers(String source, int flags, Html.ImageGetter imageGetter,
        Html.TagHandler tagHandler) {
      return Html.fromHtml(source, flags, imageGetter, tagHandler);
    }

    @DoNotInline public static String toHtml(Spanned text, int option) {
      return Html.toHtml(text, option);
    }
  }

  @NonNull public static Spanned fromHtml(@NonNull String source, int flags) {
    if (Build.VERSION.SDK_INT >= 24) {
      return Api24Impl.fromHtml(source, flags);
    } else {
      // Below API 24 the flags have no effect.
      return Html.fromHtml(source);
    }
  }

  @NonNull public static Spanned fromHtmlWithHandlers(@NonNull String source, int flags,
      @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
    if (Build.VERSION.SDK_INT >= 24) {
      return Api24Impl.fromHtmlWithHandlers(source, flags, imageGetter, tagHandler);
    } else {
      // The handlers are still passed here; only the flags are dropped.
      return Html.fromHtml(source, imageGetter, tagHandler);
    }
  }

  @NonNull public static String toHtml(@NonNull Spanned text, int option) {
    if (Build.VERSION.SDK_INT >= 24) {
      return Api24Impl.toHtml(text, option);
    } else {
      // option is ignored below API 24.
      return Html.toHtml(text);
    }
  }
}
