package com.sys.lummic.lxView;

/** What was clicked in an lxTbtbView or lxRlTextView row (moved out of both; the union of their values). */
public enum ClickType {
    ViewClick,//任意位置
    TleClick, //标题
    TxtClikc, //数值
    MidClClick, //lxRlTextView: middle cells
    SwBtnClick, //lxRlTextView: switch button
    AddBtn,
    SubBtn,
    AddErr,
    SubErr; //+-按钮/加减错误

    private ClickType() {
    }
}
