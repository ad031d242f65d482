package com.sys.lummic.lxView;

/**
 * Hears the confirm button of an lxIptWindows (with the typed text), an lxGmTmsView or an
 * lxGmTmsView1 (moved out of the three; each caller overrides the one it listens to).
 */
public interface OnConfirmListener{
    default void onConfirm(lxIptWindows ipt, String text) {}
    default void onConfirm(lxGmTmsView tv) {}
    default void onConfirm(lxGmTmsView1 tv) {}
}
