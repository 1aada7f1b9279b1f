// Stand-in for the Umeng share SDK, which can't be had: the look of the share board that
// ShareAction.open shows. Title, indicator and item shape have no part in the plain board.
package com.umeng.socialize.shareboard;

import android.graphics.Color;

public class ShareBoardConfig {

    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_CIRCULAR = 1;

    private int mPosition = SHAREBOARD_POSITION_BOTTOM;
    private int mBackgroundColor = Color.WHITE;
    private int mCancelButtonBackground = Color.LTGRAY;
    private String mCancelButtonText = "Cancel";
    private boolean mCancelButtonVisible = true;

    public ShareBoardConfig() {
    }

    /**
     * Any value but SHAREBOARD_POSITION_BOTTOM makes ShareAction.open centre the board.
     */
    public void setShareboardPostion(int position) {
        mPosition = position;
    }

    /**
     * The shape is ignored; board items are plain text rows.
     */
    public void setMenuItemBackgroundShape(int shape) {
    }

    public void setTitleVisibility(boolean visible) {
    }

    public void setIndicatorVisibility(boolean visible) {
    }

    public void setShareboardBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setCancelButtonBackground(int color) {
        mCancelButtonBackground = color;
    }

    public void setCancelButtonText(String text) {
        mCancelButtonText = text;
    }

    public void setCancelButtonVisibility(boolean visible) {
        mCancelButtonVisible = visible;
    }

    public int getShareboardPostion() {
        return mPosition;
    }

    public int getShareboardBackgroundColor() {
        return mBackgroundColor;
    }

    public int getCancelButtonBackground() {
        return mCancelButtonBackground;
    }

    public String getCancelButtonText() {
        return mCancelButtonText;
    }

    public boolean isCancelButtonVisible() {
        return mCancelButtonVisible;
    }
}
