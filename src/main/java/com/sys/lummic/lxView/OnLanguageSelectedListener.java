package com.sys.lummic.lxView;

import java.util.Locale;

/** Hears the language chosen in an lxLanguageWds (moved out of lxLanguageWds). */
public interface OnLanguageSelectedListener{
    /**
     * 选择语言
     * @param langWds 当前控件.
     * @param value 当前选中的值.
     */
    void onLanguageSelected(lxLanguageWds langWds, Locale value);
}
