package com.sys.lummic.lxView;

/** Hears an lxLoadView time out (moved out of lxLoadView). */
public interface Listener {
    void onTimeout(lxLoadView loadView);
}
