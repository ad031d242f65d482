package com.sys.lummic.lxView;

/** Hears the confirm button of an lxFixedTmsView (moved out of lxFixedTmsView). */
public interface FixedConfirmListener {
    void onConfirm(lxFixedTmsView dlyView);
}
