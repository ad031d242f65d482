package com.sys.lummic.lxView;

import unnamed.GameConfigs.ColorOption;

/** Hears the colour chosen in an lxSelColorView, or its cancel (moved out of lxSelColorView). */
public interface ColorSelectListener { // lxSelColorView的监听器接口类声明
    public void onColorSelected(lxSelColorView context, ColorOption colorOption); // 颜色点击
    public void onCancel(lxSelColorView context); // 取消选择
}
