/*
 * Builds the account-centre screen: a header image with the user's name and the app version, and
 * below it a scrolling column of menu rows whose taps open other activities, the language window,
 * or sign-out and account-deletion flows. createViews must run first because it creates every view
 * and the exit dialog. layoutViews then sets headerHeight before layoutItems reads it to size the
 * scroll area. Actions that need a signed-in user go through showLoginPromptIfNeeded. Account
 * deletion runs in three steps: a confirmation prompt, then exitDialog collecting the password,
 * then onAction posting it and, on success, signing out locally and returning to the login screen.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.ActFeedbk;
import com.sys.lummic.activity.ActHelp;
import com.sys.lummic.activity.ActLogin;
import com.sys.lummic.activity.ActMgPlayers;
import com.sys.lummic.lxView.lxCenterItemView;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.other.lxBasicWds;
import com.sys.lummic.other.lxExitWds;
import com.sys.lummic.setting.ActSetInFo;
import com.sys.lummic.setting.ActSetPwd;

import java.util.Locale;

/**
 * Acts as both the exit-dialog action listener (onAction) and the click listener that every menu
 * row reports to (onItemClick).
 */
public class CenterFragment extends BaseFragment
        implements com.sys.lummic.other.lxBasicWds.OnWdsActionListener,
        com.sys.lummic.lxView.OnItemClickListener {

    public static final String TAG = "FrgmCenter";
    /**
     * Implemented by the host to open the language picker; the menu's language row always passes
     * true.
     */
    public interface OnToggleListener{
        void showLanguageWindow(boolean isFullScreen);
    }

    /**
     * View references stay null until createViews runs, so layout and text refresh must not run
     * before it.
     */
    public ImageView topImage = null;
    public TextView nameView = null;
    public TextView idView = null;
    public ScrollView scrollView = null;
    public FrameLayout itemLayout = null;
    public lxCenterItemView pwdItem = null;
    public lxCenterItemView infoItem = null;
    public lxCenterItemView helpItem = null;
    public lxCenterItemView feedbackItem = null;
    public lxCenterItemView gamerItem = null;
    public lxCenterItemView bleItem = null;
    public lxCenterItemView lageItem = null;
    public lxCenterItemView exitItem = null;
    public lxCenterItemView deleteAccountItem = null;

    /**
     * Shared password dialog for account deletion; setOverlayVisible, onBackPressed and onAction
     * all assume it exists.
     */
    public lxExitWds exitDialog = null;
    public OnToggleListener listener = null;
    /**
     * Written by layoutViews as the header image height and read by layoutItems to place the
     * scroll view below the header.
     */
    public float headerHeight = 0f;
    public GoogleSignInClient googleClient = null;


    /**
     * Every row gets the same icon colours and text scale, and registers this fragment as its
     * listener so taps reach onItemClick. With a null parent the row is built but not attached.
     */
    public final lxCenterItemView createItem(Context context, ViewGroup parent, int iconId) {
        lxCenterItemView item = new lxCenterItemView(context);
        item.setIconItem(iconId, null, 0xFF626262, 0xFF00AEC7);
        item.listener = this;
        item.setTextScl(0.29f);
        if (parent != null) {
            parent.addView(item);
        }
        return item;
    }

    /**
     * Guard used by actions that need an account: it returns false when a user id is present (zero
     * or more) so the caller continues. With no user it returns true so the caller aborts, and it
     * offers to go to login.
     */
    public final boolean showLoginPromptIfNeeded() {
        if (ApiClient.userInfo.getUserId() >= 0) return false;
        ActBasic act = activity;
        lxPromitView view = act != null ? act.getPromptView() : null;
        if (view != null) {
            view.showDefault(
                    getString(R.string.promitview_title),
                    getString(R.string.promitview_plsLogin),
                    getString(R.string.promitview_cancel),
                    getString(R.string.promitview_determine),
                    0, new com.sys.lummic.lxView.PromitListener(){
                        @Override
                        public void onShow(lxPromitView proView, TextView tipView) {

                        }
                        @Override
                        public void onResult(lxPromitView proView, com.sys.lummic.lxView.PromitResult result) {
                            if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                                proView.dismiss();
                                // Confirming clears the local login state before the login screen
                                // is opened with the back stack cleared, and this activity is then
                                // finished.
                                logout();
                                AppUtils.startActivityClearTop(activity, ActLogin.class, null);
                                activity.finish();
                            }
                        }
                    });
        }
        // Also returns true when no prompt view is available, so the caller still stops even
        // though nothing is shown.
        return true;
    }

    public final void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        googleClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Clears the stored login flag, then signs out of the provider matching the user type: type 2
     * goes through the Facebook LoginManager, type 1 through Google, and any other type only
     * clears the flag.
     */
    public final void logout() {
        PrefsUtil.put(activity, "IsLoginKey1", Boolean.FALSE);
        PrefsUtil.put(activity, "IsLoginKey1", Boolean.FALSE);
        int eUserType = ApiClient.userInfo.getUserType();
        if (eUserType == 2) {
            LoginManager.getInstance().logOut();
        } else if (eUserType == 1) {
            signOutGoogle();
        }
    }

    /**
     * The callback hears the new state before the dialog changes, and the same path serves
     * opening, back-press closing and cancelling. The dialog opens in mode 1 with this fragment as
     * its listener, so its buttons arrive in onAction.
     */
    public final void setOverlayVisible(boolean visible) {
        if (callback != null)
            callback.onLoginChanged(visible);
        if (visible) {
            exitDialog.show(1, this);
        }
        else {
            exitDialog.hide();
        }
    }

    /**
     * Stacks the rows top to bottom at a fixed height, and hidden rows take no space. Example:
     * with w=600 and h=1000, itemHeight=66, itemWidth=600-60=540 and spaceX=30. With the password
     * row visible, info starts at y=66, and exit ends up at y=462.
     */
    public final void layoutItems() {
        float w = getViewWidth();
        float h = getViewHeight();
        // The scroll view gets the full height minus the status bar and the header, so it only
        // covers the area below the header image.
        float hZone = h - statusBarHeight - headerHeight;

        float itemHeight = h * 0.066f;
        float itemWidth = w - h * 0.03f * 2;

        boolean showPwd = pwdItem.getVisibility() == View.VISIBLE;
        boolean showDeleteAccount = deleteAccountItem.getVisibility() == View.VISIBLE;

        float spaceX = (w - itemWidth) / 2f;
        float spaceY = 0;

        ViewFactory.layoutRect(0, headerHeight, w, hZone, scrollView);
        ViewFactory.layoutRect(0, 0, w, -2, itemLayout);

        // The optional password row sits first; when it is hidden, the info row moves up to y=0.
        if(showPwd){
            ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, pwdItem);
            spaceY += itemHeight;
        }

        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, infoItem);

        spaceY += itemHeight;
        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, helpItem);

        spaceY += itemHeight;
        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, feedbackItem);

        spaceY += itemHeight;
        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, gamerItem);

        spaceY += itemHeight;
        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, bleItem);

        spaceY += itemHeight;
        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, lageItem);

        spaceY += itemHeight;
        ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, exitItem);

        // The offset advances before the check, so a visible delete row always lands directly
        // below the exit row.
        spaceY += itemHeight;
        if(showDeleteAccount){
            ViewFactory.layoutRect(spaceX, spaceY, itemWidth, itemHeight, deleteAccountItem);
        }

        // Bottom padding of two row heights (132 px in the example above) leaves scroll room
        // beneath the last row.
        itemLayout.setPadding(0, 0, 0, (int)(itemHeight * 2f));
    }

    /**
     * Does nothing before initGoogleClient has run. Sign-out completes asynchronously, and the
     * listener is attached to the activity, so it is tied to that activity's lifecycle.
     */
    public final void signOutGoogle() {
        if (googleClient == null) return;
        googleClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Same pattern as signOutGoogle, but it revokes the app's Google grant rather than just ending
     * the session.
     */
    public final void revokeGoogleAccess() {
        if (googleClient == null) return;
        googleClient.revokeAccess()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    @Override
    public void onItemClick(lxCenterItemView item) {
        // Rows are matched by identity. Password, profile and delete-account first require a
        // signed-in user, while help, feedback, players, devices and language do not.
        if(item == pwdItem){
            if (showLoginPromptIfNeeded()) return;
            Bundle bundle = new Bundle();
            // The password screen receives false for its mode flag, plus the current user id.
            bundle.putBoolean("eSetPwdType", false);
            bundle.putLong("eUserIdKey", ApiClient.userInfo.getUserId());
            AppUtils.startActivityClearTop(activity, ActSetPwd.class, bundle);
        }
        else if(item == infoItem){
            if (showLoginPromptIfNeeded()) return;
            AppUtils.startActivityClearTop(activity, ActSetInFo.class, null);
        }
        else if(item == helpItem){
            AppUtils.startActivityClearTop(activity, ActHelp.class, null);
        }
        else if(item == feedbackItem){
            AppUtils.startActivityClearTop(activity, ActFeedbk.class, null);
        }
        else if(item == gamerItem){
            AppUtils.startActivityClearTop(activity, ActMgPlayers.class, null);
        }
        else if(item == bleItem){
            // The device list is the only row opened without the clear-top launch used by the
            // other screens.
            AppUtils.startActivityWithBundle(activity, ActDevList.class, null);
        }
        else if(item == lageItem){
            if (listener != null) {
                listener.showLanguageWindow(true);
            }
        }
        else if(item == exitItem){
            // Signing out always asks for confirmation first; choosing Ok clears the login state
            // and restarts at the login screen.
            ActBasic act = activity;
            lxPromitView view = act != null ? act.getPromptView() : null;
            if (view != null) {
                view.showDefault(
                        getString(R.string.promitview_title),
                        getString(R.string.promitview_exitLogin),
                        getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine),
                        0, new com.sys.lummic.lxView.PromitListener(){
                            @Override
                            public void onShow(lxPromitView proView, TextView tipView) {

                            }
                            @Override
                            public void onResult(lxPromitView proView, com.sys.lummic.lxView.PromitResult result) {
                                if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                                    proView.dismiss();
                                    logout();
                                    AppUtils.startActivityClearTop(activity, ActLogin.class, null);
                                    activity.finish();
                                }
                            }
                        });
                }
        }
        else if(item == deleteAccountItem){
            if (showLoginPromptIfNeeded()) return;
            ActBasic act = activity;
            lxPromitView view = act != null ? act.getPromptView() : null;
            if (view != null) {
                view.showDefault(
                        getString(R.string.promitview_title),
                        getString(R.string.ActMyCenter_DeleteAccountTip1_txt),
                        getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine),
                        0, new com.sys.lummic.lxView.PromitListener(){
                            @Override
                            public void onShow(lxPromitView proView, TextView tipView) {

                            }
                            @Override
                            public void onResult(lxPromitView proView, com.sys.lummic.lxView.PromitResult result) {
                                if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                                    proView.dismiss();
                                    // Confirming does not delete anything yet; it opens the
                                    // password dialog, and the request is sent from onAction.
                                    setOverlayVisible(true);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the deletion dialog is open; it closes the dialog and tells
        // the callback, and otherwise the host handles it.
        if (exitDialog.isShowing()) {
            setOverlayVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onAction(lxBasicWds wds, int action) {
        // Action 0 cancels the deletion dialog and action 1 submits its password; other actions
        // and other dialogs are ignored.
        if(wds == exitDialog) {
            switch (action) {
                case 0:
                    if(callback != null){
                        callback.onLoginChanged(false);
                    }
                    wds.hide();
                    break;
                case 1:
                    String pwdStr = exitDialog.getIptStr();
                    // An empty password only shows a toast and sends no request, so the dialog
                    // stays open.
                    if(TextUtils.isEmpty(pwdStr)){
                        AppUtils.showToast(activity, getString(R.string.iptPwdIsEmpty));
                        return;
                    }
                    ApiClient.httpPostAsync(ApiClient.buildLogoutUrl(ApiClient.userInfo.getUserId(), pwdStr, null), 5000,null,new ApiClient.ResponseCallback(){
                        @Override
                        public void onResult(Object context, String body) {
                            // The response is handled on the UI thread because it hides views,
                            // shows toasts and starts activities.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.ApiResponse apiResponse = new ApiClient.ApiResponse(body);
                                    // A retCode of 0 means the server accepted the request, so the
                                    // session is torn down locally just as in sign-out. Any other
                                    // code shows the server's localized message and leaves the
                                    // dialog open for another try.
                                    if(apiResponse.retCode == 0) {
                                        wds.hide();
                                        AppUtils.showToast(activity, getString(R.string.rqSuccess));
                                        logout();
                                        AppUtils.startActivityClearTop(activity, ActLogin.class, null);
                                        activity.finish();
                                    }else{
                                        AppUtils.showToast(activity, apiResponse.getLocalizedMessage(activity));
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
            new StringBuilder().append("onlxBasicWdsCbk: ").append(action);
        }
    }

    @Override
    public void createViews(ViewGroup parent) {
        topImage = ViewFactory.createImageView(activity, parent, R.mipmap.centertopimg_0, false);
        nameView = ViewFactory.createTextView(activity, parent, null, 0xFF626262, Typeface.BOLD, null);
        idView = ViewFactory.createTextView(activity, parent, AppUtils.getVersionName(), 0xFF626262, Typeface.NORMAL, null);
        scrollView = new ScrollView(activity);
        parent.addView(scrollView);
        itemLayout = ViewFactory.createFrameLayout(activity, scrollView, 0);
        pwdItem = createItem(activity, itemLayout, R.mipmap.center_pwd);
        infoItem = createItem(activity, itemLayout, R.mipmap.center_info);
        helpItem = createItem(activity, itemLayout, R.mipmap.center_help);
        feedbackItem = createItem(activity, itemLayout, R.mipmap.center_feedbk);
        gamerItem = createItem(activity, itemLayout, R.mipmap.center_gamer);
        bleItem = createItem(activity, itemLayout, R.mipmap.center_ble);
        lageItem = createItem(activity, itemLayout, R.mipmap.center_lage);
        exitItem = createItem(activity, itemLayout, R.mipmap.center_exit);
        // Rows are added in creation order, but their positions come only from layoutItems.
        deleteAccountItem = createItem(activity, itemLayout, R.mipmap.center_delacc);
        // Password change and account deletion are only offered for user type 0
        boolean visitor = (ApiClient.userInfo.getUserType() == 0);
        pwdItem.setVisibility(visitor ? View.VISIBLE : View.GONE);
        deleteAccountItem.setVisibility(visitor ? View.VISIBLE : View.GONE);
        // Added last, so it is drawn above the rest of the screen when shown. It is then laid out
        // full size in layoutViews.
        parent.addView(exitDialog = new lxExitWds(activity));
        // Needs the activity, so it runs only once the views exist.
        initGoogleClient();
    }

    @Override
    public void refreshText() {
        ApiClient.UserInfo userInfo = ApiClient.userInfo;
        String name = userInfo.getNickName();
        String uid = userInfo.getAccount();
        // When there is no nickname, the account string is shown in its place.
        if(TextUtils.isEmpty(name)) name = uid;
        // Returns before touching any view when createViews has not run yet.
        if (nameView == null) return;
        String.format(Locale.ENGLISH, "%.1f", userInfo.flyStats.getTotalMs() / (1000.0f * 60.0f));
        nameView.setText(name);
        pwdItem.setText(getString(R.string.center_pwdit));
        infoItem.setText(getString(R.string.center_infoit));
        helpItem.setText(getString(R.string.center_helpid));
        feedbackItem.setText(getString(R.string.center_feedbk));
        gamerItem.setText(getString(R.string.center_gamers));
        bleItem.setText(getString(R.string.center_bledev));
        lageItem.setText(getString(R.string.center_lageid));
        exitItem.setText(getString(R.string.center_exitid));
        deleteAccountItem.setText(getString(R.string.ActMyCenter_DeleteAccount_txt));
    }

    @Override
    public void layoutViews(float w, float h) {
        float minGap = h * 0.02f;
        float topImageHeight = h * 0.3f;
        // Keeps the header at a 490:300 aspect ratio but never narrower than the screen, centred
        // so any overflow is cropped equally on both sides. Example: h=1000 gives height 300;
        // w=400 gives width 490 at x=-45, and w=600 gives width 600 at x=0.
        float topImageWidth = Math.max(490.0f * topImageHeight / 300.0f, w);
        float textHeigth = h * 0.03f;
        headerHeight = topImageHeight;
        ViewFactory.layoutRect(0, 0, w, h, exitDialog);
        ViewFactory.layoutRect((w - topImageWidth) / 2f, 0, topImageWidth, topImageHeight, topImage);
        float spaceX = (w - w) / 2f;
        float spaceY = minGap;

        ViewFactory.layoutRect(spaceX, spaceY, w, textHeigth, nameView);
        // The version line sits two text heights above the bottom of the header: with h=1000 the
        // text height is 30, so it sits at y=240.
        ViewFactory.layoutRect(spaceX, topImageHeight - textHeigth * 2f, w, textHeigth, idView);

        // Must come after headerHeight is set above, since layoutItems reads it.
        layoutItems();
        // Font size is 60% of the text box height, so 18 px when h=1000.
        idView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeigth * 0.6f);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeigth * 0.6f);
        nameView.setPadding((int)minGap, 0, (int)minGap, 0);
    }
}
