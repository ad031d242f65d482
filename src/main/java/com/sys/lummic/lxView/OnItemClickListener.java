package com.sys.lummic.lxView;

/** Hears a tap on an lxCenterItemView (moved out of lxCenterItemView). */
public interface OnItemClickListener
{
    void onItemClick(lxCenterItemView sender);
}
