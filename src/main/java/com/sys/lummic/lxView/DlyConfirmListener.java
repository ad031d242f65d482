package com.sys.lummic.lxView;

/** Hears the confirm button of an lxDlyTmsView (moved out of lxDlyTmsView). */
public interface DlyConfirmListener {
    void onConfirm(lxDlyTmsView dlyView);
}
