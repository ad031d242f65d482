/*
 * Provides a base activity that builds a shared screen frame of four content containers plus a
 * background layer holding a prompt view and a loading view, measures the screen into layout
 * values, and runs permission requests that report 1, 0 or -1. onCreate sets things up in a fixed
 * order: window flags, registration with lxApplication, layout inflation, view lookup, the
 * orientation listener, then updateLayout, the onSetup hook and the onSizeChanged hook. Subclasses
 * fill the containers in onSetup and react through onSizeChanged, onRotationChanged and
 * onUiRefresh. The request methods store their outcome in per-group fields, which
 * onRequestPermissionsResult later raises to 1 when the user grants. Language is applied through
 * LocaleUtils when the context is attached, on create, on start and on configuration change.
 */
package com.sys.lummic.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxLoadView;
import com.sys.lummic.lxView.lxPromitView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.FileUtil;
import unnamed.AppUtils;
import androidx.core.content.ContextCompat;
import unnamed.LocaleUtils;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

/**
 * 基类Activity
 */
public class ActBasic extends AppCompatActivity {

    /**
     * Shared formatters with a fixed English locale, so their output does not follow the device
     * language; in dateTimeFormat the "SS" part pads milliseconds to at least two digits.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static final String TAG = "ActBasic";
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult; REQUEST_DELETE_LOG is matched in onActivityResult instead.
     */
    public static final int REQUEST_LOCATION = 100;
    public static final int REQUEST_STORAGE = 101;
    public static final int REQUEST_BLUETOOTH = 102;
    public static final int REQUEST_DELETE_LOG = 1000;

    //-------------------------------------------------------------------------------
    //页面标识
    public String pageTag = "";

    /**
     * Holds the display rotation last seen by the orientation listener, as a Surface.ROTATION_*
     * value; the listener compares against it so each change is handled once.
     */
    public int lastRotation = 0; //最后 · 旋转 · 方向

    public OrientationEventListener orientationListener = null; //屏幕方向检测
    /**
     * These fields follow requestPermission's convention: 1 means granted; 0 means not granted or
     * a request was launched; -1 means the user must grant in system settings. They start at 0,
     * and onRequestPermissionsResult only ever raises them to 1.
     */
    public int locationPermResult = 0;
    public int storagePermResult  = 0;
    public int bluetoothPermResult  = 0;
    public ViewGroup bgView = null;
    /**
     * Content containers keyed 0 to 3 and filled from the layout in onCreate; subclasses read them
     * through getMainView inside onSetup.
     */
    public final Map<Integer, ViewGroup> mainViews = new HashMap<>();

    public lxLoadView  loadView    = null;
    public lxPromitView promptView = null;

    /**
     * When this is true, exitApp needs two back presses within 2000 ms; lastBackPressTime holds
     * the currentTimeMillis of the press that showed the hint.
     */
    public boolean doubleBackExit = false;
    public long lastBackPressTime = 0;

    //-------------------------------------------------------------------------------
    public boolean isLargeScreen = false;

    /**
     * Recomputed by updateLayout: scaleFactor receives AppUtils.getStatusBarHeightCompat,
     * screenWidth is the display width, contentHeight is the height minus the bars, and unitSize
     * is 2% of the shorter side.
     */
    public float scaleFactor = 0.0f;
    public float screenWidth   = 0.0f;
    public float contentHeight = 0.0f;
    public float unitSize      = 0.0f;

    //-------------------------------------------------------------------------------

    public static int getLastRotation(ActBasic basic) {
        return basic.lastRotation;
    }

    /**
     * Static accessors that the anonymous OrientationEventListener in onCreate uses to read and
     * update lastRotation.
     */
    public static void setLastRotation(ActBasic basic, int rotation) {
        basic.lastRotation = rotation;
    }

    /**
     * Requests Bluetooth scan and connect together through requestPermissions. Below Android 12
     * (S) it returns 0 and leaves bluetoothPermResult unchanged, so the field keeps its earlier
     * value, which is 0 at first.
     */
    public int requestBluetoothPermission(final boolean reqPower) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return 0;
        }

        //蓝牙权限
        bluetoothPermResult = requestPermissions(new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT},
                REQUEST_BLUETOOTH, reqPower);

        Logger.info(TAG, "RequestPower 1 :%d  %d", reqPower ? 1 : 0, bluetoothPermResult);
        // A -1 means no system request was launched, so the prompt offers the app details
        // settings; only the Ok result dismisses the prompt and opens them.
        if( bluetoothPermResult == -1 ){
            promptView.showDefault(getString(R.string.promitview_title),
                    getString(R.string.lcPermissionBleScanRqTip),
                    getString(R.string.promitview_cancel),
                    getString(R.string.gotoSystemSetting), -1, new com.sys.lummic.lxView.PromitListener() {
                        @Override
                        public void onShow(lxPromitView promitView, TextView okBtn) {
                        }

                        @Override
                        public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                            if( result == com.sys.lummic.lxView.PromitResult.Ok ){
                                promitView.dismiss();
                                AppUtils.openAppDetailsSettings(ActBasic.this);
                            }
                        }
                    });
        }

        return bluetoothPermResult;
    }

    /**
     * 定位权限: 先申请精确定位，失败时再申请粗略定位
     * @param reqPower
     * @return
     */
    public int requestLocationPermission(final boolean reqPower) {
        //定位权限
        locationPermResult = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION, reqPower);
        // Coarse location is tried only when fine returned -1. A 0 from fine (request launched, or
        // reqPower false) skips coarse. Both use REQUEST_LOCATION, so the callback cannot tell
        // which was granted.
        if( locationPermResult == -1 ){
            locationPermResult = requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_LOCATION, reqPower);
        }

        Logger.info(TAG, "RequestPower 1 :%d  %d", reqPower ? 1 : 0, locationPermResult);
        if( locationPermResult == -1 ){
            promptView.showDefault(getString(R.string.promitview_title),
                            getString(R.string.lcPermissionBleRqTip),
                            getString(R.string.promitview_cancel),
                            getString(R.string.gotoSystemSetting), -1, new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView okBtn) {
                    }

                    @Override
                    public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                        if( result == com.sys.lummic.lxView.PromitResult.Ok ){
                            promitView.dismiss();
                            AppUtils.openAppDetailsSettings(ActBasic.this);
                        }
                    }
                });
        }
        return locationPermResult;
    }

    /**
     * 读写权限
     * @param reqPower
     * @return
     */
    public int requestStoragePermission(final boolean reqPower) {

        //SDK 版本高于 28 时不申请，直接视为已授权
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            storagePermResult = 1;
            return 1;
        }

        //读写权限
        storagePermResult = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            REQUEST_STORAGE, reqPower);

        // Unlike the location and Bluetooth prompts, this one opens
        // AppUtils.openPermissionSettings rather than the app details page.
        if( storagePermResult == -1){
            promptView.showDefault(getString(R.string.promitview_title),
                    getString(R.string.rwPermissionRqTip),
                    getString(R.string.promitview_cancel),
                    getString(R.string.gotoSystemSetting), -1, new com.sys.lummic.lxView.PromitListener() {
                        @Override
                        public void onShow(lxPromitView promitView, TextView okBtn) {
                        }

                        @Override
                        public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                            if( result == com.sys.lummic.lxView.PromitResult.Ok ){
                                promitView.dismiss();
                                AppUtils.openPermissionSettings(ActBasic.this);
                            }
                        }
                    });
        }
        return storagePermResult;
    }

    /**
     *
     * @param permission
     * @return
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            boolean result = false;
            // Uses Context.checkSelfPermission only when the app targets API 23 or higher and the
            // device runs above API 23; the case of API 23 exactly goes through PermissionChecker
            // instead.
            if ( pInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT > Build.VERSION_CODES.M ) {
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be found, the permission is reported as not
            // held.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查并申请单个权限
     *
     * @param permission {@link android.Manifest.permission}，你申请的权限
     * @param reqId 回调时的请求码
     * @return 1: 已有权限; 0: 未授权或已发起申请; -1: 需要到系统设置中授权
     */
    public int requestPermission(String permission, int reqId, boolean reqPower) {
        // reslut stays 0 unless the permission is already held (1); the -1 case returns early. The
        // cnt labels only feed the log lines.
        int reslut = 0;
        String cnt = "B-CNT";

        if(hasPermission(this, permission)){
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                cnt = "WR";
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)){
                cnt = "COARSE";
            } else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){
                cnt = "FL";
            } else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission) ){
                cnt = "B-SCAN";
            } else if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission) ){
                cnt = "B-CNT";
            } else {
                cnt = "OT";
            }
            Logger.warn(TAG, "RequestPower[%s]: 有权限", cnt);
            reslut = 1;
        } else if( reqPower ){
            // Reads a flag stored under the permission's own name, with true passed in; it serves
            // as the "first request" marker and is set to false once a request is launched.
            Object obj = PrefsUtil.get(this, permission, true);
            // A null or non-Boolean stored value counts as not first.
            boolean firstReq = obj != null && obj instanceof Boolean ? (Boolean)obj : false;
            boolean has = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                cnt = "存储";
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)){
                cnt = "COARSE";
            } else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){
                cnt = "定位";
            } else  if (Manifest.permission.BLUETOOTH_SCAN.equals(permission) ){
                cnt = "B-SCAN";
            } else  if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission) ){
                cnt = "B-CNT";
            } else {
                cnt = "其它";
            }

            Logger.debug(TAG, "RequestPower[%s]: 没有权限，是否向用户解释并申请权限  解释:%d  首次:%d", cnt, has?1:0, firstReq?1:0);
            // Worked cases. First ever ask: firstReq is true, the request is launched and 0 is
            // returned. Denied once: the rationale is true, so it asks again. Denied with the
            // rationale false after the first ask: it returns -1, because the system will not show
            // its dialog.
            if( !has && !firstReq ){
                return -1;
            }
            if( firstReq ){
                PrefsUtil.put(this, permission, false);
            }
            /* 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义） */
            ActivityCompat.requestPermissions(this, new String[]{permission},  reqId);
        }else {
            reslut = 0;
        }

        return reslut;
    }

    /**
     * Multi-permission variant. Null or empty input returns 0, and all-granted returns 1.
     * Otherwise it requests only the missing permissions, in one system dialog.
     */
    public int requestPermissions( String[] permissions, int reqId, boolean reqPower ) {

        if( permissions == null || permissions.length == 0 ) {
            return 0;
        }

        List<String> needPermissions = new ArrayList<>();
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }

        if( needPermissions.size() == 0 ) {
            return 1;
        }

        if( !reqPower) {
            return 0;
        }

        // Narrowing the array to the missing permissions keeps those already granted out of the
        // dialog and out of the flag check below.
        permissions = needPermissions.toArray(new String[0]);

        //只检查第一个未授权权限的首次标记
        boolean firstReq = (Boolean) PrefsUtil.get(this, "Priv-"+permissions[0], true);
        // The flag key here is "Priv-" plus the name, separate from requestPermission's key, so
        // the two methods track first requests independently. Only the first missing permission
        // decides -1: with scan granted and connect missing, connect decides.
        boolean has = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);

        if( !has && !firstReq ){
            return -1;
        }
        if( firstReq ){
            PrefsUtil.put(this, "Priv-"+permissions[0], false);
        }

        /* 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义） */
        ActivityCompat.requestPermissions(this, permissions,  reqId);
        // Returns 0 after launching the request; the grant arrives later through
        // onRequestPermissionsResult.
        return 0;
    }

    //--------------------------------------------------------------------

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getBluetoothPermResult() {
        return bluetoothPermResult;
    }

    public float getUnitSize() {
        return unitSize;
    }

    public lxLoadView getLoadView(){
        return loadView;
    }

    public lxPromitView getPromptView(){
        return promptView;
    }

    public ViewGroup getMainView( Integer level ){
        return mainViews.get(level);
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public int getStoragePermResult() {
        return storagePermResult;
    }

    public int getLocationPermResult() {
        return locationPermResult;
    }

    /**
     * With doubleBackExit false, every call finishes at once. With it true and lastBackPressTime
     * at 0, a press at t=50000 shows the hint and stores 50000. A press at 51500 (1500 ms later)
     * finishes; a press at 53000 would show the hint again.
     */
    public final void exitApp() {
        new StringBuilder().append("lgExitApp: ").append(System.currentTimeMillis() - lastBackPressTime > 2000L);
        //第一次点击 显示提示框
        if ( doubleBackExit && System.currentTimeMillis() - lastBackPressTime > 2000L) {
            lastBackPressTime = System.currentTimeMillis();
            AppUtils.showToast(this, getString(R.string.ShowMsg_DClickExit));
        }//第二次点击 退出程序
        else {
            AppUtils.cancelToast(); //取消当前的提示
            finish();
        }
    }

    public void applyLanguage(){
        LocaleUtils.wrapContext(this);
    }

    /**
     * Needs promptView, loadView and orientationListener to exist already, which onCreate ensures;
     * it sizes both overlay views to screenWidth by contentHeight.
     */
    public final void updateLayout() {

        logDisplayMetrics();

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        isLargeScreen = AppUtils.hasNotch(this);
        scaleFactor = AppUtils.getStatusBarHeightCompat(this);

        /*** 根据屏幕获取“最小放大、缩小单位” unit = 短边 * 0.02 */
        int side = outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels; //横竖 短边
        // Example: for 1080x2400 pixels the shorter side is 1080, so unitSize is 21.6, the same in
        // either orientation.
        unitSize = side * 0.02f;

        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        int navigatorHeight = AppUtils.getNavigationBarHeightIfShown(this); //用户显示/隐藏 后的导航高度
        AppUtils.hasNavigationBar(this); //是否有导航栏

        int displayWidth = outMetrics.widthPixels;
        screenWidth = displayWidth;
        int screenHeight = AppUtils.getScreenHeight(this);
        // Example: a screen height of 2400 with a status bar of 80 and a shown navigation bar of
        // 126 gives contentHeight 2194.
        contentHeight = screenHeight - statusBarHeight - navigatorHeight;

        ViewFactory.setLayoutBounds(0,0, screenWidth, contentHeight, promptView);
        ViewFactory.setLayoutBounds(0,0, screenWidth, contentHeight, loadView);

        /** 屏幕状态 */
        int orientation = getResources().getConfiguration().orientation;
        boolean bPortrait = orientation == Configuration.ORIENTATION_PORTRAIT; //竖屏状态

        if(  bPortrait ){
            logPortraitSize(screenWidth, contentHeight);
        } else {
            logLandscapeSize(screenWidth, contentHeight);
        }

        /** 禁用 传感器 */
        if (bPortrait) {
            // In portrait the sensor listener is switched off, so onRotationChanged fires only in
            // landscape, and only when canDetectOrientation reports a usable sensor.
            orientationListener.disable();
        } else {
            /** 启用 传感器 */
            if (orientationListener.canDetectOrientation()) //传感器监听-自动设置横竖屏
                orientationListener.enable();
        }

    }

    public final void logLandscapeSize(float screenWidth, float contentHeight) {
        Logger.info(TAG, "横屏 WxH:%.0fx%.0f", screenWidth, contentHeight);
    }

    public final void logPortraitSize(float screenWidth, float contentHeight) {
        Logger.info(TAG, "竖屏 WxH:%.0fx%.0f", screenWidth, contentHeight);
    }

    /**
     * 创建主内容区 Views = mainViews.get(idx);
     */
    public void onSetup() {
        //子类重载
    }

    /**
     * 创建之后 / 屏幕状态变化后，重新设置辅助视图的布局框
     */
    public void onSizeChanged(float screenWidth, float contentHeight) {
        //子类重载
    }

    /**
     * 传感器：横屏方向变化
     * @param bReverse
     */
    public void onRotationChanged( boolean bReverse ) {
        //子类重载
    }

    //---------------------------------------------------------------------
    public final void logDisplayMetrics(){

        // Gathers resource metrics, window manager display metrics, the visible display frame and
        // the bar heights for diagnostics; it changes no fields.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float widthPixel = outMetrics.widthPixels;
        float heightPixel = outMetrics.heightPixels; //屏幕的宽和高
        DisplayMetrics displayMetrics1 = new DisplayMetrics();

        //获取，去除了操作系统UI后的大小
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
        float widthPixels = displayMetrics1.widthPixels;
        float heightPixels = displayMetrics1.heightPixels;

        //获取，去除了状态栏的大小，实际上的工作区大小
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        boolean hasNav = AppUtils.hasNavigationBar(this); //是否有导航栏
        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        int navigatorHeight = AppUtils.getNavigationBarHeightIfShown(this);

        new StringBuilder().append("onSetLayout xxh act: ")
                .append(widthPixel).append("/").append(widthPixels).append("  ")
                .append( heightPixel).append("/").append(heightPixels)
                .append("   [sbh:").append(statusBarHeight)
                .append("  nbh:(").append(hasNav).append(")").append(navigatorHeight)
                .append("  top:").append(outRect.top).append(" bottom:").append(outRect.bottom)
                .append("] ");
    }

    /**
     * 界面刷新，在子类重载
     */
    public void onUiRefresh(){

    }

    /**
     * 设置 语言
     **/
    public void setLanguage(Locale nowLocale){

        // A null locale is ignored. Otherwise the locale is saved through LocaleUtils and then
        // applied; unlike setAppLanguage, this method never recreates the activity.
        if( nowLocale == null ){
            return;
        }

        //更改语言标识
        LocaleUtils.saveLocale(this, nowLocale);
        applyLanguage();

    }

    public void setAppLanguage(Locale nowLocale, boolean refresh){

        if( nowLocale == null ) return;

        //更改语言标识
        LocaleUtils.saveLocale(this, nowLocale);
        applyLanguage();

        // recreate builds a new instance, which goes through attachBaseContext again, so resources
        // load under the saved locale.
        if(refresh){
            recreate();
        }

        new StringBuilder().append("setAppLanguage: ").append(nowLocale);

    }

    @Override
    public void attachBaseContext(Context base) {
        // The activity's base context is the one returned by LocaleUtils.wrapContext, so all later
        // resource lookups go through it.
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for REQUEST_DELETE_LOG with a non-empty lxApplication.logFilePath. On Ok it
        // deletes that file through FileUtil.deleteSingleFile and dismisses the prompt; the path
        // itself is left as it is.
        if( requestCode == REQUEST_DELETE_LOG && !TextUtils.isEmpty(lxApplication.logFilePath)){
            promptView.showDefault(getString(R.string.promitview_title),"删除日志？",
                    getString(R.string.promitview_no),
                    getString(R.string.promitview_yes),
                    -1,
                    new com.sys.lummic.lxView.PromitListener() {
                        @Override
                        public void onShow(lxPromitView promitView, TextView okBtn) {
                        }

                        @Override
                        public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                            if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                                boolean bVal = FileUtil.deleteSingleFile(lxApplication.logFilePath);
                                new StringBuilder().append("删除日志文件: ").append(bVal);
                                promitView.dismiss();
                            }
                        }
                    });
        }
        new StringBuilder().append("onActivityResult: ").append(resultCode).append("   requestCode:").append(requestCode);
        // Every attached fragment receives every result, whatever the request code, so each
        // fragment must filter on requestCode itself.
        if(getSupportFragmentManager().getFragments()!= null && getSupportFragmentManager().getFragments().size()>0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through exitApp, so a subclass that overrides this and calls super still
        // gets the double-press rule.
        exitApp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Night mode, language and layout are refreshed, and subclasses are given the new size,
        // before super.onConfigurationChanged; onUiRefresh runs after it.
        ViewFactory.setNightMode(-1); //白天夜间模式
        //刷新语言
        applyLanguage();
        //刷新布局
        updateLayout();
        onSizeChanged(screenWidth, contentHeight );

        super.onConfigurationChanged(newConfig);

        onUiRefresh();

        String stringBuilder = String.format(
                Locale.ENGLISH,
                "onConfigurationChanged: bSysNight:%d  bAppNight:%d 0x%x",
                ViewFactory.isSystemNight(this) ? 1 : 0,
                ViewFactory.isAppNight(this) ? 1 : 0,
                newConfig.uiMode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏字体改为黑色
        try{
            // Any exception from styling the status bar is caught and ignored so that onCreate
            // continues.
            getWindow().setStatusBarColor(-855310);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }catch (Exception e){
        }

        ViewFactory.setNightMode(-1); //白天夜间模式

        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ); //保持屏幕常亮

        //注册 Activity
        lxApplication.getInstance().registerActivity(this);

        setContentView(R.layout.act_basic);
        applyLanguage();

        if (savedInstanceState != null) {
            //由系统回收后重建时，移除已恢复的旧 fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // After a process restore, the fragment manager has re-added old fragments. All of
            // them are removed so they do not stack under the new ones that onSetup adds.
            // commitAllowingStateLoss skips the saved-state check.
            List<Fragment> fragmentList = fragmentManager.getFragments();
            int nAct = fragmentList != null ? fragmentList.size() : -1;
            new StringBuilder().append("onCreate -->frgmlist: ").append(nAct);
            if (fragmentList != null ){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragmentList) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }

        // Keys 0 to 3 map to act_main0 through act_main3; an id missing from the layout leaves a
        // null value under its key.
        mainViews.clear();
        mainViews.put(0, findViewById(R.id.act_main0_view));
        mainViews.put(1, findViewById(R.id.act_main1_view));
        mainViews.put(2, findViewById(R.id.act_main2_view));
        mainViews.put(3, findViewById(R.id.act_main3_view));

        bgView = findViewById(R.id.act_bg_view);
        // promptView is added before loadView, so loadView draws above it in bgView.
        bgView.setVisibility(View.VISIBLE);
        if( bgView != null ){
            promptView = new lxPromitView(this);
            bgView.addView(promptView);

            loadView = new lxLoadView(this);
            bgView.addView(loadView);
        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                //传感器：根据屏幕旋转方向的变化通知横屏翻转

                int newRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // Reads the display's rotation rather than the raw sensor angle. A change to 0 or
                // 180 only updates lastRotation. Going 90 to 270 calls onRotationChanged(true),
                // and 270 to 90 calls it with false.
                if (getLastRotation(ActBasic.this) == newRotation) {
                    return;
                }
                setLastRotation(ActBasic.this, newRotation);
                switch (newRotation) {
                    case Surface.ROTATION_270:
                    case Surface.ROTATION_90:
                        onRotationChanged( newRotation == Surface.ROTATION_270 );
                        break;
                }
            }
        };
        // Created disabled; updateLayout enables it only in landscape.
        orientationListener.disable();

        // updateLayout runs before onSetup, so subclasses can read screenWidth, contentHeight and
        // unitSize while building views; onSizeChanged then passes the same values.
        updateLayout();
        onSetup();
        onSizeChanged(screenWidth, contentHeight);

        Logger.info(TAG, "onCreate" );
    }

    @Override
    public void onDestroy() {

        // Cancels the toast, stops the sensor listener and unregisters from lxApplication before
        // super.onDestroy.
        AppUtils.cancelToast();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        lxApplication.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Stores the newest intent so that later getIntent calls return it; a null intent
            // keeps the old one.
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 权限申请回调
     *
     * @param requestCode 你申请的唯一标识
     * @param permissions 申请的权限
     * @param grantResult 权限允许情况的值，与 permissions 一一对应
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        // 做一个初步是否授权成功的处理
        for( int i=0; i< permissions.length; i++){
            // Example: for a Bluetooth request with scan denied and connect granted, i=0 is
            // skipped, then i=1 sets bluetoothPermResult to 1 and the loop ends. If every
            // permission is denied, the field is left unchanged.
            if( grantResult[i] != PackageManager.PERMISSION_GRANTED  ){//权限未通过
                continue;
            }
            switch (requestCode) { // 区分 请求代码
                case REQUEST_LOCATION:
                    locationPermResult = 1;
                    break;
                case REQUEST_STORAGE:
                    storagePermResult = 1;
                    break;
                case REQUEST_BLUETOOTH:
                    bluetoothPermResult = 1;
                    break;
                default:
                    break;
            }
            break; //任意一个成功  即退出
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onUiRefresh(); //用户UI刷新

        Locale defaultLcl = Locale.SIMPLIFIED_CHINESE;
        String setLcl = defaultLcl.getLanguage();
        String rockLcl = Locale.CHINESE.getLanguage();
        String twCountry = Locale.TRADITIONAL_CHINESE.getCountry();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // The language is applied before super.onStart so the start callbacks see it.
        applyLanguage();
        super.onStart();
    }
}
