package com.sys.lummic.lxView;

/** Hears the confirm button of an lxDlyTmsView1 (moved out of lxDlyTmsView1). */
public interface Dly1ConfirmListener {
    void onConfirm(lxDlyTmsView1 dlyView);
}
