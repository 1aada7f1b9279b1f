// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form: the playback controls. A plain bar with one play/pause button that
// follows the player; showing and hiding it is reported to the visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    /**
     * This text button is the only control, whereas the library's view also has a seek bar,
     * position and duration text, and rewind and fast-forward buttons.
     */
    private final TextView mPlayPauseButton;
    private final PlayerListener mPlayerListener = new PlayerListener();
    private SimpleExoPlayer mPlayer;
    private VisibilityListener mVisibilityListener;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        mPlayPauseButton = new TextView(context);
        mPlayPauseButton.setTextColor(Color.WHITE);
        mPlayPauseButton.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mPlayPauseButton.setPadding(padding, padding, padding, padding);
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                }
            }
        });
        addView(mPlayPauseButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updatePlayPauseButton();
    }

    /**
     * Takes a SimpleExoPlayer here, while the library's setPlayer takes any ExoPlayer.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
        }
        mPlayer = player;
        if (player != null) {
            player.addListener(mPlayerListener);
        }
        updatePlayPauseButton();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The bar stays shown until hide() is called, whereas the library's controls hide themselves
     * after a timeout.
     */
    public void show() {
        setControlVisibility(VISIBLE);
    }

    public void hide() {
        setControlVisibility(GONE);
    }

    private void setControlVisibility(int visibility) {
        if (getVisibility() == visibility) {
            return;
        }
        setVisibility(visibility);
        if (mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChange(visibility);
        }
    }

    private void updatePlayPauseButton() {
        boolean playing = mPlayer != null && mPlayer.getPlayWhenReady()
                && mPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED;
        mPlayPauseButton.setText(playing ? "Pause" : "Play");
    }

    private class PlayerListener implements ExoPlayer.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            updatePlayPauseButton();
        }

        @Override
        public void onPositionDiscontinuity() {
        }
    }
}
