/*
 * Fills one timeline row from its Moment each time onInjectUI runs. The init steps each reset the
 * views they touch, because the same row view is reused for other moments. The caller reads
 * getPos() inside its item-click handler. Audio state is shared through PlayerUtils.currPlayer and
 * PlayerUtils.id. A row shows itself as playing only while both still point at its own player and
 * moment. Likes, deletion and comment posting go through Moment and ReplyDialog, or through app
 * events handled elsewhere.
 */
package com.dorderia.familyapp.controllers.injects;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.BaseActivity;
import com.dorderia.familyapp.controllers.activitys.LearningStoryNewWebActivity;
import com.dorderia.familyapp.controllers.activitys.NotificationDetailActivity;
import com.dorderia.familyapp.controllers.activitys.VideoPlayActivity;
import com.dorderia.familyapp.cores.utils.ColorUtils;
import com.dorderia.familyapp.cores.utils.DrawableUtils;
import com.dorderia.familyapp.cores.utils.PermissonUtils;
import com.dorderia.familyapp.cores.utils.PlayerUtils;
import com.dorderia.familyapp.dialogs.ReplyDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.CreatorInfo;
import com.dorderia.familyapp.models.Like;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Member;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.MomentTag;
import com.dorderia.familyapp.models.User;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNImageView;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds one moment of the timeline: creator, caption or story excerpt, tags, photos, video, audio
 * note, children, skills, home education, likes and the comment rows. Taps that the moments tab
 * answers are sent as app events: moment_tag_filter (tagName), delete_moment (momentId),
 * show_child (childs_data, location_width, location_height), pop_skill (skill_id) and
 * homeEducation (education). A tap on a photo clicks the list item, with getPos() giving the
 * photo's index; any other item click sees -1.
 */
public class MomentInject extends BaseInject {

    @SNInjectElement(id = R.id.layoutMain)
    SNElement layoutMain;
    @SNInjectElement(id = R.id.icon)
    SNElement icon;
    @SNInjectElement(id = R.id.nameText)
    SNElement nameText;
    @SNInjectElement(id = R.id.creatorName)
    SNElement creatorName;
    @SNInjectElement(id = R.id.publishTime)
    SNElement publishTime;
    @SNInjectElement(id = R.id.childLayout)
    SNElement childLayout;
    @SNInjectElement(id = R.id.firstChild)
    SNElement firstChild;
    @SNInjectElement(id = R.id.secondChild)
    SNElement secondChild;
    @SNInjectElement(id = R.id.thilrdChild)
    SNElement thirdChild;
    @SNInjectElement(id = R.id.moreChildLayout)
    SNElement moreChildLayout;
    @SNInjectElement(id = R.id.moreChildText)
    SNElement moreChildText;
    @SNInjectElement(id = R.id.moreLayout)
    SNElement moreLayout;
    @SNInjectElement(id = R.id.momentTitle)
    SNElement momentTitle;
    @SNInjectElement(id = R.id.momentContent)
    SNElement momentContent;
    @SNInjectElement(id = R.id.fl_tags)
    SNElement mTagsContainer;
    @SNInjectElement(id = R.id.photoLayout)
    SNElement photoLayout;
    @SNInjectElement(id = R.id.videoLayout)
    SNElement videoLayout;
    @SNInjectElement(id = R.id.videoPreView)
    SNElement videoPreView;
    @SNInjectElement(id = R.id.videoPlayButton)
    SNElement videoPlayButton;
    @SNInjectElement(id = R.id.audioLayout)
    SNElement audioLayout;
    @SNInjectElement(id = R.id.audioPlay)
    SNElement audioPlay;
    @SNInjectElement(id = R.id.seekbar)
    SNElement seekbar;
    @SNInjectElement(id = R.id.classRoomLayout)
    SNElement classRoomLayout;
    @SNInjectElement(id = R.id.classNameStr)
    SNElement classNameStr;
    @SNInjectElement(id = R.id.skillLayout)
    SNElement skillLayout;
    @SNInjectElement(id = R.id.educationLayout)
    SNElement educationLayout;
    @SNInjectElement(id = R.id.likeLayout)
    SNElement likeLayout;
    @SNInjectElement(id = R.id.likeImage)
    SNElement likeImage;
    @SNInjectElement(id = R.id.likeCount)
    SNElement likeCount;
    @SNInjectElement(id = R.id.commentLayout)
    SNElement commentLayout;
    @SNInjectElement(id = R.id.commentCount)
    SNElement commentCount;
    /**
     * Bound to btn_community and always hidden by initToolsUI.
     */
    @SNInjectElement(id = R.id.btn_community)
    SNElement shareLayout;
    @SNInjectElement(id = R.id.likeNameLayout)
    SNElement likeNameLayout;
    @SNInjectElement(id = R.id.likePhotoLayout)
    SNElement likePhotoLayout;
    @SNInjectElement(id = R.id.itemComment)
    SNElement itemComment;

    /**
     * The row's root view. clickImage uses it to find the row's position in its AdapterView, and
     * fitCommentListHeight uses it for its width.
     */
    private final View rowView;
    /**
     * The index of the photo being tapped, -1 at any other time.
     */
    private int imagePos = -1;
    /**
     * Created on the first bind and kept for later moments shown in this row view, so the comment
     * adapter and its observer exist only once per row.
     */
    private SNRefreshManager<Comment> commentManager;
    /**
     * The player this row last started. Comparing it with PlayerUtils.currPlayer tells whether
     * another row or moment has taken over playback.
     */
    private MediaPlayer player;
    /**
     * Runs the progress task, which reposts itself every 500 ms while playing.
     */
    private final Handler mHandler = new Handler();

    public MomentInject(SNElement view) {
        super(view);
        rowView = view.toView();
    }

    /**
     * The tapped photo's index while the item click runs, else -1.
     */
    @Override
    public int getPos() {
        return imagePos;
    }

    @Override
    public void onInjectUI() {
        super.onInjectUI();
        final Moment moment = getData(Moment.class);
        MeInfoModel meInfo = MeInfoModel.instance($).getCurrentMeInfo();
        CreatorInfo creator = moment.getCreatorInfo();

        // Every step below sets or hides all the views it owns, so no part of a previous moment
        // survives in a recycled row.
        initContent(moment);
        initCreator(creator);
        setTag(moment);
        publishTime.text(CommonUtil.getMyDate(moment.getPublishedTime()));
        initImages(moment);
        initMedia(moment);
        initChildren(moment);
        initToolsUI(moment, creator, meInfo);
        initLikeLayout(moment, meInfo);
        initComments(moment);
    }

    /**
     * The caption, or for a story its excerpt's title and first block; a story opens its page.
     */
    private void initContent(final Moment moment) {
        // A recycled row drops the story link of the moment it showed before.
        layoutMain.toView().setOnClickListener(null);
        // Both click targets are cleared first. Only a moment of type "story" gets the story link
        // again below.
        layoutMain.clickable(false);
        momentContent.toView().setOnClickListener(null);
        momentContent.clickable(false);
        String originalText = moment.getMomentCaption();
        if ($.util.strIsNullOrEmpty(originalText)) {
            momentContent.visible(View.GONE);
        } else {
            momentContent.visible(View.VISIBLE);
            // Reset to unlimited because the excerpt path sets 3 lines, and a recycled row would
            // otherwise keep that limit for a plain caption.
            momentContent.toView(TextView.class).setMaxLines(Integer.MAX_VALUE);
            String momentContentStr = String.format("<font color=\"#000000\">%s</font>",
                    CommonUtil.unicodeEmojiToString(originalText));
            momentContent.toView(TextView.class).setText(Html.fromHtml(momentContentStr));
        }
        String storyJsonStr = moment.getMomentCaptionExcerptJson();
        if ($.util.strIsNullOrEmpty(storyJsonStr)) {
            momentTitle.visible(View.GONE);
            return;
        }
        momentTitle.visible(View.VISIBLE);
        try {
            // A story excerpt overrides the caption text: its title fills momentTitle, and the
            // first content block fills momentContent, limited to 3 lines.
            StoryContent storyContent = new Gson().fromJson(storyJsonStr, StoryContent.class);
            if (storyContent != null) {
                momentTitle.text(storyContent.title);
                String storyCaption = "";
                // With no content blocks, momentContent is still made visible but shows an empty
                // string.
                if (storyContent.content != null && storyContent.content.size() > 0) {
                    storyCaption = storyContent.content.get(0).content;
                }
                momentContent.visible(View.VISIBLE);
                momentContent.text(storyCaption);
                momentContent.toView(TextView.class).setMaxLines(3);
            }
        } catch (Exception e) {
            // Malformed JSON only hides the title; momentContent keeps the caption set above.
            momentTitle.visible(View.GONE);
        }
        // The excerpt is shown whenever its JSON is present, but the row opens the story page only
        // when the type is exactly "story".
        if ("story".equals(moment.getMomentType())) {
            SNOnClickListener openStory = new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    Intent intent = new Intent($.getContext(), LearningStoryNewWebActivity.class);
                    intent.putExtra("momentID", moment.getMomentId());
                    $.startActivity(intent);
                }
            };
            layoutMain.click(openStory);
            momentContent.click(openStory);
        }
    }

    private void initCreator(CreatorInfo creator) {
        if (creator == null) {
            creatorName.text("");
            nameText.text("");
            icon.visible(View.GONE);
            return;
        }
        creatorName.text(creator.getName());
        nameText.text(creator.getSimpleName());
        // Cleared before loading, so a recycled row never shows the previous creator's avatar
        // while the new one is loading.
        icon.image((Drawable) null);
        // The avatar is shown only when there is an image URL and a non-empty user id; otherwise
        // it stays hidden.
        if (creator.getImageUrl() != null && $.util.strIsNotNullOrEmpty(creator.getUerId())) {
            icon.visible(View.VISIBLE);
            BaseActivity activity = $.getActivity(BaseActivity.class);
            if (activity != null) {
                activity.showUserImageWithCreator(creator, icon);
            }
        } else {
            icon.visible(View.GONE);
        }
    }

    /**
     * One chip per tag; a tap filters the timeline by that tag.
     */
    private void setTag(Moment moment) {
        FlexboxLayout tagsView = mTagsContainer.toView(FlexboxLayout.class);
        // Old chips are removed first, since the container is reused across moments.
        tagsView.removeAllViews();
        if (moment.momentTags == null || moment.momentTags.size() == 0) {
            mTagsContainer.visible(View.GONE);
            return;
        }
        mTagsContainer.visible(View.VISIBLE);
        for (final MomentTag tag : moment.momentTags) {
            // Inflated without a parent, so its layout params must be set explicitly on the next
            // line.
            TextView textView = (TextView) LayoutInflater.from($.getContext()).inflate(R.layout.layout_main_item_tag, null);
            textView.setLayoutParams(NotificationDetailActivity.createDefaultLayoutParams($.getContext()));
            textView.setText(CommonUtil.unicodeEmojiToString(tag.tagName));
            Drawable bg = textView.getBackground();
            if (bg != null) {
                // The chip's background is tinted with one fixed colour and set back on the view.
                DrawableUtils.tintDrawable(bg, ColorUtils.generateColor("#7963B2"));
                textView.setBackgroundDrawable(bg);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("tagName", tag.tagName);
                    $.fireAppEventListener("moment_tag_filter", intent);
                }
            });
            tagsView.addView(textView);
        }
    }

    /**
     * Photos in rows of 1, 2 or 3 as in the moment detail; a story shows its first three only.
     */
    private void initImages(Moment moment) {
        final List<String> imgs = new ArrayList<String>();
        try {
            JSONArray picList = moment.getPictureURLArr();
            if (picList != null) {
                for (int i = 0; i < picList.length(); i++) {
                    // When a story excerpt is present, only the first three pictures are kept; for
                    // example, five URLs give three photos. Without an excerpt all are kept.
                    if (moment.getMomentCaptionExcerptJson() == null || i < 3) {
                        imgs.add((String) picList.get(i));
                    }
                }
            }
        } catch (Exception ex) {
        }
        photoLayout.removeAllChild();
        if (imgs.size() == 0) {
            photoLayout.visible(View.GONE);
            return;
        }
        photoLayout.visible(View.VISIBLE);
        // rowcount is the number of photos per line: one photo fills a line, 2 to 4 go two per
        // line (4 gives 2x2), and 5 or more go three per line.
        int rowcount = 1;
        if (imgs.size() >= 2 && imgs.size() <= 4) {
            rowcount = 2;
        }
        if (imgs.size() > 4) {
            rowcount = 3;
        }
        int count = 0;
        int row = 0;
        SNElement box = null;
        LinearLayout.LayoutParams lp = null;
        for (String img : imgs) {
            // Starts a new horizontal box every rowcount photos; row counts how many boxes exist.
            if (count % rowcount == 0) {
                row++;
                box = $.create(new LinearLayout($.getContext()));
                photoLayout.add(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                box.marginTop($.px(rowcount == 1 ? 10 : 8));
            }
            SNElement img_elem = $.create(new SNImageView($.getContext()));
            // Width 0 with weight 1 splits a line evenly between its cells. A lone photo is 205 dp
            // tall, and the others are 110 dp.
            lp = new LinearLayout.LayoutParams(0, rowcount == 1 ? $.px(205) : $.px(110));
            lp.weight = 1;
            lp.leftMargin = $.px(rowcount == 1 ? 0 : 4);
            lp.rightMargin = $.px(rowcount == 1 ? 0 : 4);
            box.add(img_elem, lp);
            img_elem.scaleType(ImageView.ScaleType.CENTER_CROP);
            // The photo's index within imgs, fixed for this click listener.
            final int defaultPos = count;
            img_elem.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    clickImage(defaultPos);
                }
            });
            // The cache key is "/" plus the last path segment of the URL. Two URLs ending in the
            // same file name therefore share one cached file.
            String[] strs = img.split("\\/");
            String key = "/" + strs[strs.length - 1];
            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
            if (!f.exists()) {
                IOHelper helper = new IOHelper(img, img_elem, key, true, 120);
                helper.SetImageWithAutoRotatation();
            } else {
                Picasso.with($.getContext()).load(f).resize($.px(120), $.px(120)).centerCrop()
                        .into(img_elem.toView(ImageView.class));
            }
            count++;
            // Pads the last line with empty cells so its photos keep the same width as full lines.
            // For example, 5 photos at 3 per line give row 2 and c = 2*3-5 = 1 filler, and the
            // last two photos each take a third.
            if (imgs.size() == count) {
                int c = row * rowcount - count;
                for (int i = 0; i < c; i++) {
                    box.add(new LinearLayout($.getContext()), lp);
                }
            }
        }
    }

    /**
     * Clicks this row in its list with getPos() giving the photo, so the list's item click opens
     * the photo browser there.
     */
    private void clickImage(int index) {
        // Only works while the row is attached to an AdapterView; a detached row ignores the tap.
        ViewParent parent = rowView.getParent();
        if (!(parent instanceof AdapterView)) {
            return;
        }
        AdapterView<?> listView = (AdapterView<?>) parent;
        // INVALID_POSITION means the list does not currently show this row, so no item click is
        // sent.
        int position = listView.getPositionForView(rowView);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        // performItemClick calls the listener synchronously, so getPos() returns index only during
        // that call. The finally block restores -1 even if the listener throws.
        imagePos = index;
        try {
            listView.performItemClick(rowView, position, listView.getItemIdAtPosition(position));
        } finally {
            imagePos = -1;
        }
    }

    /**
     * The video when there is one, else the audio note.
     */
    private void initMedia(final Moment moment) {
        // A video takes precedence: when a video URL is present the audio note is hidden even if
        // one exists.
        if ($.util.strIsNotNullOrEmpty(moment.getVideoURL())) {
            videoLayout.visible(View.VISIBLE);
            audioLayout.visible(View.GONE);
            if ($.util.strIsNotNullOrEmpty(moment.getVideoThumbnailURL())) {
                // Without a thumbnail URL, videoPreView is left as it was.
                videoPreView.image(moment.getVideoThumbnailURL());
            }
            videoPlayButton.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    Intent intent = new Intent($.getContext(), VideoPlayActivity.class);
                    intent.putExtra("path", moment.getVideoURL());
                    BaseActivity activity = $.getActivity(BaseActivity.class);
                    if (activity != null) {
                        activity.startActivityAnimate(intent);
                    } else {
                        $.startActivity(intent);
                    }
                }
            });
            return;
        }
        videoLayout.visible(View.GONE);
        if (!$.util.strIsNotNullOrEmpty(moment.getAudioAnnotationURL())) {
            audioLayout.visible(View.GONE);
            return;
        }
        audioLayout.visible(View.VISIBLE);
        final String momentId = moment.getMomentId();
        final SeekBar seekBar = seekbar.toView(SeekBar.class);
        // A recycled row keeps showing the playing state only while its moment is the one playing.
        if (player == null || PlayerUtils.currPlayer != player || !momentId.equals(PlayerUtils.id)) {
            audioPlay.image(R.drawable.ico_audio_play);
            seekBar.setProgress(0);
        }
        audioPlay.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // A tap on the moment already loaded in this row only toggles pause and resume.
                // Resuming restarts the progress loop, which stops on its own while paused.
                if (player != null && PlayerUtils.currPlayer == player && momentId.equals(PlayerUtils.id)) {
                    if (player.isPlaying()) {
                        player.pause();
                        audioPlay.image(R.drawable.ico_audio_play);
                    } else {
                        player.start();
                        audioPlay.image(R.drawable.ico_video_pause);
                        mHandler.postDelayed(progress, 500);
                    }
                    return;
                }
                // Any other tap starts a fresh player. PlayerUtils.clear is called with this
                // moment's id before the new player is built.
                PlayerUtils.clear(momentId);
                final String url = moment.getAudioAnnotationURL();
                $.util.threadRun(new SNThreadListener() {
                    @Override
                    public Object run() {
                        try {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(url);
                            // prepare() blocks until the data source is ready. Any failure in
                            // creating or preparing the player returns null.
                            mediaPlayer.prepare();
                            return mediaPlayer;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onFinish(Object resultValue) {
                        // A failed preparation changes nothing visible; the icon stays on play.
                        if (resultValue == null) {
                            return;
                        }
                        player = (MediaPlayer) resultValue;
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                PlayerUtils.clear(momentId);
                                audioPlay.image(R.drawable.ico_audio_play);
                                seekBar.setProgress(0);
                                mp.release();
                                // The completed player is released in any case. The field is
                                // cleared only if no newer player has replaced it meanwhile.
                                if (player == mp) {
                                    player = null;
                                }
                            }
                        });
                        PlayerUtils.initMomentPlayer(player, audioPlay.toView(SNImageView.class), seekBar, momentId);
                        // The seek bar's range is the duration in milliseconds, matching
                        // getCurrentPosition in the progress task.
                        seekBar.setMax(player.getDuration());
                        player.start();
                        audioPlay.image(R.drawable.ico_video_pause);
                        mHandler.postDelayed(progress, 500);
                    }
                });
            }
        });
    }

    /**
     * Moves the seek bar every 500 ms while this row's player plays.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            MediaPlayer current = player;
            if (current != null && PlayerUtils.currPlayer == current) {
                try {
                    if (current.isPlaying()) {
                        seekbar.toView(SeekBar.class).setProgress(current.getCurrentPosition());
                        mHandler.postDelayed(this, 500);
                    }
                } catch (IllegalStateException e) {
                    // released meanwhile
                }
            }
        }
    };

    /**
     * Up to three avatars of the moment's children that are the user's, or two and "+N"; a tap
     * lists them all.
     */
    private void initChildren(Moment moment) {
        final ArrayList<ChildInfo> childData = new ArrayList<ChildInfo>();
        JSONArray paChildIds = moment.getPaChildIdArr();
        List<ChildInfo> childInfos = ChildInfo.instance($).getChildInfoList();
        if (paChildIds != null && childInfos != null) {
            // Follows the order of paChildIds, and keeps only ids that match a child in
            // ChildInfo's list. Empty ids are skipped, and an id listed twice adds its child
            // twice.
            for (int i = 0; i < paChildIds.length(); i++) {
                String paChildId = paChildIds.optString(i);
                for (ChildInfo child : childInfos) {
                    if (paChildId.length() > 0 && paChildId.equals(child.getPaChildId())) {
                        childData.add(child);
                    }
                }
            }
        }
        int childNum = childData.size();
        BaseActivity activity = $.getActivity(BaseActivity.class);
        // Cleared first so that the one- and two-child layouts never show a leftover "+N".
        moreChildText.text("");
        // With no matched child, or no BaseActivity to draw avatars, the whole block is hidden.
        if (childNum == 0 || activity == null) {
            childLayout.visible(View.GONE);
            return;
        }
        childLayout.visible(View.VISIBLE);
        // With three or more children, secondChild shows child 0 and firstChild shows child 1,
        // with "+N" for the rest; for example, 5 children show "+3". Two children use thirdChild
        // and secondChild, and one uses thirdChild only.
        if (childNum > 2) {
            firstChild.visible(View.VISIBLE);
            secondChild.visible(View.VISIBLE);
            thirdChild.visible(View.GONE);
            activity.showChildImage(childData.get(0), secondChild);
            activity.showChildImage(childData.get(1), firstChild);
            moreChildText.text("+" + (childNum - 2));
        } else if (childNum > 1) {
            firstChild.visible(View.GONE);
            secondChild.visible(View.VISIBLE);
            thirdChild.visible(View.VISIBLE);
            activity.showChildImage(childData.get(0), thirdChild);
            activity.showChildImage(childData.get(1), secondChild);
        } else {
            firstChild.visible(View.GONE);
            secondChild.visible(View.GONE);
            thirdChild.visible(View.VISIBLE);
            activity.showChildImage(childData.get(0), thirdChild);
        }
        firstChild.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                showChildren(childData, firstChild);
            }
        });
        secondChild.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                showChildren(childData, secondChild);
            }
        });
        moreChildLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The popup is anchored at the "+N" text when there is one, otherwise at
                // thirdChild.
                showChildren(childData, childData.size() > 2 ? moreChildText : thirdChild);
            }
        });
    }

    private void showChildren(ArrayList<ChildInfo> childData, SNElement anchor) {
        int[] location = new int[2];
        anchor.toView().getLocationOnScreen(location);
        Intent intent = new Intent();
        intent.putExtra("childs_data", childData);
        // The anchor's on-screen x and y are sent as strings under location_width and
        // location_height.
        intent.putExtra("location_width", String.valueOf(location[0]));
        intent.putExtra("location_height", String.valueOf(location[1]));
        $.fireAppEventListener("show_child", intent);
    }

    /**
     * The action row: delete for the user's own moment, skills, home education, the class names
     * of the user's own moment, and comment.
     */
    private void initToolsUI(final Moment moment, CreatorInfo creator, MeInfoModel meInfo) {
        // The moment is the user's own only when the creator's user id is non-empty and equals the
        // current user's id; null creator or user info counts as not own.
        final boolean isMine = creator != null && meInfo != null
                && $.util.strIsNotNullOrEmpty(creator.getUerId()) && creator.getUerId().equals(meInfo.getUserId());
        moreLayout.visible(isMine ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden; only its visibility keeps other
        // users' moments from being deleted here.
        moreLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                setDeleteDialog(moment.getMomentId());
            }
        });

        if ($.util.strIsNullOrEmpty(moment.getSkillIds())) {
            skillLayout.visible(View.GONE);
        } else {
            skillLayout.visible(View.VISIBLE);
            skillLayout.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    Intent intent = new Intent();
                    intent.putExtra("skill_id", moment.getSkillIds());
                    $.fireAppEventListener("pop_skill", intent);
                }
            });
        }

        if (TextUtils.isEmpty(moment.getHomeEducation())) {
            educationLayout.visible(View.GONE);
        } else {
            educationLayout.visible(View.VISIBLE);
            educationLayout.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    Intent intent = new Intent();
                    intent.putExtra("education", moment.getHomeEducation());
                    $.fireAppEventListener("homeEducation", intent);
                }
            });
        }

        if (isMine && $.util.strIsNotNullOrEmpty(moment.getClassName())) {
            classRoomLayout.visible(View.VISIBLE);
            // Class names arrive comma-separated, and a space is added after each comma for
            // display.
            classNameStr.text(CommonUtil.unicodeEmojiToString(moment.getClassName()).replace(",", ", "));
        } else {
            classRoomLayout.visible(View.GONE);
        }

        shareLayout.visible(View.GONE);

        List<Comment> comments = moment.getMomentCommentList();
        // The count shown is the size of the comment list, so a null list shows 0.
        commentCount.text(String.valueOf(comments == null ? 0 : comments.size()));
        commentLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The permission check runs on each tap, against the moment as it is at that
                // moment.
                if (!PermissonUtils.isUserCanComment(moment)) {
                    $.toast($.getContext().getString(R.string.permission_comment), Toast.LENGTH_LONG);
                    return;
                }
                ReplyDialog replyDialog = new ReplyDialog($.getContext());
                replyDialog.setMomentId(moment.getMomentId(), "", "");
                replyDialog.show();
            }
        });
    }

    /**
     * Bottom sheet asking to delete the user's own moment; the moments tab deletes it.
     */
    private void setDeleteDialog(final String momentId) {
        final Dialog dialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(R.layout.dialog_bottom, null);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) measures with UNSPECIFIED width and height, so the sheet gets the full
        // screen width and the height its content wants.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        dialogWindow.setAttributes(lp);
        Button buttonDelete = (Button) root.findViewById(R.id.btn_delete);
        Button buttonCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the event is fired, so it disappears whatever the
                // listener does.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("momentId", momentId);
                $.fireAppEventListener("delete_moment", intent);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The heart (red when the user likes the moment), the count and the likers' avatars. A tap
     * likes or unlikes, then the like list is fetched again.
     */
    private void initLikeLayout(final Moment moment, final MeInfoModel meInfo) {
        List<Like> likeList = moment.getMomentLikeList();
        if (likeList == null) {
            likeList = new ArrayList<Like>();
        }
        // The user's like id is found at bind time. It decides both the heart colour and whether a
        // tap likes or unlikes, until the row is bound again.
        final String myLikeId = findMyLikeId(likeList, meInfo);
        likeImage.image(myLikeId != null ? R.mipmap.ico_likes_red : R.mipmap.ico_likes_black);
        likeCount.text(String.valueOf(likeList.size()));
        likePhotoLayout.removeAllChild();
        if (likeList.size() > 0) {
            likeNameLayout.visible(View.VISIBLE);
            for (Like like : likeList) {
                // Inflated without a parent and added to likePhotoLayout below.
                View view = LayoutInflater.from($.getContext()).inflate(R.layout.item_like_child, null);
                TextView tv = (TextView) view.findViewById(R.id.likeHeadName);
                ImageView imageView = (ImageView) view.findViewById(R.id.likeHeadIcom);
                // A like whose name or avatar fails is still added to the row, just without the
                // failing part.
                try {
                    tv.setText(like.getSimpleName());
                    showLikeUserImage(like, $.create(imageView));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                likePhotoLayout.toView(LinearLayout.class).addView(view);
            }
        } else {
            likeNameLayout.visible(View.GONE);
        }

        likeLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                if (!PermissonUtils.isUserCanLike(moment)) {
                    $.toast($.getContext().getString(R.string.permission_like), Toast.LENGTH_LONG);
                    return;
                }
                // After a successful like or unlike, the moment's detail is requested to get the
                // like list again. Every result path closes the loading view opened below.
                AsyncManagerListener reload = new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        if (!result.isSuccess()) {
                            $.closeLoading();
                            $.toast(result.getMessage(), 2);
                            return;
                        }
                        Moment.instance($).reqMomentDetail(moment.getMomentId(), new AsyncManagerListener() {
                            @Override
                            public void onResult(AsyncManagerResult result) {
                                $.closeLoading();
                                if (result.isSuccess()) {
                                    List<Like> likes = (List<Like>) result.getResult();
                                    // The moment is updated in place, with the count as a string,
                                    // before notifyUpdateUI is called, so any rebind reads the new
                                    // likes.
                                    moment.setMomentLikeList(likes);
                                    moment.setLikesCount(String.valueOf(likes.size()));
                                    notifyUpdateUI();
                                } else {
                                    $.toast(result.getMessage(), 2);
                                }
                            }
                        });
                    }
                };
                $.openLoading();
                if (myLikeId == null) {
                    Moment.instance($).likeMoment(moment.getMomentId(), reload);
                } else {
                    Moment.instance($).unLikeMoment(myLikeId, reload);
                }
            }
        });
    }

    /**
     * The id of the user's own like, matched as in the moment detail: a member's like by its
     * family member id, any other by its user id; null when the user has not liked the moment.
     */
    private String findMyLikeId(List<Like> likeList, MeInfoModel meInfo) {
        if (meInfo == null) {
            return null;
        }
        for (Like like : likeList) {
            String uid = null;
            // A like with a student id is matched through its member's family member id, and any
            // other like through its user's id. Both are compared with the current user's id.
            if ($.util.strIsNotNullOrEmpty(like.getStudentId())) {
                Member member = like.getMemberModel();
                uid = member == null ? null : member.getFamilyMemberId();
            } else {
                User user = like.getUserModel();
                uid = user == null ? null : user.getUerId();
            }
            if (uid != null && uid.equals(meInfo.getUserId())) {
                return like.getMomentLikeId();
            }
        }
        return null;
    }

    private void showLikeUserImage(Like like, final SNElement imageView) {
        final String key = like.getUserImage();
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        // A cached file is drawn round at once; otherwise the avatar is asked for with the like's
        // request id and drawn through IOHelper on success.
        if (f.exists()) {
            Picasso.with($.getContext()).load(f).resize($.px(100), $.px(100)).centerCrop()
                    .transform(new CircleTransform()).into(imageView.toView(ImageView.class));
            return;
        }
        Moment.instance($).reqUserAvatar(like.getRequestId(), new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    IOHelper helper = new IOHelper(result.getMessage(), imageView, key, false, 20);
                    helper.SetImageWithAutoRotatation();
                }
            }
        });
    }

    /**
     * The comment rows, bound once per row view; the list is as tall as its rows, since it sits
     * inside a row of the timeline.
     */
    private void initComments(Moment moment) {
        // Done once per row view: the manager's refresh callbacks are empty, and the data set
        // observer is registered only once, so observers do not pile up as the row is reused.
        if (commentManager == null) {
            commentManager = new SNRefreshManager<Comment>(null, 0, new SNPullRefreshManagerListener<Comment>() {
                @Override
                public void onCreate(SNRefreshManager<Comment> manager) {
                }

                @Override
                public void onRefresh(SNRefreshManager<Comment> manager) {
                }

                @Override
                public void onLoadMore(SNRefreshManager<Comment> manager) {
                }
            });
            itemComment.bindListAdapter(commentManager, R.layout.adapter_comment, CommentInject.class);
            // The list's height is recomputed whenever its data changes, because a list nested in
            // a timeline row would not size itself to its rows.
            itemComment.toView(ListView.class).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    fitCommentListHeight();
                }
            });
        }
        List<Comment> comments = moment.getMomentCommentList();
        // A null comment list becomes an empty one, so the visibility check below always has a
        // list.
        commentManager.setData(comments == null ? new ArrayList<Comment>() : comments);
        itemComment.visible(commentManager.getData().size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void fitCommentListHeight() {
        ListView listView = itemComment.toView(ListView.class);
        ListAdapter adapter = listView.getAdapter();
        // Before the row has been laid out its width is 0, so the screen width is used instead.
        // The item width is that width minus $.px(24); for example, 1080 with a $.px(24) of 72
        // gives an exact 1008.
        int width = rowView.getWidth() > 0 ? rowView.getWidth() : $.getContext().getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width - $.px(24)), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh, with no convertView, only to measure it at that width
            // with unlimited height.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        // n rows have n-1 dividers; for example, 3 rows with 2 px dividers add 4 px.
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        itemComment.height(height);
    }

    /**
     * Gson target of a story excerpt: its title and content blocks.
     */
    private class StoryContent {
        public String title;
        public List<Content> content;

        public class Content {
            public String title;
            public String content;
        }
    }
}
