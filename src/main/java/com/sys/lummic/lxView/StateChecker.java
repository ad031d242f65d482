package com.sys.lummic.lxView;

/** Tells lxLed8x8View whether the pods can take a pattern now (moved out of lxLed8x8View). */
public interface StateChecker {
    boolean isReady();
}
