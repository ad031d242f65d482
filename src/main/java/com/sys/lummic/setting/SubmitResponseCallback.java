/*
 * Carries the values from one profile update request to its reply handler. The fields keep the
 * same order as the arguments to the URL builder, so the success path can write them into userInfo
 * in one call. onResult does not touch views; it wraps the reply in a SubmitResultRunnable and
 * posts it with runOnUiThread.
 */
package com.sys.lummic.setting;

import unnamed.ApiClient;

public class SubmitResponseCallback implements ApiClient.ResponseCallback {
    public final ActSetInFo activity;
    public final String nickName;
    public final String extra1;
    public final String email;
    public final String extra2;
    public final int sex;
    public final String extra3;
    public final String tel;
    public final String extra4;
    public final String age;
    public final String extra5;
    public final String extra6;

    public SubmitResponseCallback(ActSetInFo activity
            , String nickName
            , String extra1
            , String email
            , String extra2
            , int sex
            , String extra3
            , String tel
            , String extra4
            , String age
            , String extra5
            , String extra6) {
        this.activity = activity;
        this.nickName = nickName;
        this.extra1 = extra1;
        this.email = email;
        this.extra2 = extra2;
        this.sex = sex;
        this.extra3 = extra3;
        this.tel = tel;
        this.extra4 = extra4;
        this.age = age;
        this.extra5 = extra5;
        this.extra6 = extra6;
    }

    @Override
    public void onResult(Object sender, String responseBody) {
        // Posting to the UI thread lets the runnable hide the load view, show toasts and finish
        // the activity.
        activity.runOnUiThread(new SubmitResultRunnable(this, responseBody));
    }


}
