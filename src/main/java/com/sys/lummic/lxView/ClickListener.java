package com.sys.lummic.lxView;

/**
 * Hears the clicks of an lxTbtbView row (moved out of lxTbtbView; lxRlTextView's onItemClick2 and
 * lxLed8x8View's onClick2 join it when those come into the build). Each caller overrides the ones it
 * listens to.
 */
public interface ClickListener {
    default void onClickType(lxTbtbView view, ClickType clickType) {}
}
