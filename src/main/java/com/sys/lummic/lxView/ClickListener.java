package com.sys.lummic.lxView;

import unnamed.GameConfigs;

/**
 * Hears the clicks of an lxTbtbView row, an lxLed8x8View pattern or an lxRlTextView row (moved out
 * of the three). Each caller overrides the ones it listens to.
 */
public interface ClickListener {
    default void onClickType(lxTbtbView view, ClickType clickType) {}
    default void onClick2(lxLed8x8View ledView) {}
    default void onItemClick2(lxRlTextView iobj, ClickType type, GameConfigs.ColorOption cell_data) {}
}
