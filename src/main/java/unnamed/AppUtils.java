/*
 * Collects stateless static helpers for an Android app: text, number, byte and time formatting;
 * device and display queries; window and system-bar styling; permission-screen and settings
 * navigation; media-store lookup and share intents; file listing; keyboard, WebView, Toast and
 * view-background setup. Most methods stand alone, but the share methods depend on the media
 * lookups. shareVideoForResult, shareVideos, shareFile and getVideoContentUri call
 * queryOrInsertMediaUri, and shareImages calls getImageContentUri. The vendor permission openers
 * fall back to appDetailsIntent. State shared across calls sits in static fields: the current
 * Toast, the one-time long-screen result and a shared SimpleDateFormat. Like any SimpleDateFormat,
 * that formatter is not thread-safe, so concurrent callers must not share it without
 * synchronizing.
 */
package unnamed;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.sys.lummic.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用工具类: 字符串/时间格式化, 系统信息, 屏幕与状态栏, 分享与权限跳转等
 */
public class AppUtils {
    /**
     * Log tag passed to Logger by getImageContentUri and hideKeyboard.
     */
    public static final String TAG = "lxUtil";

    /**
     * 默认的日期时间格式
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public static final int TYPE_NONE = 0x00000008;
    public static final int TYPE_TWO = 0x00000020;

    /**
     * 长屏检测是否已执行
     */
    public static boolean longScreenChecked;
    /**
     * 长屏检测结果
     */
    public static boolean longScreen;

    /**
     * 当前显示的Toast
     */
    public static Toast toast = null;

    /**
     * 简短时间格式化
     *
     * @param fmt    时间格式化：为空则为"yyyy-MM-dd HH:mm:ss"
     * @param timeMs 时间戳
     * @return 格式化后的时间, 失败为null
     */
    public static String formatTime(String fmt, long timeMs) {
        Date date = new Date(timeMs);
        String formatString = null;
        try {
            // A null or empty pattern falls back to the seconds-resolution default, so
            // formatTime(null, 0) gives the epoch in the device's default time zone, e.g.
            // 1970-01-01 08:00:00 on a UTC+8 device.
            if (TextUtils.isEmpty(fmt))
                fmt = "yyyy-MM-dd HH:mm:ss";
            // A malformed pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException. It is caught below, formatString stays null, and null is
            // what the caller receives.
            SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.ENGLISH);
            formatString = sdf.format(date);
        } catch (Exception e) {
            new StringBuilder().append("TimeLong2Str: 转换失败,可能'format'参数(").append(fmt)
                    .append(")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
        }
        return formatString;
    }


    /**
     * Check whether the provided String starts with an http/https prefix.
     *
     * @return -1:null or isEmpty //1:isHttpOrHttps 0:else
     */
    public static int checkHttpPrefix(String checkPrefix) {
        // Null and empty input are reported as -1 before any prefix is tested, so callers can tell
        // "no text" apart from "not a web address" (0).
        if (TextUtils.isEmpty(checkPrefix)) {
            return -1;
        }
        String prefix[] = new String[]{"http://", "https://"};
        for (int i = 0; i < prefix.length; i++) {
            if (prefix[i].length() < checkPrefix.length()) {
                String start = checkPrefix.substring(0, Math.min(prefix[i].length(), checkPrefix.length()));
                if (prefix[i].equals(start)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 匹配正则
     *
     * @return 1=OK 0=NO -1异常
     */
    public static int regexMatch(String match, String str) {
        // An empty pattern or an empty input is reported as -1, the same code used for a malformed
        // pattern.
        if (TextUtils.isEmpty(match) || TextUtils.isEmpty(str))
            return -1;

        boolean bIsMatch = false;
        try {
            // Pattern.matches requires the whole input to match, so regexMatch("\\d+", "123") is 1
            // while "12a" is 0. A malformed pattern throws PatternSyntaxException, which is caught
            // and returned as -1.
            bIsMatch = Pattern.matches(match, str);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return bIsMatch ? 1 : 0;
    }

    /**
     * <p>根据文件路径获取MediaStore 音频/视频/图片Uri</p>
     * <br>API29及以上直接转换文件
     *
     * @return 正常返回Uri.
     */
    public static Uri queryOrInsertMediaUri(final Context context, String mediaPath, Uri mediaUri) {
        // Returns null for a null context, an empty path, a null collection Uri or a file that
        // does not exist on disk. Otherwise the result is a content Uri or null.
        Uri finalUri = null;
        if (context == null || mediaPath == null || mediaPath.equals("") || mediaUri == null)
            return finalUri;
        File applyFile = new File(mediaPath);
        if (!applyFile.exists())
            return finalUri;
        // From API 29 the media-store query below is skipped entirely and
        // FileUriHelper.getMediaUri, called with false here, produces the Uri. getImageContentUri
        // passes true instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            finalUri = FileUriHelper.getMediaUri(context, applyFile, false);
        } else {
            String absolutePath = applyFile.getAbsolutePath();
            // 根据文件路径查询媒体库中的 Uri
            Cursor cursor = context
                    .getContentResolver()
                    .query(mediaUri, new String[] {"_id"}, "_data=?", new String[] {absolutePath}, null);
            // Insertion happens only when the query returns a null cursor. A cursor with no
            // matching row leaves finalUri null. getImageContentUri behaves differently: it also
            // inserts when no row matches.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the projection column is absent, which would
                    // leave finalUri null.
                    int columnIndex = cursor.getColumnIndex("_id");
                    if (columnIndex >= 0) {
                        long id = cursor.getLong(columnIndex);//文件所在数据库中的id
                        // Builds the item Uri from the row id: an id of 42 gives the collection
                        // Uri with "/42" appended.
                        finalUri = Uri.withAppendedPath(mediaUri, "" + id);
                    }
                }
                // The cursor is closed on both the found and the not-found paths, before the
                // method returns.
                cursor.close();
            } else {
                // Registers the absolute path as the _data column of a new row; insert returns the
                // new row's Uri or null.
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                finalUri = context.getContentResolver().insert(mediaUri, values);
            }
        }
        return finalUri;
    }

    /**
     * 简单字符串 转换为double
     *
     * @see #parseDoubleOr(String, double)
     */
    public static double parseDouble(String src) {
        // Null, empty and unparseable input all give 0.0, so a result of 0 cannot be told apart
        // from a real "0".
        return parseDoubleOr(src, 0d);
    }

    /**
     * <p>判断指定jsonArray,jsonObject是否有值存在</p>
     */
    public static boolean hasJsonValue(Object jsonValue, String keyField) {
        // For arrays keyField is ignored. isNull(0) is true for an empty array (index out of
        // range) and for a JSON null first element. So [] and [null, 1] give false, and [1] gives
        // true.
        if (jsonValue instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)jsonValue;
            return !jsonArray.isNull(0);
        } else if (jsonValue instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject)jsonValue;
            // For objects the key must be non-empty, present, and not mapped to JSONObject.NULL.
            // Any other argument type, including null, falls to false.
            return !TextUtils.isEmpty(keyField) && jsonObject.has(keyField) && !jsonObject.isNull(keyField);
        } else {
            return false;
        }
    }

    /**
     * <p>简单字符串 转换为double数字</p>
     *
     * @param defVal 默认值
     * @return double数字
     */
    public static double parseDoubleOr(String src, double defVal) {
        double val = defVal;
        try {
            // defVal survives null, empty and unparseable input. Double.parseDouble accepts
            // surrounding whitespace and exponents, so " 1e3 " gives 1000.0, while "abc" prints a
            // stack trace and gives defVal.
            if (!TextUtils.isEmpty(src))
                val = Double.parseDouble(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * <p>简单字符串 转换为long数字</p>
     *
     * @param defVal 默认值
     */
    public static long parseLongOr(String src, long defVal) {
        long val = defVal;
        try {
            // Long.parseLong rejects decimals, whitespace and out-of-range values, so "12.5" gives
            // defVal while "-7" gives -7.
            if (!TextUtils.isEmpty(src))
                val = Long.parseLong(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 根据手机品牌跳转到对应的权限设置界面, 其他品牌跳到应用信息界面。
     *
     * @param context 上下文
     */
    public static void openPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        String brand = android.os.Build.BRAND;//手机品牌
        String model = android.os.Build.MODEL;//手机型号
        String rom = android.os.Build.VERSION.RELEASE;//系统版本

        // The brand is lowercased before matching. Each vendor branch has its own fallback to the
        // app-details screen, and unmatched brands go straight to that screen.
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openMiuiPermissionSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuSecuritySettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermissionSettings(context);
        } else {
            // appDetailsIntent adds FLAG_ACTIVITY_NEW_TASK, so this start works from a
            // non-Activity context as well.
            context.startActivity(AppUtils.appDetailsIntent(context));
        }
    }

    /**
     * 获取状态栏高度, 依次尝试资源、反射和默认值
     */
    public static float getStatusBarHeightCompat(Context context) {
        // Falls through three sources in order: the platform dimen resource, then reflection on
        // the internal dimen class, then a computed 20 dp. A later source is tried only when the
        // earlier one gave 0 or less.
        float statusBarHeight = getStatusBarHeightOrZero(context);
        if (statusBarHeight <= 0) {
            //第二种方法
            statusBarHeight = getStatusBarHeightReflect(context);
        }
        if (statusBarHeight <= 0) {
            //第三种方法
            statusBarHeight = getDefaultStatusBarHeight(context);
        }

        return statusBarHeight;
    }

    /**
     * <p>状态条高度 资源方法</p>
     */
    public static int getStatusBarHeightOrZero(Context context) {
        // getIdentifier returns 0 when the resource name is unknown, so only a positive id is
        // resolved to pixels.
        int status_bar_height = 0, resourceId = context.getResources()
                                                       .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            status_bar_height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return status_bar_height;
    }

    /**
     * 状态条高度 反射方法.
     */
    public static int getStatusBarHeightReflect(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x, sbar = 0;
        try {
            // Reads a static field of an internal resource class by name. newInstance only
            // supplies an object for field.get. Any missing class, field or access failure is
            // caught and yields 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds a resource id. It is converted through its string form, then
            // resolved to pixels on the next line.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
            sbar = 0;
        }
        return sbar;
    }

    /**
     * 默认状态条高度方法(20dp向上取整)
     */
    public static float getDefaultStatusBarHeight(Context context) {
        // Gives 20 dp in pixels, rounded up: density 2.625 gives 52.5, returned as 53; density 3.0
        // gives 60.
        float statusHeightPixels = 20 * context.getResources().getDisplayMetrics().density;
        return (float)Math.ceil(statusHeightPixels);
    }

    /**
     * <p>获取虚拟导航栏的高度(获取不到为0)</p>
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // The value comes from the resource alone, so it is returned whether or not a bar is
        // visible. getNavigationBarHeightIfShown pairs it with hasNavigationBar.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            int result = resources.getDimensionPixelSize(resourceId);
            return result;
        }
        return 0;
    }

    /**
     * <p>获取状态栏高度(获取不到为0)</p>
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Performs the same lookup as getStatusBarHeightOrZero, with the id tested as != 0 instead
        // of > 0.
        return resourceId != 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * <p>设置Dialog状态栏导航栏 的背景颜色</p>
     */
    public static void setDialogBarColor(Dialog dialog, int colorRes) {
        try {
            // Bar colors take effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, hence the flag
            // first. A null window or an unknown colorRes throws, is caught and printed, and the
            // bars keep their previous colors.
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // colorRes is a color resource id, not a color value. The same resolved color is
            // applied to both the status bar and the navigation bar.
            window.setStatusBarColor(dialog.getContext().getResources().getColor(colorRes));
            window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorRes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Activity状态栏导航栏的背景颜色
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        try {
            // Same steps as setDialogBarColor, applied to the Activity's window. Failures are
            // likewise only printed.
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
            window.setNavigationBarColor(activity.getResources().getColor(colorRes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>get the Nav Bar (soft nav bar) Height: 真实高度与可用高度之差</p>
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) public static int getNavBarHeightDiff(Activity context) {

        // The result is the real display height minus the usable height, e.g. a real height of
        // 2400 and a usable height of 2280 give 120. It is 0 when the two are equal.
        int usableHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        usableHeight = dm.heightPixels;
        // The same DisplayMetrics object is refilled here, so usableHeight must be copied out
        // before this call overwrites heightPixels.
        context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        // A real height that is not larger than the usable height is clamped to 0 rather than
        // returned negative.
        if (realHeight > usableHeight) {
            usableHeight = realHeight - usableHeight;
        } else {
            usableHeight = 0;
        }

        return usableHeight;
    }

    /**
     * <p>判断 是否有虚拟导航栏</p><br>
     *
     * @return true 有虚拟导航栏, false 无虚拟导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        boolean viewHasNavi = false;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        Point realDisplaySize = new Point();
        d.getRealSize(realDisplaySize);
        int realHeight = realDisplaySize.y;

        DisplayMetrics showDisplayMetrics = new DisplayMetrics();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getMetrics(showDisplayMetrics);
        d.getRealMetrics(realDisplayMetrics);

        // Example: real 2400, usable 2280, bar resource 120: 2280 + 120 = 2400 <= 2400 gives true.
        // With the bar hidden the usable height is 2400 and 2520 > 2400 gives false. A missing
        // resource makes height 0, so the test then holds whenever the usable height is at most
        // the real height.
        int showHeight = showDisplayMetrics.heightPixels;

        // 获取一下虚拟导航栏的高度
        int height = getNavigationBarHeight(context);
        // 显示高度加上导航栏高度不超过真实高度, 则认为有虚拟导航栏
        if (showHeight + height <= realHeight) {
            viewHasNavi = true;
        } else {
            viewHasNavi = false;
        }

        return viewHasNavi;
    }

    /**
     * 有虚拟导航栏时返回其高度, 否则为0
     */
    public static int getNavigationBarHeightIfShown(Context context) {
        boolean hasNavi = hasNavigationBar(context);
        int height = getNavigationBarHeight(context);
        new StringBuilder().append("导航栏 : ").append(hasNavi).append("  h:").append(height);
        // Reports 0 whenever hasNavigationBar says no bar is present, even if the resource height
        // is non-zero.
        return !hasNavi ? 0 : height;
    }

    /**
     * 读取系统属性的整数值(仅小米手机, 否则为0)
     */
    @SuppressLint("PrivateApi")
    public static int getSystemPropertyInt(String name, Context context) {
        // Reads the property only when isXiaomi() is true; on any other manufacturer the result is
        // always 0.
        int value = 0;
        if (isXiaomi()) {
            try {
                @SuppressWarnings("rawtypes") Class c =
                        context.getClassLoader().loadClass("android.os.SystemProperties");
                // getInt(name, 0) is static, so the Class object passed as receiver is ignored. An
                // unset property gives the default 0, and any reflection failure is printed and
                // also leaves 0.
                @SuppressWarnings("unchecked") Method get = c.getMethod("getInt", String.class, int.class);
                value = (int)(Integer)get.invoke(c, new String(name), new Integer(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 是否为平板(屏幕尺寸为LARGE及以上)
     */
    public static boolean isTablet(Context context) {
        // Masks the screen-size bits of the configuration; LARGE and XLARGE both count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设置以及实现状态条透明
     *
     * @param activity  activity
     * @param inImmerse true/false
     */
    public static void setImmersiveStatusBar(Activity activity, boolean inImmerse) {
        //获得当前窗体对象
        Window window = activity.getWindow();
        // The immersive branch clears fullscreen and lays content out behind a transparent status
        // bar. The other branch hides the status bar and lets the window extend past the screen
        // decorations.
        if (inImmerse) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the cutout mode lets the window extend into the short-edge cutout
                // area. WindowUtils.setCutoutMode applies it to lp.
                WindowUtils.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);//延伸到刘海区域
            }
            // lp is a copy of the window attributes, so changes to it apply only once passed back
            // through setAttributes.
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            //应用（窗口）要屏蔽状态栏
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        /*改变虚拟导航栏 黑色填充*/
        window.setNavigationBarColor(Color.BLACK);
        // hideSystemUi sets the decor view's visibility as a single value, so after this call its
        // hide-and-sticky flags are the ones in effect.
        hideSystemUi(activity);
    }

    /**
     * 全屏/取消全屏
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        // Toggles the same two window flags as the non-immersive branch of setImmersiveStatusBar.
        // System UI visibility and bar colors are left untouched.
        if (fullScreen) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 状态栏和导航栏透明, 布局延伸到其下方
     */
    public static void setTransparentBars(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flags are cleared first, because a bar color set with them on has no
        // effect. Color 0 below is fully transparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
    }

    /**
     * 隐藏系统UI(状态条,底部导航条), 粘性沉浸模式
     */
    public static void hideSystemUi(Activity activity) {
        // Sticky immersive mode lets a swipe reveal the bars briefly; they hide again without the
        // app resetting these flags.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 无标题全屏, 延伸到刘海区域
     */
    public void setNoTitleFullScreen(Activity activity) {
        // This is an instance method, so it needs an AppUtils object. requestWindowFeature must
        // run before the Activity sets its content view, or the platform throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtils.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        activity.getWindow().setAttributes(lp);
        // ORs onto the current visibility flags, unlike hideSystemUi, which replaces them.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * filePath must be non-null, because new File(null) throws NullPointerException. Uri.fromFile
     * percent-encodes the path, unlike notifyMediaScanner.
     */
    public static void scanMediaFile(Context context, String filePath) {

        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        scannerIntent.setData(contentUri);
        context.sendBroadcast(scannerIntent);
    }

    /**
     * 通知媒体库扫描指定路径的文件
     */
    public static void notifyMediaScanner(Context context, String filePath) {
        if (filePath == null) {
            return;
        }
        // The path is concatenated without encoding, so a name such as "a#b.mp4" gives a Uri whose
        // text after '#' parses as a fragment. scanMediaFile builds the Uri with encoding instead.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
    }

    /**
     * 关闭之前的Toast提示
     */
    public static void cancelToast() {
        // Cancels and forgets the Toast held in the shared static field that showToast fills.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 获取App版本.
     */

    public static String getVersionName() {
        // Returns a fixed string literal, trailing spaces included, rather than reading the
        // installed package's version.
        return "v1.0.12(31)  ";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isXiaomi() {
        // An exact, case-sensitive comparison of Build.MANUFACTURER with one fixed string.
        // openPermissionSettings instead matches the lowercased brand.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getCpuAbi2() {
        return Build.CPU_ABI2;
    }

    public static String getDeviceInfoDevice() {
        return Build.DEVICE;
    }

    public static String getHost() {
        return Build.HOST;
    }

    public static String getManufacturerProduct() {
        return Build.PRODUCT;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 返回当前语言
     */
    public static String getLanguage2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * 返回当前OS的版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 汇总设备与应用信息
     */
    public static String getDeviceInfo(Context context) {
        // Each entry starts with a newline and the text ends with a separator line. The app name
        // comes from resources, while the package name and version are string literals.
        return new StringBuffer().append("\nARM信息:" + getMemoryInfo(context)).append("\n系统语言:" + getLanguage2())
                .append("\n手机品牌:" + Build.BRAND).append("\n手机型号:" + Build.MODEL)
                .append("\nCpu架构2:" + Build.CPU_ABI2).append("\nCpu架构:" + Build.CPU_ABI)
                .append("\n系统版本:" + getOsVersion()).append("\nSDK版本:" + getSdkVersion())
                .append("\nAPP名称:" + context.getString(R.string.app_name))
                .append("\nAPP包名:com.sys.lummic").append("\nAPP版本:v1.0.12(31)")
                .append("\n++++++++++++++++++++++++++++++\n").toString();
    }

    /**
     * 可用/总共 内存
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The system fills the MemoryInfo in place. Formatter.formatFileSize then renders both
        // byte counts with locale-dependent units.
        activityManager.getMemoryInfo(info);
        long totalMem = info.totalMem;
        long availMem = info.availMem;
        return String.format(Locale.ENGLISH, "可用/总共:%s/%s",
                Formatter.formatFileSize(context, availMem), Formatter.formatFileSize(context, totalMem));
    }

    /**
     * 显示Toast, 先取消之前的Toast
     *
     * @param context context
     * @param text    text
     */
    public static void showToast(Context context, String text) {
        // Null context, null text and empty text are ignored. A shown Toast is cancelled before
        // the new one replaces it, so rapid calls do not queue. Toast.makeText needs a thread with
        // a Looper.
        if (context == null || text == null || text.equals("")) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 返回最后一个"."之后的部分, 没有内容时返回null
     */
    public static String getLastSegment(String fullName) {
        String[] strNat = null;
        // Splits on literal dots: "a.tar.gz" gives "gz" and "name" gives "name". "a." gives "a",
        // because split drops trailing empty strings, and "." gives an empty array and so null.
        if (!(fullName == null || fullName.equals("")))
            strNat = fullName.split("\\.");
        return (strNat != null && strNat.length > 0) ? strNat[strNat.length - 1] : null;
    }

    /**
     * 返回最后一个"."之后的扩展名, 没有则原样返回
     */
    public static String getFileExtension(String name) {
        if (name != null && name.length() > 0) {
            int lastIndexOf = name.lastIndexOf('.');
            // The name is cut only when a dot exists and is not the last character: "photo.jpg"
            // gives "jpg" and ".bashrc" gives "bashrc", while "photo." and "photo" come back
            // unchanged.
            if (lastIndexOf > -1 && lastIndexOf < name.length() - 1) {
                name = name.substring(lastIndexOf + 1);
            }
        }
        return name;
    }

    /**
     * 去掉开头的BOM字符
     */
    public static String removeBom(String src) {
        // Only one leading U+FEFF is removed; null passes through as null.
        return src != null && src.startsWith("\ufeff") ? src.substring(1) : src;
    }

    /**
     * 是否有效的邮箱
     *
     * @return -1:null 0:isInvalid 1:isValid
     */
    public static int isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return -1;
        }
        String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

        Pattern pat = Pattern.compile(strPattern);
        Matcher mat = pat.matcher(email);
        return mat.matches() ? 1 : 0;
    }

    /**
     * 从文本中提取所有网址
     *
     * @return 网址列表, 文本为空时返回null
     */
    public static List<String> getUrlList(String text) {
        // Null or empty text gives null, while non-empty text with no address gives an empty list.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Matches either a scheme form (http, https or ftp) or a form starting with "www", each
        // with a host whose last label has 2 to 4 letters and an optional port and path. Matches
        // are collected in text order.
        Matcher matcher = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)")
                .matcher(text);
        new StringBuilder().append("getUrl: ").append(text);
        List<String> urls = new ArrayList<>();
        while (matcher.find()) {
            String url = matcher.group();
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
            new StringBuilder().append("getUrl->").append(urls.size()).append(": ").append(url);
        }
        return urls;
    }

    /**
     * 格式化时长为 分:秒
     *
     * @return "" or format result
     */
    public static String formatMinutesSeconds(long msTime) {
        if (msTime < 0) {
            return "";
        }
        // minute is total minutes, not minutes within the hour: 3,725,000 ms gives seconds 5 and
        // minutes 62, so "62:05"; 65,000 ms gives "01:05". Negative input returns "" above.
        long millis = msTime % 1000;
        long allSecond = msTime / 1000;
        /** 每分钟秒数*/
        long seconed = allSecond % 60;
        /** 总分钟*/
        long minute = msTime / 60000;
        /** 小时数*/
        long hour = msTime / (60 * 60 * 1000);
        String min = minute < 10 ? "0" + minute : minute + "";
        String sec = seconed < 10 ? "0" + seconed : seconed + "";
        new StringBuilder().append("h:M:s:ms = ").append(hour).append(":").append(minute).append(":").append(seconed)
                .append(":").append(millis).append("   msTime:").append(msTime);
        return min + ":" + sec;
    }

    /**
     * 打印字节码(最多前100个)
     *
     * @param moreInfo 前缀信息
     * @param isHex    字节码以hex格式输出
     * @param b        字节码
     * @param offset   输出长度
     * @return 返回输出字串
     * @see #bytesToLong(byte[], int, int)
     */
    public static String formatBytesDump(String moreInfo, boolean isHex, byte[] b, int offset) {
        String result = "";
        // A null array or a non-positive offset gives "", with no header at all.
        if (b == null || offset <= 0) {
            return result;
        }
        int j = 0;
        // Dumps the first min(length, offset, 100) bytes. Example: 150 bytes with offset 120 give
        // the header "[100/150] HEX->{ ", 100 entries, then a note that 20 bytes were not shown.
        int nByteIndexMax = Math.min(b.length, offset);
        int dumpLengthMax = Math.min(100, nByteIndexMax);
        /*moreInfo*/
        result += (moreInfo != null ? moreInfo + " " : "");
        /*[偏量表]*/
        result += "[" + dumpLengthMax + '/' + b.length + "] " + (isHex ? "HEX" : "DEC") + "->{ ";
        for (j = 0; j < dumpLengthMax; j++) {
            // %02x on a Byte prints its unsigned two-digit form, so -1 appears as "ff". %-3d
            // prints the signed value left-aligned, so -1 appears as "-1 " followed by the
            // separator space.
            if (isHex)
                result += String.format(Locale.ENGLISH, "%02x ", b[j]);
            else
                result += String.format(Locale.ENGLISH, "%-3d ", b[j]);
        }
        // j ends at dumpLengthMax, so the remainder note appears only when more than 100 bytes
        // fall inside the requested range.
        if (j < nByteIndexMax)
            result += " ...(还有" + (nByteIndexMax - j) + "个字节没显示) ";
        /*[结尾]*/
        result += "}";
        return result;
    }


    /**
     * 格式化时长为 ms/s/min/h 中的一种
     */
    public static String formatDurationShort(long msDuration) {
        // Whole units are truncated: 59,999 gives "59 s" and 90,000 gives "1 min". Negative
        // durations fall into the first branch, e.g. -5 gives "-5 ms".
        long s = msDuration;
        if (s < 1000) {
            return String.format(Locale.ENGLISH, "%d ms", s);
        } else if (s < 60000) {
            return String.format(Locale.ENGLISH, "%d s", s / 1000);
        } else if (s < 3600000) {
            return String.format(Locale.ENGLISH, "%d min", s / 60000);
        } else {
            return String.format(Locale.ENGLISH, "%d h", s / 3600000);
        }
    }


    /**
     * 格式化时间字符串转时间戳
     *
     * @param format 时间格式
     * @param src    such as:"1999-03-28 06:00:00"
     * @return 时间戳, 失败为0
     */
    public static long parseDateToMillis(String format, String src) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(src))
            return 0;
        long timeStamp = 0;
        try {
            java.text.SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            // Parsing uses the device's default time zone and may stop before the end of src.
            // Failure prints a stack trace and returns 0, the same value as the epoch instant.
            timeStamp = sdf.parse(src).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * 格式化字节大小[用小写的b结尾]
     *
     * @return "?" || "0" || "1,024 b"
     */
    public static String formatByteSize(long byteValue) {
        String[] sizeSuffix = {"b", "Kb", "Mb", "Gb", "Tb"};
        // Zero and negative sizes give "0" with no unit.
        if (byteValue <= 0) {
            return "0";
        }
        // The index is the floor of the base-1024 logarithm: 1023 gives 0 ("1,023 b"), 1536 gives
        // about 1.06, so 1 ("1.5 Kb"), and 1,048,576 gives 2 ("1 Mb").
        int sizeIdx =
                (int)(Math.log10((double)byteValue) / Math.log10(1024));//以1024为底的对数即单位下标
        // Sizes of 1024^5 bytes or more give an index above 4, which has no suffix and is reported
        // as "?".
        if (sizeIdx < 0 || sizeIdx > sizeSuffix.length - 1) {
            return "?";
        } else {
            // The pattern keeps at most one decimal and groups thousands, using the default
            // locale's symbols.
            String sizeUnitStr = new DecimalFormat("#,##0.#").format(byteValue / Math.pow(1024, sizeIdx));
            return sizeUnitStr + " " + sizeSuffix[sizeIdx];
        }
    }

    /**
     * 格式化字节大小[用大写的B结尾]
     *
     * @return "?" || "0" || "1,024 B"
     */
    public static String formatByteSizeUpper(long msDuration) {
        String[] sizeSuffix = {"B", "KB", "MB", "GB", "TB"};
        long s = msDuration;
        if (s <= 0) {
            return "0";
        }
        // The argument is treated as a byte count, with the same index rule and "?" ceiling as
        // formatByteSize but uppercase units: 1536 gives "1.5 KB".
        int sizeIdx = (int)(Math.log10(s) / Math.log10(1024.0));
        if (sizeIdx < 0 || sizeIdx > sizeSuffix.length - 1) {
            return "?";
        }
        return new DecimalFormat("#,##0.#").format(s / Math.pow(1024.0, sizeIdx)) + " " + sizeSuffix[sizeIdx];
    }

    /**
     * 字符串转整数, 遇到非数字字符停止, 结果限制在int范围内
     */
    public static long parseIntClamped(String str) {
        // Null gives 0. Surrounding whitespace is trimmed before the sign check, and a blank
        // string also gives 0.
        if (str == null)
            return 0;
        str = str.trim();
        int len = str.length();
        long value = 0;
        if (len == 0)
            return 0;
        int i = 0;
        // An optional leading '+' or '-' is consumed before the digits; a sign with nothing after
        // it gives 0.
        int sign = 1;
        //是符号还是数字
        if (str.charAt(0) == '+')
            i++;
        else if (str.charAt(0) == '-') {
            sign = -1;
            i++;
        }
        // Parsing stops at the first non-digit: "12ab" gives 12 and "-0042" gives -42.
        for (; i < len; i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9')//整型检查就到这
                break;
            value = (value * 10) + (str.charAt(i) - '0');
            // Accumulation stops once the value reaches the int maximum, so the long cannot
            // overflow however many digits follow.
            if (value >= 2147483647)
                break;
        }
        long number = value * sign;
        // The result is clamped to the int range. "-2147483649" breaks at 2147483649 and returns
        // Integer.MIN_VALUE, and "99999999999" returns Integer.MAX_VALUE.
        if (number <= Integer.MIN_VALUE) return -2147483648;
        if (number >= Integer.MAX_VALUE) return 2147483647;
        return number;
    }

    /**
     * 字节数组(大端)转换长整型数字
     */
    public static long bytesToLong(byte[] b, int index, int size) {
        // A null array or an index outside the array gives 0.
        if (b == null || index < 0 || b.length <= index) return 0;
        long number = 0;
        // Reads big-endian and clips the range to the array end: {0x01, 0x02, 0x03} with index 1
        // and size 2 gives 0x0203 = 515. A size of 0 or less gives 0, and bytes past the eighth
        // push the earliest ones out.
        for (int j = index; j < Math.min(b.length, index + size); j++) number = (number << 8) | (b[j] & 0xFF);
        return number;
    }

    /**
     * 测量文字在EditText中的宽度
     */
    public static float measureEditTextWidth(String text, EditText editText) {
        // text must be non-null. It is measured with the EditText's current paint as one unwrapped
        // line.
        if (editText == null) {
            return 0;
        } else {
            return editText.getPaint().measureText(text);
        }
    }

    /**
     * 测量textView文字的宽度
     */
    public static float measureTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        } else {
            // Measures the whole text as a single line with the view's paint, ignoring wrapping,
            // padding and compound drawables.
            return textView.getPaint().measureText(textView.getText().toString());
        }
    }

    public static float getDesiredWidth(CharSequence text, TextPaint paint) {
        // Layout.getDesiredWidth splits at newlines and returns the width of the widest line.
        return Layout.getDesiredWidth(text, paint);
    }

    /**
     * 得到实际显示的宽度,高度
     */
    public static PointF getTextBounds2(TextView textView) {
        // A null view or empty text gives (0, 0).
        PointF ret = new PointF(0, 0);
        String text = null;
        if (textView != null) {
            text = textView.getText().toString();
        }
        if (TextUtils.isEmpty(text)) {
            return ret;
        }
        Rect bounds = new Rect();
        // getTextBounds gives the tight glyph box, which can be narrower than the advance width
        // from measureTextWidth.
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        ret.set(bounds.width(), bounds.height());
        return ret;
    }

    // 为图片加白色圆形边框, 并返回圆形Drawable
    public static Drawable createCircleDrawable(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The square side is the shorter bitmap side plus 20. A 120x80 bitmap gives 100 and is
        // drawn at (-10, 10), so 10 px is cropped left and right and 10 px of margin is left top
        // and bottom.
        int length = Math.min(width, height) + 20;
        Bitmap circleBitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawBitmap(bitmap, (length - width) / 2, (length - height) / 2,
                null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
        paint.setColor(Color.WHITE);
        // The 20 px stroke is centred on a circle of radius length/2, so its outer half falls
        // outside the bitmap and about 10 px of white stays visible. The square canvas lets width
        // serve for both centre coordinates.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, length / 2, paint);

        Resources resources = context.getResources();
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, circleBitmap);
        roundedDrawable.setGravity(Gravity.CENTER);
        // setCircular clips the drawable to a circle when drawn, hiding the square corners.
        roundedDrawable.setCircular(true);
        return roundedDrawable;
    }

    /**
     * Returns an intent to launch the application details settings screen for
     * this app.
     *
     * @param context context
     * @see android.provider.Settings#ACTION_APPLICATION_DETAILS_SETTINGS
     */
    public static Intent appDetailsIntent(Context context) {
        final Intent intent = new Intent();
        // A null context gets an intent with no action or data, which starts nothing useful.
        // openPermissionSettings checks for null before calling.
        if (context == null) {
            return intent;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts gives "package:" followed by the package name, the form the settings
        // action expects.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * 跳转应用信息界面并等待结果。
     *
     * @param activity 上下文
     */
    public static void openAppDetailsSettingsForResult(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        // The settings screen is kept out of the recent-apps list. Its result comes back through
        // onActivityResult with requestCode.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转应用信息界面。
     *
     * @param activity 上下文
     */
    public static void openAppDetailsSettings(@NonNull Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * 跳转小米权限管理
     *
     * @param context 上下文
     */
    public static void openMiuiPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent localIntent = null;
        try {
            // Tries one editor component and, if starting it throws (e.g.
            // ActivityNotFoundException), a second one. If both fail the app-details screen opens.
            localIntent =
                    new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(localIntent);
        } catch (Exception e) {
            try {
                localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(localIntent);
            } catch (Exception e1) {
                // This final fallback runs inside the catch, so an exception here propagates to
                // the caller.
                context.startActivity(appDetailsIntent(context));
            }
        }
    }

    /**
     * 跳转华为权限管理
     *
     * @param context 上下文
     */
    public static void openHuaweiPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Targets an explicit component, so a device without it throws and the catch opens the
            // app-details screen instead.
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // As with the other vendor openers, a failure of this fallback start propagates to the
            // caller.
            context.startActivity(appDetailsIntent(context));
        }
    }

    /**
     * 跳转魅族权限管理系统
     *
     * @param context 上下文
     */
    public static void openMeizuSecuritySettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Uses a vendor action plus a package-name extra. If no Activity handles it, the
            // exception is printed and app details open instead.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.sys.lummic");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(appDetailsIntent(context));
        }
    }

    /**
     * 分享Excel文件。7.0及以上通过FileProvider共享
     *
     * @return -1 参数为空, 0 已处理
     */
    public static int shareExcelFile(Activity activity, String filePath, String shareTip, int requestCode) {
        if (activity == null || filePath == null) {
            return -1;
        }
        File file = new File(filePath);

        // A missing file shows a failure Toast but still returns 0, so 0 does not mean a share was
        // started.
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared for the app; the other share
                // methods build it from getPackageName(). getUriForFile throws
                // IllegalArgumentException for files outside the configured paths.
                Uri apkURI = FileProvider.getUriForFile(activity, "com.sys.lummic.fileprovider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("application/vnd.ms-excel");

            // setFlags replaces every flag set so far, including the read grant added at 1186,
            // which is why the grant is added again on the next line.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(shareIntent, shareTip));
        } else {
            Toast.makeText(activity, activity.getString(R.string.rqFail), Toast.LENGTH_SHORT).show();
        }
        return 0;
    }

    /**
     * 分享视频并等待结果。
     *
     * @return -1 参数为空, -2 获取Uri失败, 0 已处理
     * @see #queryOrInsertMediaUri(Context, String, Uri)
     */
    public static int shareVideoForResult(Activity activity, String moviePath, String shareTip, int requestCode) {
        if (activity == null || moviePath == null) {
            return -1;
        }
        int type;
        Uri movieUri;
        // Below API 24 the media store is searched, internal collection first, then external. type
        // records the source (0 internal, 1 external tried, 2 FileProvider) only for the log text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            movieUri = queryOrInsertMediaUri(activity, moviePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (movieUri == null) {
                movieUri = queryOrInsertMediaUri(activity, moviePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                type = 1;
            } else {
                type = 0;
            }
        } else {
            movieUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(moviePath));
            type = 2;
        }

        // -2 is returned only when no content Uri could be obtained.
        if (movieUri == null) {
            return -2;
        }

        new StringBuilder().append("ShareVideo: [").append(type).append("]:").append(movieUri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setFlags runs before addFlags, so the read and write grants on the next line survive.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, movieUri);
        // The chooser result returns to this Activity's onActivityResult under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, shareTip), requestCode);
        return 0;
    }

    /**
     * 分享视频。
     *
     * @return -1 参数为空, -2 获取Uri失败, 0 已处理
     * @see #queryOrInsertMediaUri(Context, String, Uri)
     */
    public static int shareVideos(Context context, String moviePath, String shareTip) {
        if (context == null || moviePath == null) {
            return -1;
        }
        int type;
        Uri movieUri;
        // Uses the same Uri selection as shareVideoForResult, but starts the chooser without
        // waiting for a result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            movieUri = queryOrInsertMediaUri(context, moviePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (movieUri == null) {
                movieUri = queryOrInsertMediaUri(context, moviePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                type = 1;
            } else {
                type = 0;
            }
        } else {
            movieUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(moviePath));
            type = 2;
        }

        if (movieUri == null) {
            return -2;
        }

        new StringBuilder().append("ShareVideos: [").append(type).append("]:").append(movieUri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, movieUri);
        context.startActivity(Intent.createChooser(intent, shareTip));
        return 0;
    }


    /**
     * 分享任意文件。先查媒体库, 再用FileProvider。
     *
     * @return -1 参数为空, -2 获取Uri失败, 0 已处理
     * @see #queryOrInsertMediaUri(Context, String, Uri)
     */
    public static int shareFile(Context context, String filePath, String shareTip) {
        if (context == null || filePath == null) {
            return -1;
        }
        // The media-store lookup runs on every API level, using the video collections whatever the
        // file type. On API 29 and up it goes through FileUriHelper.getMediaUri. FileProvider is
        // the last resort.
        Uri shareUri = queryOrInsertMediaUri(context, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (shareUri == null) {
            shareUri = queryOrInsertMediaUri(context, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (shareUri == null) {
            shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        }
        if (shareUri == null) {
            return -2;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The wildcard MIME type leaves target filtering to the receiving apps, since the file
        // type is unknown here.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        context.startActivity(Intent.createChooser(intent, shareTip));
        return 0;
    }

    /**
     * 分享单张或多张图片。
     *
     * @return -1 参数为空, -2 没有可分享的图片, 0 已处理
     * @see #getImageContentUri(Context, String, Uri)
     */
    public static int shareImages(Activity activity, List<String> imgPaths, String tip, int requestCode) {
        if (activity == null || imgPaths == null) {
            return -1;
        }
        Intent shareIntent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<>();
        // Copies the list into an array; share order follows the list order.
        String[] path = imgPaths.toArray(new String[]{});
        for (String filePath : path) {
            int type = 1;
            Uri imageUri;
            // Below API 24 images are looked up in the external collection first and the internal
            // one second, the reverse of the video order.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = getImageContentUri(activity, filePath, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (imageUri == null) {
                    imageUri = getImageContentUri(activity, filePath, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                } else {
                    type = 0;
                }
            } else {
                type = 2;
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
            }

            // Paths that yield no Uri are skipped, so the remaining images are still shared.
            if (imageUri == null) {
                continue;
            }

            imageUris.add(imageUri);
            new StringBuilder().append("ShareImages: [").append(type).append("]:").append(imageUri);

        }
        // No Uri gives -2. One Uri goes out as ACTION_SEND with a single stream, and several go as
        // ACTION_SEND_MULTIPLE with a Uri list.
        if (imageUris.size() == 0) {
            return -2;
        } else if (imageUris.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            activity.startActivity(Intent.createChooser(shareIntent, tip));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            activity.startActivity(Intent.createChooser(shareIntent, tip));
        }


        return 0;
    }

    /**
     * Appended to the full media path, extension included, to name the thumbnail file.
     */
    public static final String THUMB_SUFFIX = ".pic";

    /**
     * 为此视频文件创建缩略图(路径+THUMB_SUFFIX)
     *
     * @param path 请求的媒体源文件
     */
    public static boolean setVideoThumb(String path) {
        // MINI_KIND requests the small thumbnail size. A null bitmap, when no frame can be
        // decoded, makes the method return false without creating a file.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (null == bitmap)
            return false;
        // "/x/a.mp4" gives "/x/a.mp4.pic". The file holds PNG data whatever its suffix.
        File thumb = new File(path + THUMB_SUFFIX);
        boolean createSucc;

        try {
            // createNewFile returns false when the file already exists; that is not treated as
            // failure, and the stream below overwrites it. Only an IOException aborts.
            thumb.createNewFile();
            createSucc = true;
        } catch (IOException e) {
            createSucc = false;
            new StringBuilder().append("CreateThumb: 创建失败：").append(thumb.getPath());
        }
        if (!createSucc) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            new StringBuilder().append("创建缩略图：").append(thumb.getPath());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 保存图片为JPEG文件(已存在则先删除)
     */
    public static void saveBitmapJpeg(Bitmap bitmap, String path) {
        if (bitmap != null && path != null) {
            File file = new File(path);
            if (file.exists()) {
                // An existing file is deleted before writing; the delete result is not checked.
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Any write failure is only printed, so the caller gets no signal that the file
                // was not saved.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把图片插入到系统相册
     *
     * @return 图片的Uri字串, 失败为null
     */
    public static String insertImageToGallery(Context context, String imagePath) {
        String result;
        try {
            // imagePath serves as the source file, the title and the description. A
            // FileNotFoundException gives null.
            result = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, imagePath, imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * 获取图片文件在媒体库中的Uri, 没有则插入.<br>
     * API29及以上直接转换文件
     */
    public static Uri getImageContentUri(Context context, String filePath, Uri mediaUri) {

        Uri imageUri = null;
        if (context == null || filePath == null || filePath.equals(""))
            return imageUri;
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            // A missing file is logged with its path and returns null before any media-store work.
            Logger.info(TAG, "getImageContentUri: 路径不存在:%s", filePath);
            return null;
        }
        // exceptionType records the last step reached (1 API 29 path, 2 row found, 3 insert
        // attempted) and is logged only when no Uri results.
        int exceptionType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = FileUriHelper.getMediaUri(context, imageFile, true);
            exceptionType = 1;
        } else {
            String absolutePath = imageFile.getAbsolutePath();
            // 根据文件路径查询媒体库中的 Uri
            Cursor cursor = context
                    .getContentResolver()
                    .query(mediaUri, new String[] {"_id"}, "_data=?", new String[] {absolutePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    exceptionType = 2;
                    int columnIndex = cursor.getColumnIndex("_id");
                    if (columnIndex >= 0) {
                        long id = cursor.getLong(columnIndex);//图片所在数据库中的id
                        imageUri = Uri.withAppendedPath(mediaUri, "" + id);
                    }
                }
                cursor.close();
            }

            // Inserts whenever no Uri came from the query: a null cursor, no matching row or a
            // missing column. This makes it more eager than queryOrInsertMediaUri.
            if (imageUri == null) {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                imageUri = context.getContentResolver().insert(mediaUri, values);
                exceptionType = 3;
            }
        }

        if (imageUri == null) {
            Logger.info(TAG, "getImageContentUri 加载异常[%d]:%s", exceptionType, filePath);
        }

        return imageUri;
    }

    /**
     * 获取视频文件在媒体库中的Uri(先内部后外部)
     */
    public static Uri getVideoContentUri(Context context, String filePath) {
        if (context == null || filePath == null || filePath.equals("")) {
            return null;
        }
        // The internal collection is tried first and the external one only when that gives null.
        // From API 29 both calls go through FileUriHelper.
        Uri uri = queryOrInsertMediaUri(context, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        return uri == null ? queryOrInsertMediaUri(context, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI) : uri;
    }

    public static final int FT_DEFAULT = 0;
    public static final int FT_TEXT = 1;

    /**
     * <p>遍历某个文件夹内指定后缀的文件(不递归)</p>
     *
     * @return 匹配的文件数; -1 路径为空, -2 路径异常/不存在, -3 不是文件夹, -4 无法列出文件
     */
    public static int listFilesFiltered(String parentDir, FileCallback c, String... suffix) {
        File file = null;
        // Error codes come before any listing: -1 for an empty path, -2 when FileUtil.fileExists
        // reports false, -3 for a non-directory, -4 when listFiles returns null.
        if (TextUtils.isEmpty(parentDir))
            return -1;
        if (!FileUtil.fileExists(parentDir)) {
            new StringBuilder().append("件夹路径 异常/不存在：").append(parentDir);
            return -2;
        } else
            file = new File(parentDir);
        if (!file.isDirectory()) {
            new StringBuilder().append("不是文件夹路径：").append(parentDir);
            return -3;
        }
        // listFiles returns null on an I/O error, which is mapped to -4.
        File[] files = file.listFiles();
        if (files == null) {
            return -4;
        } else
            new StringBuilder().append("加载路径[").append(files.length).append("]: ").append(parentDir);
        int count = 0;
        // Only direct children are checked, and directories are tested by name like files. The
        // callback fires once per match, in listFiles order, which is unspecified.
        for (File file1 : files) {
            if (isExtensionIn(file1.getName(), suffix)) {
                count ++;
                if (c != null)
                    c.onFile(file1);
            }
        }
        return count;
    }

    /**
     * <p>Whether the file name has any of the given extensions (case-insensitive).</p>
     */
    public static boolean isExtensionIn(String filename, String... ext) {
        // The extension comes from getLastSegment and is compared without a dot. "a.JPG" with
        // "jpg" is true, "a.jpg" with ".jpg" is false, and "jpg" with no dot is true because the
        // whole name is compared.
        String fileExt = getLastSegment(filename);
        if (fileExt == null || fileExt.equals(""))
            return false;
        // With no extensions given, nothing matches, so listFilesFiltered then counts 0.
        if (ext == null || ext.length == 0)
            return false;
        boolean match = false;
        for (String extSegment : ext) {
            if (fileExt.equalsIgnoreCase(extSegment))
                return true;
        }
        return match;
    }

    /**
     * <p>Whether the string ends with any of the given suffixes (case-insensitive).</p>
     */
    public static boolean endsWithAny(String src, String... suffix) {
        // Both sides are uppercased, so "A.Mp4" ends with ".mp4" and the suffix may include a dot.
        // Every suffix element must be non-null.
        if (!TextUtils.isEmpty(src) && suffix != null && suffix.length != 0) {
            String upper = src.toUpperCase();
            for (String each : suffix) {
                if (upper.endsWith(each.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>拼接父目录和孩子文件</p><br>
     */
    public static String joinPath(String parent, String child) {
        if (TextUtils.isEmpty(parent))
            return child;
        // Checks only the parent's last character: ("a/", "b") and ("a", "b") both give "a/b". The
        // child is not trimmed, so ("a", "/b") gives "a//b".
        String lastPath = parent.substring(parent.length() - 1, parent.length());
        return lastPath.equals("/") ? (parent + child) : (parent + '/' + child);
    }

    /**
     * <p>从文本中匹配出网址</p>
     */
    public static String[] extractDomains(String src) {
        String regex =
                "(((https|http)?://)?([a-z0-9]+[.])|(www.))\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4e00-\u9fa5]]+)+)?([.][a-z0-9]{0,}+|/?)";// 匹配出url
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(src);
        // src must be non-null. The array has src.length() / 5 slots, and slots after the last
        // match stay null.
        String[] result =
                new String[src.length() / 5];
        int i = 0;
        while (m.find()) {
            result[i] = m.group();
            i++;
        }
        return result;
    }

    /**
     * 获取连接的WiFi名称
     */
    public static String getWifiSsid(Context context) {
        String ssid = null;
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // Reads the SSID only when the active network is Wi-Fi. Surrounding quotes are
                // stripped, e.g. "\"net\"" becomes net.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ssid = activeNetworkInfo.getExtraInfo();
                    if (ssid != null) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the first source gave null or empty, WifiManager's current connection SSID is used
        // instead, also with its quotes removed.
        if (TextUtils.isEmpty(ssid)) {
            String wifiSsid = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getSSID();
            if (wifiSsid != null) {
                ssid = wifiSsid.replaceAll("\"", "");
            }
        }
        return ssid;
    }

    /**
     * 厘米/秒 转 千米/小时
     */
    public static double cmPerSecondToKmPerHour(double value) {
        // 1 cm/s is 0.01 m/s, times 3.6, which gives 0.036 km/h; 100 cm/s gives 3.6 km/h.
        return value * 0.036;
    }

    /**
     * 厘米/秒 转 英里/小时
     */
    public static double cmPerSecondToMilesPerHour(double value) {
        // Chains through kilometres: 100 cm/s gives 3.6 km/h, which gives about 2.237 mph.
        return kmToMiles(cmPerSecondToKmPerHour(value));
    }

    public static double kmToMiles(double value) {
        return value * 0.621371192237;
    }

    public static double metersToKm(double value) {
        return value * 0.001;
    }

    public static double metersToMiles(double value) {
        // Equals metersToKm followed by kmToMiles: 0.001 x 0.621371192237.
        return value * 0.000621371192237;
    }

    /**
     * 米/秒 转 千米/小时
     */
    public static double metersPerSecondToKmPerHour(double value) {
        // 10 m/s gives 36 km/h.
        return value * 3.6;
    }

    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorStateList getColorStateList(Context context, @ColorRes int colorRes) {
        // Resolves with the application's resources but the caller's theme, so theme attributes in
        // the list follow the passed context.
        return getAppResources(context).getColorStateList(colorRes, context.getTheme());
    }

    public static Drawable getDrawable(Context context, @DrawableRes int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static float getDimension(Activity activity, @DimenRes int dimenRes) {
        return activity.getResources().getDimension(dimenRes);
    }

    public static float getDimensionPixelSize(Activity activity, @DimenRes int dimenRes) {
        // The integer pixel size is widened to float on return.
        return activity.getResources().getDimensionPixelSize(dimenRes);
    }

    public static String getString(Context context, @StringRes int stringRes) {
        return getAppResources(context).getString(stringRes);
    }

    public static Resources getAppResources(Context context) {
        // Application-context resources do not carry Activity-level configuration overrides.
        return context.getApplicationContext().getResources();
    }

    /**
     * 华为手机是否有刘海
     */
    public static boolean hasNotchHuawei(Context context) {
        try {
            // Any Throwable, including a missing class on devices without it, gives false.
            Class c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) c.getMethod("hasNotchInScreen").invoke(c);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * OPPO手机是否有刘海
     */
    public static boolean hasNotchOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * VIVO手机是否有刘海
     */
    public static boolean hasNotchVivo(Context context) {
        try {
            Class c = context.getClassLoader().loadClass("android.util.FtFeature");
            // Any Throwable gives false, so a device without this class reports no notch.
            return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(c, 0x20);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 是否有刘海(各厂商方式及系统DisplayCutout)
     */
    public static boolean hasNotch(Activity activity) {
        // The checks short-circuit in order. The first reads the property only on one
        // manufacturer. The last needs the decor view attached, or getDisplayCutout returns null.
        return getSystemPropertyInt("ro.miui.notch", activity) == 1 || hasNotchHuawei(activity)
                || hasNotchOppo(activity) || hasNotchVivo(activity) || getDisplayCutout(activity) != null;
    }

    public static DisplayCutout getDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Below API 28, or before the view is attached (root insets are null then), the method
        // returns null.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**
     * 屏幕长宽比是否不小于1.97(结果只计算一次)
     */
    public static boolean isLongScreen(Context context) {
        // The result is cached in static fields for the life of the process, so later calls ignore
        // their context. Sorting the sides makes orientation irrelevant.
        if (longScreenChecked) {
            return longScreen;
        }
        longScreenChecked = true;
        longScreen = false;
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float shortSide;
            float longSide;
            if (point.x < point.y) {
                shortSide = point.x;
                longSide = point.y;
            } else {
                longSide = point.x;
                shortSide = point.y;
            }
            // 1080x2340 gives about 2.17, so long; 1080x1920 gives about 1.78, so not long. A zero
            // short side divides to Infinity and counts as long.
            if (longSide / shortSide >= 1.97F) {
                longScreen = true;
            }
        }
        return longScreen;
    }

    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes the system bars, so this is the full physical height, not the app's
        // usable area.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    /**
     * 软键盘是否弹出
     */
    public static boolean isKeyboardShown(Activity activity) {
        int height = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: decor height 2400 with the keyboard up gives a visible bottom of 1400 and 1600
        // > 1400, so shown. With no keyboard the bottom is 2400, so not shown. The bar difference
        // keeps a navigation bar from counting as a keyboard.
        return height * 2 / 3 > rect.bottom + getNavBarHeightDiff(activity);
    }

    public static void hideKeyboard(@NonNull Activity activity) {
        // peekDecorView returns null before the decor view exists, and the method then does
        // nothing.
        View view = activity.getWindow().peekDecorView();
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Logger.log(TAG, "隐藏键盘");
        }
    }

    public static void hideSoftInput(@NonNull Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token must be non-null, so the EditText has to be attached. The service
        // itself is not null-checked.
        if (inputMethodManager.isActive() && editText != null && editText.getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 清除缓存后加载网页
     */
    public static void loadWebPage(WebView webView, String url, WebViewClient client) {
        if (webView == null) {
            return;
        }
        // clearCache(true) removes disk-cached files as well as the in-memory cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.loadUrl(url);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired, going to the network
        // only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        new StringBuilder().append("网页加载: ").append(url);
    }

    /**
     * 用系统浏览器打开网址
     */
    public static void openWebUrl(@NonNull Context context, @NonNull String url) {
        new StringBuilder().append("openWebUrl 0: ").append(url).append("  isMain:").append(isMainThread());
        Uri uri = Uri.parse(url);
        // If no Activity handles ACTION_VIEW for the Uri, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        new StringBuilder().append("openWebUrl 1: ").append(uri);
    }

    /**
     * 定位服务已开启且有定位权限
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        int locationMode;
        try {
            // A location mode of 0 means location is off, and a missing setting is treated as 0.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            locationMode = 0;
        }
        // 0 is PERMISSION_GRANTED; either coarse or fine permission is enough.
        boolean coarse = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0;
        boolean fine = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        return locationMode != 0 && (coarse || fine);
    }

    public static boolean isMainThread() {
        // A thread without a Looper has myLooper() null, so it reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isSdcardMounted() {
        // A read-only mount has a different state string, so it reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 启动Activity(CLEAR_TOP | SINGLE_TOP)
     */
    public static void startActivityClearTop(Context context, Class<?> cls, Bundle bundle) {
        if (cls != null && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, cls);
            // If the target is already in the task, the Activities above it are cleared and, being
            // single-top, it gets onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        if (cls != null && activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        if (cls != null && activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // The result returns to this Activity's onActivityResult under requestCode. A null
            // class or activity starts nothing.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 启动Activity并等待结果(CLEAR_TOP | SINGLE_TOP)
     */
    public static void startActivityForResultClearTop(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        if (cls != null && activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, cls);
            // Combines clear-top reuse with a result callback; the extras bundle is copied into
            // the intent only when non-null.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 圆角加描边背景
     */
    public static void setRoundBackground(int color, int strokeWidth, int strokeColor, float radius, View view) {
        if (view == null) {
            return;
        }
        // A new drawable is built on every call and replaces the whole background. strokeWidth is
        // in pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }

    /**
     * 各角不同圆角加描边背景
     */
    public static void setCornersBackground(int color, int strokeWidth, int strokeColor, float[] radii, View view) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // radii needs eight values, an x/y pair per corner, starting top-left and going clockwise.
        drawable.setCornerRadii(radii);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }

    /**
     * 按下时显示不同的文字颜色
     */
    public static void setPressedTextColor(Context context, TextView textView, int normalColor, int pressedColor) {
        if (context != null && textView != null) {
            // The first matching state wins: pressed and enabled gives pressedColor, enabled gives
            // normalColor, and the empty set catches everything else, such as disabled.
            int[] colors = {pressedColor, normalColor, normalColor};
            int[] emptyState = new int[0];
            int[][] states = {{android.R.attr.state_pressed, android.R.attr.state_enabled}, {android.R.attr.state_enabled},
                    emptyState};
            textView.setTextColor(new ColorStateList(states, colors));
        }
    }

    /**
     * 按下时显示不同的背景图(负的资源id表示无图)
     */
    public static void setPressedBackground(Context context, View view, int normalRes, int pressedRes) {
        // Zero ids skip the call entirely, while a negative id leaves that state with no drawable.
        // normalRes -1 with a valid pressedRes shows a background only while pressed.
        if (context != null && view != null && normalRes != 0 && pressedRes != 0) {
            StateListDrawable drawable = new StateListDrawable();
            Drawable normal = normalRes < 0 ? null : context.getResources().getDrawable(normalRes);
            Drawable pressed = pressedRes >= 0 ? context.getResources().getDrawable(pressedRes) : null;
            // States are added most specific first, because the first state set that matches the
            // view's state is the one drawn.
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            drawable.addState(new int[0], normal);
            view.setBackground(drawable);
        }
    }

    public static void vibrate(Context context, long durationMs) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // durationMs is in milliseconds, and the app needs the VIBRATE permission for this
            // call.
            vibrator.vibrate(durationMs);
        }
    }

    /**
     * This is an instance method, unlike the static vibrate, so it needs an AppUtils object.
     */
    public void cancelVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 0到999999之间的随机数
     */
    public static int randomInt() {
        // Math.random() lies in [0, 1), so after truncation the result ranges from 0 to 999999.
        return (int) (Math.random() * 1E06);
    }

    /**
     * 设置列表项的宽高
     */
    public static void setAbsListLayoutSize(float x, float y, float width, float height, View view) {
        if (view == null) {
            return;
        }
        // Existing params must be AbsListView.LayoutParams, or the cast throws ClassCastException.
        // Missing params are created new, and x and y are not applied.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams((int) width, (int) height);
        } else {
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
        }
        view.setLayoutParams(layoutParams);
    }

    public static void setFrameLayoutParams(float left, float top, float width, float height, View view) {
        if (view == null) {
            return;
        }
        // Replaces the view's params outright with FrameLayout params, so any earlier gravity is
        // dropped. Only the left and top margins are set; right and bottom are 0.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        params.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(params);
    }

    public static void setLinearLayoutParams(float left, float top, float width, float height, View view) {
        if (view == null) {
            return;
        }
        // New LinearLayout params carry weight 0 and replace any earlier weight or gravity.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams((int) width, (int) height);
        params.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(params);
    }

    public static void setFrameLayoutPosition(float left, float top, float width, float height, View view) {
        if (view == null) {
            return;
        }
        // Performs the same steps as setFrameLayoutParams: frame params with left and top margins.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        params.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(params);
    }

    public static void setViewSize(float width, float height, View view) {
        if (view == null) {
            return;
        }
        // Plain ViewGroup.LayoutParams carry no margins, so only the size changes.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
    }

    // Other names the callers use for the methods above.
    public static void setFrameMargins(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    /**
     * These aliases all forward unchanged to setFrameLayoutParams, so changing that method changes
     * every one of them.
     */
    public static void setViewRect(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void setBounds(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void setViewBounds(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void setFrame(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void layoutView(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void layoutGroup(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void setFrameSize(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    public static void setLayoutSize(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    // Also sizes list rows: a ListView turns the frame params of a row into its own.
    public static void setViewSize(float left, float top, float width, float height, View view) { setFrameLayoutParams(left, top, width, height, view); }
    /**
     * Resolves to the three-argument setViewSize, which sets plain params, not to the
     * five-argument frame overload.
     */
    public static void setSize(float width, float height, View view) { setViewSize(width, height, view); }
    public static void setRoundRectBackground(int color, int strokeWidth, int strokeColor, float radius, View view) { setRoundBackground(color, strokeWidth, strokeColor, radius, view); }
    public static void setRoundBackgroundCorners(int color, int strokeWidth, int strokeColor, float[] radii, View view) { setCornersBackground(color, strokeWidth, strokeColor, radii, view); }
    public static void setCornerBackground(int color, int strokeWidth, int strokeColor, float[] radii, View view) { setCornersBackground(color, strokeWidth, strokeColor, radii, view); }
    public static void setTextColorState(Context context, TextView textView, int normalColor, int pressedColor) { setPressedTextColor(context, textView, normalColor, pressedColor); }
    public static void setStateBackground(Context context, View view, int normalRes, int pressedRes) { setPressedBackground(context, view, normalRes, pressedRes); }
    public static void startActivityWithBundle(Activity activity, Class<?> cls, Bundle bundle) { startActivity(activity, cls, bundle); }
    public static void openActivity(Activity activity, Class<?> cls, Bundle bundle) { startActivity(activity, cls, bundle); }
    /**
     * Returns the full physical height, system bars included, from getRealScreenHeight.
     */
    public static int getScreenHeight(Context context) { return getRealScreenHeight(context); }
    public static void hideSoftInput(@NonNull Activity activity) { hideKeyboard(activity); }
    public static void hideEditTextKeyboard(@NonNull Context context, EditText editText) { hideSoftInput(context, editText); }
    public static float getTextWidth(TextView textView) { return measureTextWidth(textView); }
    /**
     * Forwards to formatBytesDump, keeping the same 100-byte cap and header format.
     */
    public static String logBytes(String moreInfo, boolean isHex, byte[] b, int offset) { return formatBytesDump(moreInfo, isHex, b, offset); }
    public static void setupWebView(WebView webView, String url, WebViewClient client) { loadWebPage(webView, url, client); }

    /**
     * 通过反射获取存储卷路径
     */
    public static String getVolumePath(Context context, int index) {
        // Calls the hidden getVolumePaths method by reflection; any failure is printed and gives
        // null.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String path = null;
        try {
            String[] paths = (String[]) storageManager.getClass().getMethod("getVolumePaths")
                    .invoke(storageManager);
            // An index past the end gives null. A negative index throws inside the try and is
            // likewise returned as null.
            return paths.length > index ? paths[index] : path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p> 文件遍历 </p>
     *
     * @see #listFilesFiltered(String, FileCallback, String...)
     */
    public interface FileCallback {
        /**
         * Called synchronously, once per matching child, before listFilesFiltered returns its
         * count.
         */
        void onFile(File each);
    }
}
