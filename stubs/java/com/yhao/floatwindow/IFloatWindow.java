// Stand-in for the FloatWindow library, which can't be had: a floating window built by
// FloatWindow.B and looked up by its tag.
package com.yhao.floatwindow;

public abstract class IFloatWindow {

    public abstract void show();

    /**
     * Moves the window to ratio x the screen's width (screenType 0) or height (1).
     */
    public abstract void updateY(int screenType, float ratio);

    abstract void dismiss();
}
