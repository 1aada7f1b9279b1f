// Stand-in for the Umeng share SDK, which can't be had. The share board is shown for real (a
// dialog with one button per addButton call, reporting the pick to the board listener); sharing
// itself goes through the WeChat client, an outside app that is not here, so share() reports an
// error to its listener.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private final List<SnsPlatform> mButtons = new ArrayList<>();
    private ShareBoardlistener mBoardListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The media is dropped, since share() never sends anything.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    /**
     * onResult and onCancel are never called: with a listener set, every share ends with onStart
     * then onError.
     */
    public void share() {
        if (mListener == null) {
            return;
        }
        mListener.onStart(mPlatform);
        mListener.onError(mPlatform, new IllegalStateException("The WeChat client is not available on this device"));
    }

    /**
     * Both icon names are ignored, so board buttons show their word only.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform platform = new SnsPlatform();
        platform.mShowWord = showWord;
        platform.mKeyword = keyword;
        mButtons.add(platform);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    /**
     * Shows the board; a picked button closes it and goes to the board listener. The buttons are
     * the app's own, so no SHARE_MEDIA comes with them.
     */
    public void open(ShareBoardConfig config) {
        if (config == null) {
            config = new ShareBoardConfig();
        }
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        LinearLayout board = new LinearLayout(mActivity);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(config.getShareboardBackgroundColor());
        for (final SnsPlatform platform : mButtons) {
            TextView button = newButton(platform.mShowWord, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mBoardListener != null) {
                        mBoardListener.onclick(platform, null);
                    }
                }
            });
            board.addView(button);
        }
        if (config.isCancelButtonVisible()) {
            TextView cancel = newButton(config.getCancelButtonText(), padding);
            cancel.setBackgroundColor(config.getCancelButtonBackground());
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            board.addView(cancel);
        }
        dialog.setContentView(board);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(config.getShareboardPostion() == ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        }
        dialog.show();
    }

    private TextView newButton(String text, int padding) {
        TextView button = new TextView(mActivity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
