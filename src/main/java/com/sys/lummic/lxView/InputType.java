package com.sys.lummic.lxView;

/** Kind of text an input field takes (moved out of lxInputView). */
public enum InputType
{
    TEXT, //输入框
    EMAIL, //邮箱
    NUMBER, //数字
    PHONE, //电话
    PASW, //密码
    PASWVIS, //密码明文
}
