/*
 * Handles an update reply on the UI thread. It hides the load view, then parses the body. On
 * retCode 0 it writes the submitted values into the shared ApiClient.userInfo, saves that as login
 * info, updates the stored nickname for the user and closes the screen. Any other code shows the
 * response's localized message and keeps the screen open.
 */
package com.sys.lummic.setting;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxLoadView;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.PlayerStore;

public class SubmitResultRunnable implements Runnable {
    public final String responseBody;
    public final SubmitResponseCallback owner;

    public SubmitResultRunnable(SubmitResponseCallback owner, String responseBody) {
        this.owner = owner;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        lxLoadView loadView = owner.activity.getLoadView();
        if (loadView != null) loadView.hide();
        ApiClient.ApiResponse r = new ApiClient.ApiResponse(responseBody);
        if (r.retCode == 0) {
            AppUtils.showToast(owner.activity, owner.activity.getString(R.string.rqSuccess));
            ApiClient.UserInfo ui = ApiClient.userInfo;
            ui.setBasicInfo(owner.nickName, owner.extra1, owner.email, owner.extra2, owner.sex
                    , owner.extra3, owner.tel, owner.extra4, owner.age, owner.extra5, owner.extra6);
            // Saving comes after setBasicInfo so that the stored JSON contains the new values.
            ApiClient.saveLoginInfo(owner.activity, ui.toJson());
            PlayerStore.getInstance().updatePlyNickname(ui.getUserId(), owner.nickName);
            owner.activity.finish();
        } else {
            AppUtils.showToast(owner.activity, r.getLocalizedMessage(owner.activity));
        }
    }
}
