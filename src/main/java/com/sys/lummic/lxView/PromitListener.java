package com.sys.lummic.lxView;

import android.widget.TextView;

/** Hears an lxPromitView prompt being shown and its result (moved out of lxPromitView). */
public interface PromitListener {
    void onShow(lxPromitView promitView, TextView tipView);
    void onResult(lxPromitView promitView, PromitResult result);
}
