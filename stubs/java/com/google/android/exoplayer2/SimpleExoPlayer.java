// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. The player hands on to android.media.MediaPlayer: prepare() opens
// the source's URI, the player states and listener calls follow MediaPlayer's callbacks, and the
// video goes to the surface that SimpleExoPlayerView gives it. A source holds a single window.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context mContext;
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    /** Position to go to once prepared; TIME_UNSET for the start. */
    private long mPendingPositionMs = C.TIME_UNSET;
    private Timeline mTimeline = Timeline.EMPTY;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Video output; null detaches it.
     */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDisplay(surfaceHolder);
            } catch (RuntimeException e) {
                // The surface is gone already; the video is simply not shown.
            }
        }
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseMediaPlayer();
        if (resetPosition) {
            mPendingPositionMs = C.TIME_UNSET;
        }
        if (resetState && !mTimeline.isEmpty()) {
            mTimeline = Timeline.EMPTY;
            for (EventListener listener : mListeners) {
                listener.onTimelineChanged(mTimeline, null);
            }
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == mMediaPlayer) {
                    onMediaPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mMediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mMediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
                }
                return true;
            }
        });
        try {
            if (mSurfaceHolder != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
            mediaPlayer.setDataSource(mContext, mediaSource.getUri());
            setLoading(true);
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException("cannot open " + mediaSource.getUri(), e));
        }
    }

    private void onMediaPrepared() {
        mPrepared = true;
        mTimeline = new Timeline(1, mMediaPlayer.getDuration() > 0);
        for (EventListener listener : mListeners) {
            listener.onTimelineChanged(mTimeline, null);
        }
        if (mPendingPositionMs != C.TIME_UNSET) {
            mMediaPlayer.seekTo((int) mPendingPositionMs);
            mPendingPositionMs = C.TIME_UNSET;
        }
        setLoading(false);
        // After this the state never goes back to buffering when MediaPlayer stalls mid-stream,
        // and loading stays reported off, whereas the library returns to STATE_BUFFERING and
        // reports loading while it fetches more.
        setState(STATE_READY);
        if (mPlayWhenReady) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) {
                // Unlike the library, where an ended player stays ended until a seek, this plays
                // again, since MediaPlayer.start() after completion restarts from the beginning.
                if (mState == STATE_ENDED) {
                    mState = STATE_READY;
                }
                mMediaPlayer.start();
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /**
     * There is one window, so the index is not used. Before the source is prepared the position
     * is kept and applied once it is.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (!mPrepared) {
            mPendingPositionMs = positionMs;
            return;
        }
        mMediaPlayer.seekTo((int) positionMs);
        for (EventListener listener : mListeners) {
            listener.onPositionDiscontinuity();
        }
        if (mState == STATE_ENDED) {
            setState(STATE_READY);
        }
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        mListeners.clear();
        mState = STATE_IDLE;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return mTimeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mPrepared) {
            return mMediaPlayer.getCurrentPosition();
        }
        return mPendingPositionMs == C.TIME_UNSET ? 0 : mPendingPositionMs;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mPrepared) {
                mPendingPositionMs = mMediaPlayer.getCurrentPosition();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setLoading(false);
        setState(STATE_IDLE);
        for (EventListener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }

    private void setLoading(boolean loading) {
        for (EventListener listener : mListeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }
}
