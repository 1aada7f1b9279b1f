/*
 * Binds one NotificationModel to a notification list row. It sets the row background by read
 * state, the creator's names and avatar, a right-hand marker (audio button, like icon or comment
 * text) and a left preview taken from the photo, video thumbnail, audio or caption. Tapping the
 * row either shows a toast for another user's private notification, or opens
 * NotificationDetailActivity with the model serialized into the extras and then asks UserModel to
 * mark it read. Tapping the audio button builds a MediaPlayer for the audio comment once, on a
 * worker thread, and toggles play and pause in onFinish; the completion listener resets the icon
 * afterwards.
 */
package com.dorderia.familyapp.controllers.injects;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.NotificationDetailActivity;
import com.dorderia.familyapp.cores.utils.PlayerUtils;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.CreatorInfo;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.NotificationModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.dorderia.familyapp.widgets.ntb.PicassoRoundTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import org.json.JSONArray;

import java.io.File;
import java.util.List;

public class NotificationInject extends BaseInject {
    /**
     * The row click reads this field, while the audio click captures the local copy made in
     * onInjectUI.
     */
    private NotificationModel _notification;

    @SNInjectElement(id = R.id.icon)
    SNElement icon;

    @SNInjectElement(id = R.id.nameText)
    SNElement nameText;

    @SNInjectElement(id = R.id.creatorName)
    SNElement creatorName;

    @SNInjectElement(id = R.id.publishTime)
    SNElement publishTime;

    @SNInjectElement(id = R.id.notifyContent)
    SNElement notifyContent;

    @SNInjectElement(id = R.id.photoPreView)
    SNElement photoPreView;

    @SNInjectElement(id = R.id.layoutMain)
    SNElement layoutMain;

    @SNInjectElement(id = R.id.videoPreView)
    SNElement videoPreView;

    @SNInjectElement(id = R.id.notifyAudio)
    SNElement notifyAudio;

    @SNInjectElement(id = R.id.notifyLike)
    SNElement notifyLike;

    @SNInjectElement(id = R.id.photoLayout)
    SNElement photoLayout;

    @SNInjectElement(id = R.id.videoLayout)
    SNElement videoLayout;

    @SNInjectElement(id = R.id.audioLayout)
    SNElement audioLayout;

    @SNInjectElement(id = R.id.textLayout)
    SNElement textLayout;

    @SNInjectElement(id = R.id.momentText)
    SNElement momentText;


    private MediaPlayer player;
    private AnimationDrawable animationDrawable;
    /**
     * Set on the worker thread after initMediaplayer runs; it becomes true only when a player was
     * actually built.
     */
    Boolean isInitMediaPlayer = false;
    private ImageView audioImageView;
    /**
     * Avatar edge size, passed through $.px for Picasso loads and passed unchanged to IOHelper.
     */
    private int _avatarPx = 50;

    public NotificationInject(SNElement _v) {
        super(_v);
    }

    @Override
    public void onInjectUI() {
        super.onInjectUI();
        final NotificationModel notification = getData(NotificationModel.class);
        _notification = getData(NotificationModel.class);
        CreatorInfo creatorInfo = notification.getCreatorInfo();

        // Read rows get white and unread rows get notify_readed; a permitted click switches the
        // row to white at once.
        if (notification.getIsRead()) {
            layoutMain.toView(ViewGroup.class).setBackgroundColor($.getContext().getResources().getColor(R.color.white));
        } else {
            layoutMain.toView(ViewGroup.class).setBackgroundColor($.getContext().getResources().getColor(R.color.notify_readed));
        }

        // With no creator info, the name, simple name and icon views are left untouched.
        if (creatorInfo != null) {
            creatorName.text(creatorInfo.getName());
            nameText.text(creatorInfo.getSimpleName());
            // The icon is shown whenever an image URL exists, but the avatar is only requested
            // when the user id is also non-empty.
            if (creatorInfo.getImageUrl() != null) {
                icon.visible(View.VISIBLE);
                if ($.util.strIsNotNullOrEmpty(creatorInfo.getUerId())) {
                    showUserImage(creatorInfo, icon);
                }
            } else {
                icon.visible(View.GONE);
            }
        }

        layoutMain.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {

                // Only the creator may open a private notification; anyone else gets the
                // notify_no_share toast, and the row keeps its colour and is not marked read.
                if (_notification.getIsPrivate() && !_notification.getCreatorId().equals(MeInfoModel.instance($).getCurrentMeInfo().getUserId())) {
                    $.toast($.getActivity().getString(R.string.notify_no_share), Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent($.getActivity(), NotificationDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    // The picture URL lists are nulled on the shared model while it goes into the
                    // Bundle, and put back once the detail is started, so the row keeps its photo
                    // preview.
                    JSONArray thumbnails = _notification.getPictureThumbnailURLArr();
                    JSONArray pictures = _notification.getPictureURLArr();
                    _notification.setPictureThumbnailURLArr(null);
                    _notification.setPictureURLArr(null);
                    String commentid;
                    // A missing comment id is sent as an empty string rather than null.
                    if ($.util.strIsNotNullOrEmpty(_notification.getCommentId())) {
                        commentid = _notification.getCommentId();
                    } else {
                        commentid = "";
                    }
                    mBundle.putSerializable("moment_info", _notification);
                    intent.putExtras(mBundle);
                    intent.putExtra("comment_id", commentid);

                    $.startActivity(intent);
                    _notification.setPictureThumbnailURLArr(thumbnails);
                    _notification.setPictureURLArr(pictures);
                    // The row turns white without waiting for readNotification, and that call's
                    // result is ignored.
                    layoutMain.toView(ViewGroup.class).setBackgroundColor($.getContext().getResources().getColor(R.color.white));

                    UserModel.instance($).readNotification(_notification.getNotificationId(), new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {

                        }
                    });
                }


            }
        });

        publishTime.text(CommonUtil.getMyDate(notification.getCreatedAt()));
        initViewShowLogic(notification);
        // Kept in a field because both onFinish and the completion listener swap this view's
        // drawable and animation.
        audioImageView = notifyAudio.toView(ImageView.class);
        notifyAudio.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // PlayerUtils is cleared for this notification id before every toggle; init
                // registers the player again only when playback starts.
                PlayerUtils.clear(notification.getNotificationId());

                $.util.threadRun(new SNThreadListener() {
                    @Override
                    public Object run() {
                        // The player is built once per inject, on the worker thread because
                        // prepare() blocks on the network source. Later taps reuse it; a build
                        // that failed is tried again on the next tap.
                        if (!isInitMediaPlayer) {
                            initMediaplayer(notification);
                            isInitMediaPlayer = player != null;
                        }
                        return null;
                    }

                    @Override
                    public void onFinish(Object o) {
                        // Null means initMediaplayer failed, so this tap leaves the icon as it is.
                        if (player == null) {
                            return;
                        }
                        // The same tap plays or pauses depending on the player's state; a paused
                        // player resumes on the next start().
                        if (!player.isPlaying()) {
                            player.start();
                            audioImageView.setImageResource(R.drawable.audio_play);
                            // The drawable is fetched again after setImageResource because each
                            // resource gives a new instance; the cast requires both audio
                            // drawables to be animation drawables.
                            animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                            animationDrawable.start();
                            PlayerUtils.init(player, audioImageView, notification.getNotificationId());

                        } else {
                            player.pause();
                            audioImageView.setImageResource(R.drawable.audio_close);
                            animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                            animationDrawable.stop();
                        }
                    }
                });

            }
        });
    }

    /**
     * Sets two separate areas: the marker on one side (audio, like or comment) and the preview
     * layout, where exactly one of the four layouts is made visible.
     */
    public void initViewShowLogic(NotificationModel _notify) {
        // An audio comment URL wins over the type, so an audio "like" still shows only the audio
        // button.
        if ($.util.strIsNotNullOrEmpty(_notify.getAudioCommentURL())) {
            notifyAudio.visible(View.VISIBLE);
            notifyContent.visible(View.GONE);
            notifyLike.visible(View.GONE);
        } else {
            notifyAudio.visible(View.GONE);
            if (_notify.getType().equals("like")) {
                notifyLike.visible(View.VISIBLE);
                notifyContent.visible(View.GONE);
            } else {
                notifyLike.visible(View.GONE);
                notifyContent.visible(View.VISIBLE);

                String originalText = _notify.getComment();
                // An empty or null comment leaves the content view's text unchanged.
                if ($.util.strIsNotNullOrEmpty(originalText)) {
                    // For example, the comment "hi" becomes <font color="#000000">hi</font> before
                    // Html.fromHtml renders it.
                    String notifyContentStr = String.format("<font color=\"#000000\">%s</font>", CommonUtil.unicodeEmojiToString(originalText));
                    notifyContent.toView(TextView.class).setText(Html.fromHtml(notifyContentStr));
                }
            }
        }
        // Preview order is photo, then video thumbnail, then audio annotation, then caption text;
        // a notification with both pictures and a video thumbnail shows only the photo.
        if (_notify.getPictureURLArr() != null) {
            try {
                // Only the first picture URL is used; an empty array or a non-string entry throws
                // into the empty catch, and the photo layout is still shown without an image.
                String picUrl = (String) _notify.getPictureURLArr().get(0);
                Picasso.with($.getContext())
                        .load(picUrl)
                        .resize($.px(205.0F), $.px(205.0F))
                        .centerCrop()
                        .transform(new PicassoRoundTransform())
                        .into(photoPreView.toView(ImageView.class));

            } catch (Exception e) {

            }

            photoLayout.visible(View.VISIBLE);
            videoLayout.visible(View.GONE);
            audioLayout.visible(View.GONE);
            textLayout.visible(View.GONE);
        } else if ($.util.strIsNotNullOrEmpty(_notify.getVideoThumbnailURL())) {
            photoLayout.visible(View.GONE);
            videoLayout.visible(View.VISIBLE);
            audioLayout.visible(View.GONE);
            textLayout.visible(View.GONE);

            Picasso.with($.getContext())
                    .load(_notify.getVideoThumbnailURL())
                    .resize($.px(205.0F), $.px(205.0F))
                    .centerCrop()
                    .transform(new PicassoRoundTransform())
                    .into(videoPreView.toView(ImageView.class));

        } else if ($.util.strIsNotNullOrEmpty(_notify.getAudioAnnotationURL())) {
            photoLayout.visible(View.GONE);
            videoLayout.visible(View.GONE);
            audioLayout.visible(View.VISIBLE);
            textLayout.visible(View.GONE);
        } else {
            photoLayout.visible(View.GONE);
            videoLayout.visible(View.GONE);
            audioLayout.visible(View.GONE);
            textLayout.visible(View.VISIBLE);

            // The raw caption is set first so that a non-story caption still shows; the block
            // below may replace it with a title.
            String momentContentStr = String.format("<font color=\"#000000\">%s</font>", CommonUtil.unicodeEmojiToString(_notify.getMomentCaption()));
            momentText.toView(TextView.class).setText(Html.fromHtml(momentContentStr));

            // A story caption is stored as JSON; show only its title
            try {
                if (_notify.getMomentCaption().contains("{\"title\":")) {
                    // For example, the caption {"title":"Trip","content":[]} is shown as just
                    // Trip.
                    StroyContent stroyContent = new Gson().fromJson(_notify.getMomentCaption(), StroyContent.class);
                    if (stroyContent != null) {
                        momentText.text(stroyContent.title);
                    }
                }
            } catch (NullPointerException | JsonParseException ex) {
                // A null caption, or one that is not such JSON, is absorbed here, leaving the text
                // set above in place.
                ex.printStackTrace();
            }

        }
    }

    /**
     * The creator's image URL is the cache key in both branches; only the server call that
     * supplies a download URL differs.
     */
    public void showUserImage(final CreatorInfo creator, final SNElement imageView) {
        final String key = creator.getImageUrl();

        // A user id of "0" makes the avatar be fetched as a child avatar by getPaChildId, not by
        // user id.
        if (creator.getUerId().equals("0")) {
            // The cached file's name comes from IOHelper.GenerateFileName applied to the image
            // URL, so every notification with the same URL shares one file.
            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));

            if (f.exists() == false) {
                Moment.instance($).reqChildAvatar(creator.getPaChildId(), new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {

                        // On failure nothing is drawn and the icon keeps whatever it showed
                        // before.
                        if (result.isSuccess()) {
                            String url = result.getMessage();
                            IOHelper helper = new IOHelper(url, imageView, key, false, _avatarPx);
                            helper.SetImageWithAutoRotatation();
                        }

                    }
                });
            } else {
                // The cached file is cropped to a $.px(_avatarPx) square and drawn as a circle.
                Picasso.with($.getContext()).load(f).resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
            }
        } else {
            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));

            if (f.exists() == false) {
                // Other creators are fetched as user avatars by their user id, under the same
                // cache key.
                Moment.instance($).reqUserAvatar(creator.getUerId(), new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {

                        if (result.isSuccess()) {
                            String url = result.getMessage();
                            IOHelper helper = new IOHelper(url, imageView, key, false, _avatarPx);
                            helper.SetImageWithAutoRotatation();
                        }

                    }
                });
            } else {
                Picasso.with($.getContext()).load(f).resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
            }
        }


    }

    /**
     * Errors while creating or preparing the player are logged, and the player is released and
     * left null.
     */
    private void initMediaplayer(final NotificationModel noti) {

        try {
            // Each call creates a new player, and prepare() must succeed before the completion
            // listener is attached.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(noti.getAudioCommentURL());
            player.prepare();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // After a 300 ms delay the icon is reset to audio_close and the PlayerUtils
                    // entry is cleared; the player is kept, and isInitMediaPlayer stays true.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.clear(noti.getNotificationId());
                            audioImageView.setImageResource(R.drawable.audio_close);
                            animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                            animationDrawable.stop();
                            // Pausing here leaves the same player for the next tap's start() call.
                            player.pause();
                        }
                    }, 300);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * Gson target for story captions: it maps the caption's title and content keys onto these
     * public fields, and only title is read.
     */
    private class StroyContent {
        public String title;
        public List<Content> content;

        public class Content {
            public String title;
            public String content;
        }
    }
}
