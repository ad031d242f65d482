package com.sys.lummic.lxView;

/** Hears a tap on an lxHTextBtn or an lxVTextBtn (moved out of both; each caller overrides the one it listens to). */
public interface OnTapListener{
    default void onTap(lxHTextBtn b) {}
    default void onTap(lxVTextBtn view) {}
}
