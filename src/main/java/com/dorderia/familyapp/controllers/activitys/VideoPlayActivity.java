/*
 * Plays a video given by the "path" intent extra in an ExoPlayer view, and lets the user hand the
 * same URL to ForScreenActivity or download it into the camera folder. The player is built in
 * onResume and torn down in onPause and onDestroy. releasePlayer saves the play flag, window and
 * position into fields, and initializePlayer restores them on the next build when the previous
 * timeline was non-empty. buildMediaSource picks a DASH, SmoothStreaming, HLS or plain extractor
 * source from the URL ending, fed by data source factories that share one bandwidth meter.
 * Downloading runs on a separate thread, reports through a progress dialog, stores the saved path
 * in preferences and asks the media scanner to index the file.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import chat.utils.ToastUtil;
import chat.utils.photovideo.takevideo.utils.LogUtils;
import chat.utils.photovideo.takevideo.utils.SPUtils;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.net.filedownload.AndroidDownload;
import com.dorderia.familyapp.net.filedownload.options.AndroidDownloadOptions;
import com.dorderia.familyapp.views.DownloadingDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

/**
 * Registers itself as the controller visibility listener; the callback is empty, so showing or
 * hiding the controls has no extra effect.
 */
public class VideoPlayActivity extends BaseActivity implements PlaybackControlView.VisibilityListener {

    /**
     * One meter for the whole class: it measures transfers from the factories built with it and
     * feeds the adaptive video track selection, so both sides use the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private SimpleExoPlayerView mPlayerView;
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Play-when-ready flag copied from the player in releasePlayer and applied on the next build;
     * it starts false.
     */
    private boolean shouldAutoPlay;
    /**
     * Set whenever a new player is built and cleared after prepare, so each player instance gets
     * its media source once.
     */
    private boolean playerNeedsSource;

    /**
     * Window index and position saved by releasePlayer; the position is C.TIME_UNSET when the
     * window could not be sought, which makes initializePlayer seek to the default position
     * instead.
     */
    private int playerWindow;
    private long playerPosition;

    /**
     * True when the last reported timeline was non-empty; it decides whether a rebuilt player
     * restores the saved position and whether prepare resets position and state.
     */
    private boolean isTimelineStatic;
    private String videoUrl;
    /**
     * Main-thread handler given to every media source for event delivery; the listener argument is
     * null, so no events are reported.
     */
    private Handler mainHandler = new Handler();
    /**
     * Reused holder that Timeline.getWindow fills in releasePlayer.
     */
    private Timeline.Window window = new Timeline.Window();
    private DebugTextViewHelper debugViewHelper;
    private ImageView playOnScreenIv;
    private ImageView saveVideoIv;
    long reference;
    private String saveFileName;
    private DownloadingDialog mDownloadingDialog;
    private String filePath;

    @Override
    public int onLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTintManager().setTintColor(getResources().getColor(R.color.black));

        // Source URL of the video; it is also the download source, the basis of the saved file
        // name and the URL handed to ForScreenActivity.
        videoUrl = getIntent().getStringExtra("path");

        mPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playOnScreenIv = (ImageView) findViewById(R.id.download_btn);
        saveVideoIv = (ImageView) findViewById(R.id.download_iv);
        // Built before any media source exists, because buildMediaSource uses it for chunk and
        // media loading; this factory reports to the bandwidth meter.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        setupPlayerView();
        playOnScreenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the raw URL to ForScreenActivity under the "videoUrl" extra; this
                // activity's player is released when onPause runs.
                Intent intent = new Intent(VideoPlayActivity.this,ForScreenActivity.class);
                intent.putExtra("videoUrl",videoUrl);
                startActivity(intent);
            }
        });

        saveVideoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDownload();
            }
        });
    }

    /**
     * Saves the video into DCIM/Camera on external storage under the last path segment of its URL,
     * and skips the download when a file with that name already exists.
     */
    private void syncDownload() {
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        final File foder = new File(path);
        if (!foder.exists()){
            foder.mkdirs();
        }
        // Takes everything after the last "/": a URL ending in "/clips/a1.mp4" gives "a1.mp4";
        // with no "/", lastIndexOf returns -1, so the whole string is used.
        saveFileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        final File cameraFile = new File(path,saveFileName);
        if (cameraFile.exists()){
            ToastUtil.shortToast(this,"视频已存在");
            return;
        }
        showDownloadingDialog();
        // The dialog starts at 0 of 100, and the listener later moves it in whole-percent steps.
        mDownloadingDialog.setProgress(0,100);
        // The download call runs on a new thread, off the activity's main thread; any exception it
        // throws is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidDownloadOptions options1 = new AndroidDownloadOptions().setDownloadPath(path);
                    AndroidDownload.get().setFilename(saveFileName).setUrl(videoUrl).applyOptions(options1).downloadSync(new AndroidDownload.SimpleDownloadListener() {
                        @Override
                        public void onError(int cause, String message) {
                            dismissDownloadingDialog();
                            // Errors and completion re-enable the save button that progress
                            // updates disabled, so the user can try again.
                            saveVideoIv.setEnabled(true);
                            LogUtils.e("video download ----" + message);
                        }
                        @Override
                        public void onProgressUpdate(long downloadSizeInByte, long totalSizeInByte, float percent) {
                            saveVideoIv.setEnabled(false);
                            // percent is a 0–1 fraction: 0.425 becomes 42. The dialog closes only
                            // when the cast reaches exactly 100, which means percent 1.0.
                            int pt = (int) (percent * 100);
                            mDownloadingDialog.setProgress((int) (percent * 100), 100);
                            if (pt == 100){
                                dismissDownloadingDialog();
                            }
                        }
                        @Override
                        public void onFinish(String url, String saveName, String saveDirPath) {
                            dismissDownloadingDialog();
                            // The directory and file name are joined as given, with no separator
                            // added, and the result is stored under the "videoFilePath" preference
                            // key.
                            filePath = saveDirPath+saveFileName;
                            LogUtils.e(" =====> download path----"+ filePath);
                            SPUtils.put(VideoPlayActivity.this, "videoFilePath", filePath);
                            saveVideoIv.setEnabled(true);
                            // Scanning the file URI makes the saved video visible to gallery apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile));
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onProcessing(String url, String path, String msg) {
                            // Closes the dialog and keeps the save button disabled; only onError
                            // or onFinish enable it again.
                            super.onProcessing(url, path, msg);
                            dismissDownloadingDialog();
                            saveVideoIv.setEnabled(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void setupPlayerView() {
        mPlayerView.setControllerVisibilityListener(this);
        mPlayerView.requestFocus();
    }

    /**
     * Builds the player only when none exists, then attaches a media source whenever
     * playerNeedsSource is set, which is always the case right after a fresh build. onResume calls
     * it, and a rebuild needs releasePlayer to have left player null.
     */
    private void initializePlayer() {
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                    // Recorded so that a later rebuild knows whether the saved window and position
                    // refer to real content.
                    isTimelineStatic = !timeline.isEmpty();
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // At the end of playback the player rewinds to the start and pauses, so
                    // pressing play starts again from zero.
                    if (ExoPlayer.STATE_ENDED == playbackState) {
                        player.seekTo(0);
                        player.setPlayWhenReady(false);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity() {

                }
            });

            mPlayerView.setUseController(true);
            mPlayerView.setPlayer(player);

            // The position is restored only when the last timeline had content. For example,
            // pausing 12 s into a seekable window saves 12000 ms and playback resumes there; an
            // unseekable window saves TIME_UNSET, which leads to the default position.
            if (isTimelineStatic) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }

            player.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            Uri uri = Uri.parse(videoUrl);
            MediaSource mediaSource = buildMediaSource(uri, videoUrl);
            // With a static timeline both reset flags are false, so the seek done above survives
            // prepare; otherwise position and state start fresh.
            player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
            playerNeedsSource = false;
            // Playback is requested after every prepare.
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Because the whole URL is passed as overrideExtension, the type is inferred from "." plus the
     * URL's ending. A URL ending in ".m3u8" gives HLS, ".mpd" gives DASH, and an ending such as
     * ".mp4" falls to TYPE_OTHER and an extractor source. The last path segment is used only when
     * the URL is empty.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                // Manifests load through a factory without the bandwidth meter, while media chunks
                // use mediaDataSourceFactory, which reports to the meter.
                mediaSource = new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, null);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, null);
                break;
            default: {
                // Reached only for a type the switch does not list; the exception propagates out
                // of initializePlayer.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    /**
     * Both variants serve local and HTTP URIs. The metered one reports transfers to
     * BANDWIDTH_METER; the other passes null as both the transfer listener and the HTTP meter.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return useBandwidthMeter
                ? new DefaultDataSourceFactory(this, BANDWIDTH_METER,
                buildHttpDataSourceFactory(BANDWIDTH_METER))
                : new DefaultDataSourceFactory(this, null, buildHttpDataSourceFactory(null));
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Requests carry a user agent that Util.getUserAgent builds from the given app name plus
        // the app version, Android release and library version.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "CFAppliaction"), bandwidthMeter);
    }

    /**
     * Saves playback state and frees the player. It does nothing when no player exists, so the
     * onDestroy call after onPause has no effect.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            playerWindow = player.getCurrentWindowIndex();
            // Starts as unset, so a restore without a seekable window uses the default position.
            playerPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            try {
                // The position is kept only for a non-empty timeline whose current window is
                // seekable. Any exception while reading it is printed, and the player is still
                // released.
                if (timeline.isEmpty() || timeline.getWindow(playerWindow, window) == null
                        || !timeline.getWindow(playerWindow, window).isSeekable) {

                } else {
                    playerPosition = player.getCurrentPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            // Clearing the reference is what lets onResume build a new player.
            player = null;
            trackSelector = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player == null) {
            initializePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback and frees the player while the screen is hidden;
        // onResume rebuilds it from the saved fields.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    //下载进度条
    private void showDownloadingDialog() {
        // The dialog is created once and reused for later downloads.
        if (mDownloadingDialog == null) {
            mDownloadingDialog = new DownloadingDialog(VideoPlayActivity.this);
        }
        mDownloadingDialog.show();
    }
    private void dismissDownloadingDialog() {
        // Does nothing if no download has shown the dialog yet.
        if (mDownloadingDialog != null) {
            mDownloadingDialog.dismiss();
        }
    }
}
