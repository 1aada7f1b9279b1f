/*
 * Renders a list of moment comments, each row showing the author's name and either the comment
 * text or a tappable voice clip. Tapping one's own comment opens a bottom dialog whose delete
 * action removes the reply, reloads the moment's comments and publishes them as a "reply_comment"
 * app event. Tapping anyone else's comment opens a ReplyDialog addressed to that author. Voice
 * clips are prepared in threadRun work and kept in the players map by comment id, so a later
 * getView for the same comment replaces and releases the earlier player. PlayerUtils is told which
 * comment's player is active when playback starts.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chat.application.JGApplication;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.utils.PlayerUtils;
import com.dorderia.familyapp.dialogs.ReplyDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.ReplyComment;
import com.dorderia.familyapp.models.User;
import com.dorderia.familyapp.models.UserModel;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.utils.CommonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    private List<Comment> mData;
    private Context mContext;
    /**
     * Keyed by moment comment id; holds the most recently prepared player for each audio comment
     * and is only touched inside the synchronized initMediaplayer.
     */
    private final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();
    /**
     * Shared by every row; holds the animation of whichever icon was last started or stopped.
     */
    private AnimationDrawable animationDrawable;

    public CommentAdapter(List<Comment> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from mData by position; this adapter exposes no item objects.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = mData.get(position);
        // A new row is inflated on every call and convertView is never reused, so each call for an
        // audio comment also prepares a fresh player.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment, parent, false);
        SNElement commentText = JGApplication.$.create(view.findViewById(R.id.commentText));
        SNElement nameTextView = JGApplication.$.create(view.findViewById(R.id.nameTextView));
        final SNElement audio_anim = JGApplication.$.create(view.findViewById(R.id.audio_anim));
        SNElement commentMainView = JGApplication.$.create(view.findViewById(R.id.commentMainView));
        SNElement audio_layout = JGApplication.$.create(view.findViewById(R.id.audio_layout));

        // A comment without a user model falls back to an empty User, so the name lookups below
        // still have an object to read.
        User user = comment.getUserModel();
        if (user == null) {
            user = new User(JGApplication.$);
        }
        Cache cache = Cache.instance(JGApplication.$).getCurrentCache();
        String name = user.getFirstName();
        // Chinese display joins last and first name with no space, e.g. "Wang" and "Fang" give
        // "WangFang"; otherwise only the first name is shown.
        if (cache.isChinese()) {
            name = user.getLastName() + user.getFirstName();
        }
        final String replyNameStr = name;
        commentMainView.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // One's own comment offers deletion through the bottom dialog; anyone else's
                // offers a reply addressed to that author by name.
                if (comment.getUerId().equals(MeInfoModel.instance(JGApplication.$).getCurrentMeInfo().getUserId())) {
                    setDialog(comment.getMomentCommentId(), comment.getMomentId());
                } else {
                    ReplyDialog replyDialog = new ReplyDialog(JGApplication.$.getContext());
                    replyDialog.setMomentId(comment.getMomentId(), comment.getMomentCommentId(), replyNameStr);
                    replyDialog.show();
                }

            }
        });
        if (JGApplication.$.util.strIsNotNullOrEmpty(comment.getAudioCommentURL())) {
            commentText.visible(View.GONE);
            audio_layout.visible(View.VISIBLE);
            final ImageView audioImageView = audio_anim.toView(ImageView.class);
            // For an audio comment the header carries only the names: "name: " in purple, or, with
            // a reply target, "name reply replyName: " with the middle word in black.
            String audioCommentStr = String.format("<font color=\"#8156B3\">%s", name + ": ");
            ReplyComment replyComment = comment.getReplyComment();
            if (replyComment != null) {
                User replyUser = replyComment.getUserModel();
                String replyName = replyUser.getFirstName();
                if (cache.isChinese()) {
                    replyName = replyUser.getLastName() + replyUser.getFirstName();
                }
                audioCommentStr = String.format("<font color=\"#8156B3\">%s<font color=\"#000000\">%s<font color=\"#8156B3\">%s", name,
                        " " + JGApplication.$.getActivity().getString(R.string.moment_reply) + " ", replyName + ": ");
            }
            nameTextView.text(Html.fromHtml(audioCommentStr));

            // MediaPlayer.prepare blocks until the source is ready, so run does it as threadRun
            // work and onFinish gets the result; when preparation failed it gets null and the icon
            // gets no click handler.
            JGApplication.$.util.threadRun(new SNThreadListener() {
                @Override
                public Object run() {
                    return initMediaplayer(comment);
                }

                @Override
                public void onFinish(Object o) {
                    final MediaPlayer player = (MediaPlayer) o;
                    if (player == null) {
                        return;
                    }
                    audio_anim.click(new SNOnClickListener() {

                        @Override
                        public void onClick(SNElement snElement) {
                            // Clears this comment's entry in PlayerUtils before toggling; the
                            // start branch registers it again with PlayerUtils.init.
                            PlayerUtils.clear(comment.getMomentCommentId());
                            // When the clip ends, after a 300 ms delay the icon goes back to the
                            // closed image, its animation stops and the player is paused.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlayerUtils.clear(comment.getMomentCommentId());
                                            audioImageView.setImageResource(R.drawable.audio_close);
                                            animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                                            animationDrawable.stop();
                                            player.pause();
                                        }
                                    }, 300);
                                }
                            });
                            // The tap toggles playback: a stopped player starts and the icon
                            // switches to the animated playing image, while a playing one pauses
                            // and returns to the closed image.
                            if (!player.isPlaying()) {
                                player.start();
                                audioImageView.setImageResource(R.drawable.audio_play);
                                animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                                animationDrawable.start();
                                PlayerUtils.init(player, audioImageView, comment.getMomentCommentId());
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
            commentText.visible(View.VISIBLE);
            audio_layout.visible(View.GONE);
            // A text comment is shown as "name: text", with the name in purple and the text in
            // black after CommonUtil.unicodeEmojiToString converts it. A reply inserts the black
            // "reply" word and the purple reply target between the two.
            String commentStr = String.format("<font color=\"#8156B3\">%s<font color=\"#000000\">%s", name + ": ", CommonUtil.unicodeEmojiToString(comment.getComment()));
            ReplyComment replyComment = comment.getReplyComment();
            if (replyComment != null) {
                User replyUser = replyComment.getUserModel();
                String replyName = replyUser.getFirstName();
                if (cache.isChinese()) {
                    replyName = replyUser.getLastName() + replyUser.getFirstName();
                }
                commentStr = String.format("<font color=\"#8156B3\">%s<font color=\"#000000\">%s<font color=\"#8156B3\">%s<font color=\"#000000\">%s", name,
                        " " + JGApplication.$.getActivity().getString(R.string.moment_reply) + " ", replyName + ": ", CommonUtil.unicodeEmojiToString(comment.getComment()));
            }
            commentText.text(Html.fromHtml(commentStr));
        }
        return view;
    }

    private void setDialog(final String momentCommentID, final String momentId) {
        // The dialog is anchored to the bottom and spans the full screen width. Its height is the
        // layout's natural height, measured with unspecified (0) measure specs, and it is drawn at
        // 0.9 alpha.
        final Dialog bottomDialog = new Dialog(JGApplication.$.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(JGApplication.$.getActivity()).inflate(R.layout.dialog_bottom, null);
        bottomDialog.setContentView(root);
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = JGApplication.$.getActivity().getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        Button buttonDelete = (Button) root.findViewById(R.id.btn_delete);
        Button buttonCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // The loading indicator opened here is closed on every outcome of the two requests
                // below, and a failure at either step toasts the result's message.
                JGApplication.$.openLoading();
                UserModel.instance(JGApplication.$).deleteReplyComment(momentCommentID, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        if (result.isSuccess()) {
                            // After the delete succeeds, the moment's comments are requested
                            // again. The fresh list goes to "reply_comment" listeners, with the
                            // moment id under "moment_id" and the serialized list under
                            // "comments_data".
                            Moment.instance(JGApplication.$).reqMomentCommentDetail(momentId, new AsyncManagerListener() {
                                @Override
                                public void onResult(AsyncManagerResult result) {
                                    if (result.isSuccess()) {
                                        JGApplication.$.closeLoading();

                                        List<Comment> commentList = (List<Comment>) result.getResult();
                                        Intent intent = new Intent();
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("comments_data", (Serializable) commentList);
                                        intent.putExtra("moment_id", momentId);
                                        intent.putExtras(mBundle);
                                        JGApplication.$.fireAppEventListener("reply_comment", intent);
                                    } else {
                                        JGApplication.$.closeLoading();
                                        JGApplication.$.toast(result.getMessage(), 2);
                                    }
                                }
                            });

                        } else {
                            JGApplication.$.closeLoading();
                            JGApplication.$.toast(result.getMessage(), 2);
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
     * The row's own prepared player, or null when it cannot be prepared. The player this comment
     * had before is released unless it is the one playing.
     */
    private synchronized MediaPlayer initMediaplayer(Comment comment) {
        // Each call creates a new player; if setup fails it is released and null is returned, so
        // players keeps only prepared players.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(comment.getAudioCommentURL());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return null;
        }
        MediaPlayer old = players.put(comment.getMomentCommentId(), player);
        // A replaced player that is still PlayerUtils.currPlayer is left unreleased, so a clip
        // that is already playing is not cut off.
        if (old != null && old != PlayerUtils.currPlayer) {
            old.release();
        }
        return player;
    }
}
