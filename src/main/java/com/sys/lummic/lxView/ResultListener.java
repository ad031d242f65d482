package com.sys.lummic.lxView;

/** Hears the choice made in an lxSelSoundView (moved out of lxSelSoundView). */
public interface ResultListener { void onResult(lxSelSoundView context, SoundItem item, ResultAction action); } // lxSelSoundView的监听器接口类声明
