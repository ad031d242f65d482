package com.sys.lummic.lxView;

/** How lxSelColorView shows its choices: a colour palette or the 8x8 LED patterns (moved out of lxSelColorView). */
public enum   ColorMode {
    Color, Led8x8;
    public static ColorMode[] getAllModes() {return new ColorMode[] {Color, Led8x8};}
};
