/*
 * Binds one comment row on a moment's detail screen. It reads the row's Comment and unwraps a
 * JSON-wrapped body to plain text. It then fills the name, initials, time and avatar, flashes the
 * row once when it is the selected comment, and shows either an audio button or the formatted
 * reply text. The audio button builds a MediaPlayer off the main thread on first use, then toggles
 * play and pause on each click, registering the player and icon with PlayerUtils under the comment
 * id. A bottom dialog can delete a reply, reload the moment's comments and fire a "reply_comment"
 * app event carrying them.
 */
package com.dorderia.familyapp.controllers.injects;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.utils.PlayerUtils;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.ReplyComment;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class DetailCommentInject extends BaseInject {

    /**
     * Set at the top of onInjectUI and read by the later steps; the click and completion handlers
     * call getData(Comment.class) again for the comment id.
     */
    Comment comment;


    @SNInjectElement(id = R.id.commentMainView)
    SNElement commentMainView;

    @SNInjectElement(id = R.id.audio_layout)
    SNElement audio_layout;

    @SNInjectElement(id = R.id.nameTextView)
    SNElement nameTextView;

    @SNInjectElement(id = R.id.replyNameTextView)
    SNElement replyNameTextView;

    @SNInjectElement(id = R.id.headName)
    SNElement headName;

    @SNInjectElement(id = R.id.headIcon)
    SNElement headIcon;

    @SNInjectElement(id = R.id.commentTime)
    SNElement commentTime;

    @SNInjectElement(id = R.id.audio_anim)
    SNElement audio_anim;

    /**
     * Assigned only on audio rows, before the click listener that uses it is attached.
     */
    private ImageView audioImageView;
    /**
     * Null until the first click builds it, and set back to null when a build fails.
     */
    private MediaPlayer player;
    /**
     * Always taken from the icon's current drawable, so it must be re-read after every
     * setImageResource.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Opaque ARGB colours; the selected-row fade runs from READ to WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int READ = 0xFFFCFCEE;
    /**
     * Read and written only inside threadRun's run, and becomes true only after a build leaves
     * player non-null.
     */
    Boolean isInitMediaPlayer = false;

    public DetailCommentInject(SNElement _v) {
        super(_v);
    }

    @Override
    public void onInjectUI() {
        super.onInjectUI();
        comment = getData(Comment.class);
        // comments with media are stored as JSON; keep only the text
        try {
            // The body is parsed only when it contains all four words "content", "Content",
            // "Media" and "picture". The outer object's "content" field is itself a JSON string,
            // so it is parsed twice, and its "Content" field replaces the body. A plain body such
            // as "hello" fails the check and is left unchanged.
            if (comment.getComment().contains("content") && comment.getComment().contains("Content") && comment.getComment().contains("Media") && comment.getComment().contains("picture")) {
                CommentContent commentContent = new Gson().fromJson(comment.getComment(), CommentContent.class);
                CommentContent.Content content = new Gson().fromJson(commentContent.content, CommentContent.Content.class);
                comment.setComment(content.Content);
            }
        } catch (NullPointerException e) {

            // A null body, or an outer object without "content", ends here, and the body keeps its
            // previous value.
            e.printStackTrace();
        }

        String name = comment.getName();
        nameTextView.text(name);
        headName.text(comment.getSimpleName());
        commentTime.text(CommonUtil.getCommentCreateDate(comment.getCreatedAt()));
        showUserImage(comment, headIcon);

        //highlight the selected comment
        if (comment.getSelectedComment().equals(comment.getMomentCommentId())) {
            // ArgbEvaluator blends each colour channel, so the ints interpolate as colours rather
            // than as plain numbers over the 1500 ms.
            ValueAnimator colorAnim = ObjectAnimator.ofInt(commentMainView.toView(ViewGroup.class), "backgroundColor", READ, WHITE);
            colorAnim.setDuration(1500);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            // This later call replaces INFINITE, so the fade plays once and finishes on white.
            colorAnim.setRepeatCount(0);
            colorAnim.start();
        }

        //audio or body
        if ($.util.strIsNotNullOrEmpty(comment.getAudioCommentURL())) {
            // Audio rows show only the "reply Name: " prefix and no body text.
            audio_anim.visible(View.VISIBLE);
            audioImageView = audio_anim.toView(ImageView.class);
            ReplyComment replyComment = comment.getReplyComment();
            // The localized reply word plus a space; it becomes the first part of the HTML string.
            String replytext = $.getActivity().getString(R.string.moment_reply) + " ";
            if (replyComment != null) {
                replyNameTextView.visible(View.VISIBLE);
                String replyName = CommonUtil.unicodeEmojiToString(replyComment.getName());
                // Renders as the reply word, the bold target name, then ": ". An audio row shows
                // no body text after it.
                String commentDetailStr = String.format("<font color=\"#000000\">%s</font><font color=\"#000000\"><strong>%s</strong></font><font color=\"#000000\">%s</font>", replytext, replyName, ": ");
                replyNameTextView.toView(TextView.class).setText(Html.fromHtml(commentDetailStr));
            } else {
                // With no reply target, the text line is hidden and only the audio button remains.
                replyNameTextView.visible(View.GONE);
            }

            audio_anim.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    // Runs on every click, before the player is built or toggled, with the id of
                    // the row's current data.
                    PlayerUtils.clear(getData(Comment.class).getMomentCommentId());
                    // prepare() blocks until the audio source is ready, so the player is built
                    // inside threadRun. The flag keeps it to one good build per inject, and later
                    // clicks reuse it; a build that failed is tried again on the next click.
                    $.util.threadRun(new SNThreadListener() {
                        @Override
                        public Object run() {
                            if (!isInitMediaPlayer) {
                                initMediaplayer(comment);
                                isInitMediaPlayer = player != null;
                            }
                            return null;
                        }

                        @Override
                        public void onFinish(Object o) {
                            // A failed build leaves player null, so this click does nothing and
                            // the next click retries.
                            if (player == null) {
                                return;
                            }
                            // When not playing, it starts playback, swaps in the animated
                            // audio_play icon, starts its frames and registers with PlayerUtils.
                            // When playing, it pauses and shows audio_close with its animation
                            // stopped.
                            if (!player.isPlaying()) {
                                player.start();
                                audioImageView.setImageResource(R.drawable.audio_play);
                                animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                                animationDrawable.start();
                                PlayerUtils.init(player, audioImageView, getData(Comment.class).getMomentCommentId());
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


        } else {
            // On text rows the audio button is hidden, and replyNameTextView carries the whole
            // body.
            audio_anim.visible(View.GONE);
            String commentStr = CommonUtil.unicodeEmojiToString(comment.getComment());
            ReplyComment replyComment = comment.getReplyComment();
            String replytext = $.getActivity().getString(R.string.moment_reply) + " ";
            String replyContent = ": " + CommonUtil.unicodeEmojiToString(comment.getComment());
            // Without a reply target the text is the body alone, in black. With one it becomes the
            // reply word, the bold name, then ": " and the body, for example "Reply **Name**: hi".
            String commentDetailStr = String.format("<font color=\"#000000\">%s</font>", CommonUtil.unicodeEmojiToString(commentStr));
            if (replyComment != null) {
                String replyName = CommonUtil.unicodeEmojiToString(replyComment.getName());
                commentDetailStr = String.format("<font color=\"#000000\">%s</font><font color=\"#000000\"><strong>%s</strong></font><font color=\"#000000\">%s</font>", replytext, replyName, replyContent);
            }

            replyNameTextView.toView(TextView.class).setText(Html.fromHtml(commentDetailStr));
        }


    }

    /**
     * Avatar edge size; $.px converts it before Picasso resizes, and it is also passed to
     * IOHelper.
     */
    private int _avatarPx = 100;

    /**
     * A creator id of "0" takes the child-avatar request, and any other id takes the user-avatar
     * request; both are keyed by the comment's request id. A cached file named from the image key
     * is loaded straight into the view. Otherwise a successful request's message is used as the
     * URL and handed to IOHelper with the view and key. A failed request leaves the view
     * unchanged.
     */
    public void showUserImage(Comment _comment, final SNElement imageView) {
        final String key = _comment.getUserImage();
        // getCreatorUserId must not be null, since equals is called on it directly.
        if (_comment.getCreatorUserId().equals("0")) {
            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
            if (!f.exists()) {
                Moment.instance($).reqChildAvatar(_comment.getRequestId(), new AsyncManagerListener() {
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
                // Resizes to a square, centre-crops to fill it, then CircleTransform rounds it.
                Picasso.with($.getContext()).load(f).resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
            }
        } else {
            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
            if (!f.exists()) {
                Moment.instance($).reqUserAvatar(_comment.getRequestId(), new AsyncManagerListener() {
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
     * Builds a bottom-anchored dialog as wide as the screen, with its height taken from the
     * inflated layout and 0.9 window alpha. Delete and cancel both dismiss it first.
     */
    private void setDialog(final String momentCommentID, final String momentId) {
        Dialog bottomDialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(
                R.layout.dialog_bottom, null);

        bottomDialog.setContentView(root);
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so getMeasuredHeight returns the
        // layout's natural height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        final Button buttonDelete = (Button) root.findViewById(R.id.btn_delete);
        final Button buttonCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                bottomDialog.dismiss();

                $.openLoading();

                // The reload runs only after the delete succeeds. Each failure closes the loading
                // indicator and toasts the server message, and success closes it before the event
                // fires.
                UserModel.instance($).deleteReplyComment(momentCommentID, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        if (result.isSuccess()) {
                            Moment.instance($).reqMomentCommentDetail(momentId, new AsyncManagerListener() {
                                @Override
                                public void onResult(AsyncManagerResult result) {
                                    if (result.isSuccess()) {

                                        $.closeLoading();

                                        // The result must be a List<Comment> whose runtime class
                                        // is Serializable, or the cast to Serializable below
                                        // throws.
                                        List<Comment> commentList = (List<Comment>) result.getResult();

                                        Intent intent = new Intent();
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("comments_data", (Serializable) commentList);
                                        intent.putExtra("moment_id", momentId);
                                        intent.putExtras(mBundle);
                                        // Listeners of "reply_comment" get the moment id and the
                                        // reloaded list under "comments_data".
                                        $.fireAppEventListener("reply_comment", intent);

                                    } else {

                                        $.closeLoading();

                                        $.toast(result.getMessage(), 2);
                                    }
                                }
                            });
                        } else {
                            $.closeLoading();
                            $.toast(result.getMessage(), 2);
                        }
                    }
                });
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();


    }

    /**
     * A failure in setup is printed, and the player is released and left null.
     */
    private void initMediaplayer(Comment comment) {
        // Runs on the worker thread from threadRun, and prepare() blocks until the URL's source is
        // ready.
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(comment.getAudioCommentURL());
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // The Handler binds to the looper of the thread that delivers onCompletion.
                    // After 300 ms it resets the icon, stops its animation and pauses. Since
                    // isPlaying() is false after completion, the next click calls start() again,
                    // which replays from the beginning.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.clear(getData(Comment.class).getMomentCommentId());
                            audioImageView.setImageResource(R.drawable.audio_close);
                            animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                            animationDrawable.stop();
                            player.pause();
                        }
                    }, 300);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * Gson shape for a wrapped body: the outer object holds "content" as a JSON string, and that
     * string's object holds the text in "Content".
     */
    private class CommentContent {
        public String content;
        public class Content {
            public String Content;
        }
    }
}
