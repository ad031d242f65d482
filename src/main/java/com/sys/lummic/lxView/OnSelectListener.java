package com.sys.lummic.lxView;

/** Asked before an lxFuntionBtnView moves its selection; true lets it move (moved out of lxFuntionBtnView). */
public interface OnSelectListener{
    boolean onSelect(lxFuntionBtnView view,
                 int fIndex,
                 int tIndex);
}
