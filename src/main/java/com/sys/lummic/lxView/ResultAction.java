package com.sys.lummic.lxView;

/** How an lxSelSoundView choice ended (moved out of lxSelSoundView). */
public enum ResultAction {
    ItemClick, Cancel, Ok;
    public static ResultAction[] getAllActions() {return new ResultAction[] {ItemClick, Cancel, Ok};}
} // 对话框结果枚举类
