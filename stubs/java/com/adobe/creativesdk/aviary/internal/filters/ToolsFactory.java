// Stand-in for the Adobe Creative SDK image editor, which can't be had: the editing tools an
// editor session may offer.
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolsFactory {

    public enum Tools {
        SHARPNESS, REDEYE, CROP, WHITEN, DRAW, TEXT, BLEMISH, MEME, ORIENTATION, ENHANCE, SPLASH,
        FOCUS, BLUR, VIGNETTE, LIGHTING, COLOR, ADJUST, PERSPECTIVE
    }
}
