package com.sys.lummic.lxView;

/** How an lxPromitView prompt ended (moved out of lxPromitView). */
public enum PromitResult {
    TimOut, No, Ok
}
