/*
 * Shows one moment opened from a notification: a list header with the caption or story excerpt,
 * tags, photos, video or audio, tagged children, likes and tools, a comment list below it, and a
 * reply bar that sends text or a recorded audio reply uploaded to S3. onCreate reads the
 * notification model and an optional comment id from the intent and inflates the header.
 * initDetailView then creates a pull-refresh manager whose creation callback binds the comment
 * adapter and makes the first loadMomentDetail call. Each successful load rebuilds the header
 * through addHeaderViewForListView, which also rewires the header's click listeners. State shared
 * between taps and callbacks includes the reply target (_replyName, _replyMomentCommentId), the
 * like state (isLiked, likeDatas), the recording (mediaRecorder, audioFile, timer) and the moment
 * audio (player, mHandler, runnable). onDestroy stops the polling and releases the players and the
 * recorder.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.adapters.ChildAdapter;
import com.dorderia.familyapp.controllers.adapters.SkillAdapter;
import com.dorderia.familyapp.controllers.injects.DetailCommentInject;
import com.dorderia.familyapp.controllers.injects.MomentInject;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.cores.utils.ColorUtils;
import com.dorderia.familyapp.cores.utils.DipUtils;
import com.dorderia.familyapp.cores.utils.DrawableUtils;
import com.dorderia.familyapp.cores.utils.PermissonUtils;
import com.dorderia.familyapp.cores.utils.Timer;
import com.dorderia.familyapp.dialogs.ImageBrowserDialog;
import com.dorderia.familyapp.dialogs.ReplyDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.CreatorInfo;
import com.dorderia.familyapp.models.Like;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Member;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.MomentTag;
import com.dorderia.familyapp.models.NotificationModel;
import com.dorderia.familyapp.models.Skill;
import com.dorderia.familyapp.models.User;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.ntb.CircleImageView;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNImageView;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.utils.CommonUtil;
import com.utils.EnvironmentShare;
import com.utils.IOHelper;
import com.utils.MyInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Implements OnItemClickListener so that a row tap in either the child popup or the skill popup
 * dismisses whichever popup was opened last.
 */
public class NotificationDetailActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Header elements are not injected. They belong to the header view inflated in onCreate, so
     * initHeaderView wraps each one by hand.
     */
    SNElement photoLayout;
    SNElement momentContent;
    SNElement momentTitle;
    SNElement educationLayout;
    SNElement shareLayout;
    SNElement publishTime;
    SNElement icon;
    SNElement creatorName;
    SNElement moreLayout;
    SNElement audioLayout;
    SNElement skillLayout;
    SNElement audioPlay;
    SNElement videoLayout;
    SNElement videoPreView;
    SNElement videoPlayButton;
    SNElement likeCount;
    SNElement commentCount;
    SNElement likeNameLayout;
    SNElement firstChild;
    SNElement secondChild;
    SNElement thirdChild;
    SNElement moreChildText;
    SNElement childLayout;
    SNElement nameText;
    SNElement seekbar;
    SNElement classRoomLayout;
    SNElement likePhotoLayout;
    SNElement likeLayout;
    SNElement classNameStr;
    SNElement likeImage;
    SNElement layoutMain;
    SNElement likeScroll;
    SNElement moreChildLayout;
    SNElement commentLayout;
    /**
     * The moment whose share button was tapped. shareBoardlistener reads it once a share target is
     * chosen.
     */
    private Moment shareMoment;
    /**
     * Shared by the child popup and the skill popup. Each one opened replaces the reference, and
     * onItemClick and the skill popup's close button dismiss the one held here.
     */
    private PopupWindow popupWindow;
    private ListView childListView;
    private SeekBar seekBarSlider;
    private ListView skillListView;
    /**
     * The moment from the last successful load. It is replaced on every load.
     */
    private Moment currentMoment;
    /**
     * Set by initToolsUI from the loaded like list and flipped after each like or unlike round
     * trip. It decides whether a like tap sends a like or an unlike.
     */
    private Boolean isLiked;
    private MeInfoModel info;
    private ImageView circleImage;
    /**
     * Replaced on every load and after each like or unlike. The unlike tap searches it for the
     * viewer's own like id.
     */
    List<Like> likeDatas = new ArrayList<Like>();
    /**
     * Assigned in the refresh manager's creation callback. loadMomentDetail writes comments into
     * it, so no load runs before that callback.
     */
    SNRefreshManager<Comment> pullRefreshManager;
    /**
     * Elements from the activity layout, bound through the annotation by id.
     */
    @SNInjectElement(id = R.id.itemDetail)
    SNElement itemDetail;
    @SNInjectElement(id = R.id.listDetail)
    SNElement listDetail;
    @SNInjectElement(id = R.id.leftLayout)
    SNElement leftLayout;
    @SNInjectElement(id = R.id.rightLayout)
    SNElement rightLayout;
    @SNInjectElement(id = R.id.replyLayout)
    SNElement replyLayout;
    @SNInjectElement(id = R.id.replyInput)
    SNElement replyInput;
    @SNInjectElement(id = R.id.imgButton)
    SNElement imageButton;
    @SNInjectElement(id = R.id.txtButton)
    SNElement textButton;
    @SNInjectElement(id = R.id.forceLayout)
    SNElement forceLayout;
    @SNInjectElement(id = R.id.backLayout)
    SNElement backLayout;
    @SNInjectElement(id = R.id.recordTime)
    SNElement recordTime;
    @SNInjectElement(id = R.id.audioPause)
    SNElement audioPause;
    @SNInjectElement(id = R.id.audioPlay)
    SNElement audioReplyPlay;
    @SNInjectElement(id = R.id.doneBtn)
    SNElement audioDone;
    @SNInjectElement(id = R.id.deleteAudio)
    SNElement audioDelete;
    @SNInjectElement(id = R.id.uploadBtn)
    SNElement audioUpload;
    @SNInjectElement(id = R.id.recordPause)
    SNElement recordPause;
    /**
     * The EditText behind replyInput. Its hint shows who is being replied to.
     */
    private EditText replyEditText;
    @SNInjectElement(id = R.id.recordAudio)
    SNElement audioRecord;
    @SNInjectElement(id = R.id.playLayout)
    SNElement playLayout;
    SNElement mTagsContainer;
    /**
     * The temp file of the latest recording. The play button plays it and the upload button sends
     * it.
     */
    private File audioFile;
    /**
     * The recorder built here is released and replaced the first time startRecordAudio runs. It is
     * null after a failed setup or after the recording is deleted.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();
    /**
     * Plays back the viewer's own recording. The moment's audio annotation uses player instead.
     */
    private MediaPlayer mediaPlayer;
    InputMethodManager imm;
    /**
     * The reply target. A comment tap sets the name and comment id, and the comment button clears
     * the id, so an empty id sends a comment on the moment itself.
     */
    String _replyName;
    String _replyMomentCommentId;
    private NotificationModel notificationModel;
    private LinearLayout likeLineLayout;
    private HorizontalScrollView likeScrollView;
    /**
     * Set in onDestroy so that the progress runnable stops rescheduling itself.
     */
    private boolean hadDestroy = false;
    /**
     * Tells the audio button whether player was prepared already. It is cleared again when
     * preparing failed.
     */
    Boolean isInitMedia = false;
    private MediaPlayer player;
    /**
     * Shows the elapsed recording time in recordTime. It is created on the first recording and
     * re-initialised for each later one.
     */
    Timer timer;
    /**
     * The comment id passed in the intent. Loads that show the spinner mark this comment as
     * selected and scroll to it.
     */
    private String _commentId;

    @Override
    public int onLayout() {
        return R.layout.activity_notification_detail;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.notify_detail));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With adjustResize the list shrinks when the keyboard opens, so the reply bar stays
        // visible above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//保持上滑
        // The moment id in this model drives every detail load, like, share and reply.
        notificationModel = (NotificationModel) getIntent().getSerializableExtra("moment_info");
        _commentId = getIntent().getStringExtra("comment_id");
        View headView = LayoutInflater.from(this).inflate(R.layout.header_notification_detail, null);
        // The header is added as a non-selectable item, so taps on it don't reach the list's item
        // click. initHeaderView must run before the first load, because the load callback writes
        // into the header elements.
        itemDetail.toView(ListView.class).addHeaderView(headView,null,false);
        initHeaderView(headView);
        initDetailView();
    }

    /**
     * Wraps each header view in an element. Most of these become visible only after the first load
     * fills them.
     */
    public void initHeaderView(View v) {
        photoLayout = $.create(v.findViewById(R.id.photoLayout));
        momentContent = $.create(v.findViewById(R.id.momentContent));
        momentTitle = $.create(v.findViewById(R.id.momentTitle));
        educationLayout = $.create(v.findViewById(R.id.educationLayout));
        shareLayout = $.create(v.findViewById(R.id.btn_community));
        icon = $.create(v.findViewById(R.id.icon));
        creatorName = $.create(v.findViewById(R.id.creatorName));
        publishTime = $.create(v.findViewById(R.id.publishTime));
        moreLayout = $.create(v.findViewById(R.id.moreLayout));
        audioLayout = $.create(v.findViewById(R.id.audioLayout));
        skillLayout = $.create(v.findViewById(R.id.skillLayout));
        audioPlay = $.create(v.findViewById(R.id.audioPlay));
        videoPreView = $.create(v.findViewById(R.id.videoPreView));
        videoPlayButton = $.create(v.findViewById(R.id.videoPlayButton));
        likeCount = $.create(v.findViewById(R.id.likeCount));
        commentCount = $.create(v.findViewById(R.id.commentCount));
        likeNameLayout = $.create(v.findViewById(R.id.likeNameLayout));
        firstChild = $.create(v.findViewById(R.id.firstChild));
        secondChild = $.create(v.findViewById(R.id.secondChild));
        thirdChild = $.create(v.findViewById(R.id.thilrdChild));
        moreChildText = $.create(v.findViewById(R.id.moreChildText));
        childLayout = $.create(v.findViewById(R.id.childLayout));
        nameText = $.create(v.findViewById(R.id.nameText));
        seekbar = $.create(v.findViewById(R.id.seekbar));
        classRoomLayout = $.create(v.findViewById(R.id.classRoomLayout));
        likePhotoLayout = $.create(v.findViewById(R.id.likePhotoLayout));
        likeLayout = $.create(v.findViewById(R.id.likeLayout));
        classNameStr = $.create(v.findViewById(R.id.classNameStr));
        videoLayout = $.create(v.findViewById(R.id.videoLayout));
        commentLayout = $.create(v.findViewById(R.id.commentLayout));
        likeImage = $.create(v.findViewById(R.id.likeImage));
        layoutMain = $.create(v.findViewById(R.id.layoutMain));
        likeScroll = $.create(v.findViewById(R.id.likeScroll));
        moreChildLayout = $.create(v.findViewById(R.id.moreChildLayout));
        mTagsContainer = $.create(v.findViewById(R.id.fl_tags));
        likeScrollView = v.findViewById(R.id.likeScroll);
        likeLineLayout = v.findViewById(R.id.likePhotoLayout);
        // circleImage and the seek bar are kept as raw views. The seek bar is moved by the
        // progress runnable and reset when playback ends.
        circleImage = thirdChild.toView(ImageView.class);
        seekBarSlider = seekbar.toView(SeekBar.class);
        replyEditText = replyInput.toView(EditText.class);
        // The moment body and the reply bar stay hidden until a load succeeds and
        // addHeaderViewForListView decides their visibility.
        layoutMain.visible(View.GONE);
        replyLayout.visible(View.GONE);

    }


    /**
     * Creates the pull-refresh manager on listDetail. A pull reloads without the spinner, and the
     * detail response already carries every comment, so load-more does nothing.
     */
    public void initDetailView() {
        $.createRefreshManager(listDetail, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadMomentDetail(false);
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {

            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                pullRefreshManager = manager;
                // Binds the comment rows to the manager's data before the first load, so
                // pullRefreshManager.setData in the load callback has an adapter to fill.
                itemDetail.bindListAdapter(pullRefreshManager, R.layout.adapter_detail_comment, DetailCommentInject.class);
                loadMomentDetail(true);
                itemDetail.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {
                        DetailCommentInject detailCommentInject = (DetailCommentInject) snAdapterViewInject;
                        Comment _comment = detailCommentInject.getData(Comment.class);
                        // Tapping one's own comment opens the delete sheet. Any other comment is a
                        // reply target if the permission check passes. For a comment by "Ann" the
                        // hint becomes the reply string, a space and "Ann:", and the keyboard
                        // opens on the field.
                        if (_comment.getUerId().equals(MeInfoModel.instance($).getCurrentMeInfo().getUserId())) {
                            setDeleteDialog(_comment.getMomentCommentId(), _comment.getMomentId());
                        } else {
                            if (!PermissonUtils.isUserCanReplyComment(_comment)) {
                                $.toast($.getContext().getString(R.string.permission_comment), Toast.LENGTH_LONG);
                            } else {
                                _replyName = _comment.getName();
                                _replyMomentCommentId = _comment.getMomentCommentId();
                                replyEditText.setHint(getString(R.string.moment_reply) + " " + _replyName + ":");
                                showSoftInputFromWindow(replyEditText);
                            }
                        }
                    }
                });
            }

        });
    }

    /**
     * Requests the moment detail for the notification's moment and rebuilds the header and the
     * comment list. isShowLoading is true for the first load and after any change made on this
     * screen, and false for a pull refresh. It controls the spinner, whether the intent's comment
     * is marked as selected, and whether the list scrolls.
     */
    public void loadMomentDetail(final Boolean isShowLoading) {
        if (isShowLoading) {
            $.openLoading();
        }
        Moment.instance($).reqNotifyMomentDetail(notificationModel.getMomentId(), new
                AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        if (isShowLoading) {
                            $.closeLoading();
                        }
                        int selectedPos=0;
                        if (result.isSuccess()) {
                            currentMoment = (Moment) result.getResult();
                            addHeaderViewForListView(currentMoment);
                            List<Comment> commentList = new ArrayList<Comment>();
                            if (currentMoment.getMomentCommentList() != null) {
                                for (int i = 0;
                                     i < currentMoment.getMomentCommentList()
                                             .size(); i++) {
                                    Comment _com = currentMoment.getMomentCommentList()
                                            .get(i);
                                    // Every comment is cleared first and then gets the intent's
                                    // comment id only on loads that show the spinner, so a pull
                                    // refresh removes the highlight.
                                    _com.setSelectedComment("");
                                    if(isShowLoading){
                                        _com.setSelectedComment(_commentId);
                                    }
                                    commentList.add(_com);
                                }
                            }
                            // likeDatas keeps its earlier list when the response has no likes.
                            if (currentMoment.getMomentLikeList() != null) {
                                likeDatas = currentMoment.getMomentLikeList();
                            }
                            if (commentList.size() > 0) {
                                commentCount.text(String.valueOf(commentList.size()));
                                // selectedPos is the index of the first comment whose id equals
                                // the intent's id, and 0 when none match. For comments with ids a,
                                // b and c and an intent id of b, it is 1.
                                for(int i=0;i<commentList.size();i++){
                                    Comment c = commentList.get(i);
                                    if(c.getMomentCommentId().equals(_commentId)){
                                        selectedPos=i;
                                        break;
                                    }
                                }
                            } else {
                                commentCount.text("0");
                            }
                            // Hands the list to the adapter and then ends the refresh state. The
                            // list scrolls only on spinner loads.
                            pullRefreshManager.setData(commentList);
                            pullRefreshManager.success();
                            if(isShowLoading)
                            itemDetail.toView(ListView.class).setSelection(selectedPos);
                        } else {
                            // On failure the refresh indicator is still ended. The error message
                            // offers a retry, which reloads with the spinner.
                            pullRefreshManager.success();
                            showErrorMsg(result.getMessage(), new MyInterface() {
                                @Override
                                public void doTimeOutLogic() {
                                    loadMomentDetail(true);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Tag chips are shown only when the moment has at least one tag. Otherwise the container is
     * hidden.
     */
    private void setTag(Moment moment) {
        if (null != moment.momentTags && moment.momentTags.size() >= 1) {
            refreshTagView(moment);
        } else {
            mTagsContainer.visible(View.GONE);
        }
    }

    /**
     * Clears the flexbox before adding chips, so repeated loads don't stack duplicates. Tags are
     * grouped by tag id, and the groups come out in HashMap key order, so only the order inside a
     * group follows the moment.
     */
    private void refreshTagView(Moment moment) {
        mTagsContainer.visible(View.VISIBLE);
        FlexboxLayout mTagsView = mTagsContainer.toView(FlexboxLayout.class);
        mTagsView.removeAllViews();
        Map<String, List<MomentTag>> tagsMap = getMomentTags(moment);
        Set<String> ids = tagsMap.keySet();
        if (ids != null || ids.size() > 0) {
            for (String id : ids) {
                List<MomentTag> tags = tagsMap.get(id);
                if (tags != null) {
                    for (MomentTag tag : tags) {
                        final String title = tag.tagName;
                        // Every chip is tinted with the same fixed colour.
                        final TextView tv = setTagItemTextView(title, "#7963B2");
                        mTagsView.addView(tv);
                    }
                }
            }
        }
    }

    /**
     * Inflates one chip, gives it the default wrap-content params with margins, and posts a second
     * height reset to WRAP_CONTENT that runs after the view is attached. The emoji codes in the
     * title are converted before display, and the chip's own background is tinted in place and
     * then set again.
     */
    private TextView setTagItemTextView(final String title, final String colorStr) {

        final TextView textView = (TextView) LayoutInflater.from($.getContext()).inflate(R.layout.layout_main_item_tag, null);
        textView.setLayoutParams(createDefaultLayoutParams($.getContext()));
        final FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) textView.getLayoutParams();
        textView.post(new Runnable() {
            @Override
            public void run() {
                params.height = FlexboxLayout.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(params);
            }
        });
        textView.setText(CommonUtil.unicodeEmojiToString(title));
        final Drawable bg = textView.getBackground();
        DrawableUtils.tintDrawable(bg, ColorUtils.generateColor(colorStr));
        textView.setBackgroundDrawable(bg);

        return textView;
    }

    /**
     * Builds wrap-content flexbox params with 5 dp right and top margins, converted to pixels for
     * the given context.
     */
    public static FlexboxLayout.LayoutParams createDefaultLayoutParams(final Context context) {
        final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams
                .WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DipUtils.dp2px(context, 5);
        layoutParams.topMargin = DipUtils.dp2px(context, 5);
        return layoutParams;
    }

    /**
     * Groups tags by tagId, keeping the original order inside each group. For tags t1 with id A,
     * t2 with id B and t3 with id A the result is {A: [t1, t3], B: [t2]}. A moment with no tags
     * gives an empty map.
     */
    private Map<String, List<MomentTag>> getMomentTags(Moment moment) {
        Map<String, List<MomentTag>> tagsMap = new HashMap<>();
        for (final MomentTag tag : moment.momentTags) {
            List<MomentTag> tags = tagsMap.get(tag.tagId);
            if (tags == null) {
                tags = new ArrayList<>();
                tags.add(tag);
                tagsMap.put(tag.tagId, tags);
            } else {
                tags.add(tag);
            }
        }
        return tagsMap;
    }

    /**
     * Called after every successful load to fill the header from the moment. It replaces the
     * header's click listeners, and it also sets up the reply bar when the viewer may comment.
     */
    public void addHeaderViewForListView(final Moment moment){
        if(!PermissonUtils.isUserCanComment(moment)){
            replyLayout.visible(View.GONE);
            // Without comment permission the reply bar is hidden and the list uses the full
            // height. With it, 50 px are kept at the bottom for the bar.
            listDetail.marginBottom(0);
        }else{
            replyLayout.visible(View.VISIBLE);
            initReplyBox();
            listDetail.marginBottom($.px(50));
        }
        layoutMain.visible(View.VISIBLE);
        MeInfoModel meInfo = MeInfoModel.instance($).getCurrentMeInfo();
        String originalText = moment.getMomentCaption();
        if ($.util.strIsNullOrEmpty(originalText)) {
            momentContent.visible(View.GONE);
        } else {
            momentContent.visible(View.VISIBLE);
            // The caption has its emoji codes converted and is wrapped in a black font tag, then
            // parsed with Html.fromHtml, so any markup in the caption is rendered as well.
            final String momentContentStr = String.format("<font color=\"#000000\">%s</font>",
                    CommonUtil.unicodeEmojiToString(originalText));
            momentContent
                    .toView(TextView.class)
                    .setText(Html.fromHtml(momentContentStr));
        }

        String stroyJsonStr = moment.getMomentCaptionExcerptJson();
        if ($.util.strIsNullOrEmpty(stroyJsonStr)) {
            momentTitle.visible(View.GONE);
        } else {
            momentTitle.visible(View.VISIBLE);
            // The excerpt JSON is parsed into StroyContent. Its title fills momentTitle, and the
            // content of its first block replaces the caption, capped at three lines. For
            // {"title":"T","content":[{"content":"C"}]} the title shows T and the body shows C.
            StroyContent stroyContent = new Gson().fromJson(stroyJsonStr, StroyContent.class);
            if (null != stroyContent) {
                momentTitle.text(stroyContent.title);

                String storyCaption = "";
                if (null != stroyContent.content
                        && stroyContent.content.size() > 0) {
                    storyCaption = stroyContent.content.get(0).content;
                }
                momentContent.text(storyCaption);
                momentContent.toView(TextView.class)
                        .setMaxLines(3);
            }
            // Only story moments get these taps, which open the story web page with the moment id.
            if (moment.getMomentType().equals("story")) {
                layoutMain.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        Intent intent = new Intent($.getContext(), LearningStoryNewWebActivity.class);
                        intent.putExtra("momentID", moment.getMomentId());
                        $.getActivity(BaseActivity.class).startActivity(intent);
                    }
                });
                momentContent.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        Intent intent = new Intent($.getContext(), LearningStoryNewWebActivity.class);
                        intent.putExtra("momentID", moment.getMomentId());
                        $.getActivity(BaseActivity.class).startActivity(intent);
                    }
                });
            }
        }

        CreatorInfo creator = moment.getCreatorInfo();
        if (creator != null) {
            creatorName.text(creator.getName());
        }
        setTag(moment);
        publishTime.text(CommonUtil.getMyDate(moment.getPublishedTime()));
        // The first tap prepares player from the moment's audio URL. Each tap then toggles between
        // start and pause and swaps the icon. The completion listener is set again on every tap.
        audioPlay.click(new SNOnClickListener() {
            @Override
            public void onClick(final SNElement snElement) {

                if (!isInitMedia) {
                    initMediaplayer(moment);
                    isInitMedia = true;
                }
                // The audio could not be loaded; the next tap tries again.
                if (null == player) {
                    isInitMedia = false;
                    return;
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Playback ended, so the progress poll stops. 500 ms later the icon and
                        // seek bar are reset and the player is prepared again, so the next tap
                        // replays from the start.
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                audioPlay.image($.getActivity().getResources().getDrawable(R.drawable.ico_audio_play));
                                player.reset();
                                seekBarSlider.setProgress(0);
                                initMediaplayer(moment);
                            }
                        }, 500);
                    }
                });

                // The seek bar's maximum is the duration in milliseconds, which matches the
                // positions the runnable writes.
                if (!player.isPlaying()) {
                    player.start();
                    audioPlay.image($.getActivity().getResources().getDrawable(R.drawable.ico_video_pause));
                    seekBarSlider.setMax(player.getDuration());
                    // Starts the 500 ms progress poll that moves the seek bar, once.
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 500);
                } else {
                    player.pause();
                    audioPlay.image($.getActivity().getResources().getDrawable(R.drawable.ico_audio_play));
                }
            }
        });

        // Collects the picture URLs. A moment without story excerpt JSON shows all of them, and a
        // story moment shows at most the first three. Any exception ends the collection, and the
        // URLs gathered so far are still shown.
        List<String> imgs = new ArrayList<String>();

        try {
            if (moment.getPictureURLArr() != null) {
                JSONArray picList = moment.getPictureURLArr();
                for (int i = 0; i < picList.length(); i++) {
                    if (moment.getMomentCaptionExcerptJson() == null) {
                        String url = (String) picList.get(i);
                        imgs.add(url);
                    } else {
                        if(i<3){
                            String url = (String) picList.get(i);
                            imgs.add(url);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        initImages(imgs);
        // A video URL takes precedence. The audio row is hidden even when an audio URL is also
        // present, and the play button opens the video screen with that URL.
        if ($.util.strIsNotNullOrEmpty(moment.getVideoURL())) {
            videoLayout.visible(View.VISIBLE);
            audioLayout.visible(View.GONE);
            videoPreView.image(moment.getVideoThumbnailURL());
            videoPlayButton.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    Intent intent = new Intent($.getContext(), VideoPlayActivity.class);
                    intent.putExtra("path", moment.getVideoURL());
                    $.getActivity(BaseActivity.class).startActivityAnimate(intent);
                }
            });
        } else {
            videoLayout.visible(View.GONE);
            if ($.util.strIsNotNullOrEmpty(moment.getAudioAnnotationURL())) {
                audioLayout.visible(View.VISIBLE);
            } else {
                audioLayout.visible(View.GONE);
            }
        }
        // The children, creator, tools and like row are filled after the media. likeDatas is
        // updated here as well as in the load callback.
        initHeaderUI(moment, creator, meInfo);
        initToolsUI(moment, creator, meInfo);
        if (moment.getMomentLikeList() != null) {
            initLikeLayout(moment.getMomentLikeList());
            likeDatas = moment.getMomentLikeList();
        } else {
            likeNameLayout.visible(View.GONE);
        }
    }
    /**
     * Sets up the reply bar. The text field (forceLayout) is shown, the recording panel
     * (backLayout) is hidden, and the mic button stays until text is typed, when
     * EditChangedListener swaps it for the send button.
     */
    void initReplyBox(){
        imm = (InputMethodManager) $.getContext().getSystemService(INPUT_METHOD_SERVICE);
        backLayout.visible(View.GONE);
        forceLayout.visible(View.VISIBLE);
        textButton.visible(View.GONE);
        imageButton.visible(View.VISIBLE);
        replyEditText.addTextChangedListener(new EditChangedListener());
        imageButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Without the microphone permission, a request with code 1 is made and the answer
                // arrives in onRequestPermissionsResult. With it, recording starts at once.
                if (!$.checkHasPermission(Manifest.permission.RECORD_AUDIO))
                    $.requestPermission(new String[]{Manifest.permission
                            .RECORD_AUDIO}, 1);
                else
                    changeUIShowLogic();
            }
        });

        textButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Sends the typed text with no audio URL to the current reply target. An empty
                // target id comments on the moment.
                postSendComment(notificationModel.getMomentId(), _replyMomentCommentId, replyInput.text(), "");
            }
        });
        audioDelete.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Deleting goes back to the text field. The recorder is released and nulled, so
                // the next recording builds a new one in startRecordAudio.
                backLayout.visible(View.GONE);
                forceLayout.visible(View.VISIBLE);
                if (null != mediaRecorder) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        });
        // The record tap resumes the paused recording in the same file; before Android 7 it starts a
        // new temp file, and when it can't, the panel stays paused.
        recordPause.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Pauses the recording and offers the record button to continue it. The delete
                // button stays hidden while paused.
                pauseRecordAudio();
                audioRecord.visible(View.VISIBLE);
                audioDelete.visible(View.GONE);
                recordPause.visible(View.GONE);

            }
        });
        audioRecord.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // From Android 7 the paused recorder resumes into the same file. Older versions
                // start a new recording, so audioFile then refers only to the new file. If that
                // setup fails, the panel is left as it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    mediaRecorder.resume();
                else {
                    startRecordAudio();
                    if (null == mediaRecorder)
                        return;
                }
                audioRecord.visible(View.GONE);
                audioDelete.visible(View.GONE);
                recordPause.visible(View.VISIBLE);
                // The timer resumes from the paused time instead of starting over.
                if (null != timer)
                    timer.resume();
            }
        });
        // Finishing ends the recording and switches the panel to playback, delete and upload.
        audioDone.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                audioRecord.visible(View.GONE);
                audioDelete.visible(View.VISIBLE);
                recordPause.visible(View.GONE);
                playLayout.visible(View.VISIBLE);
                audioReplyPlay.visible(View.VISIBLE);
                audioPause.visible(View.GONE);
                audioDone.visible(View.GONE);
                audioUpload.visible(View.VISIBLE);
                stopRecordAudio();
            }
        });
        audioReplyPlay.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Playing resets the recorder and plays audioFile from the start. The pause button
                // then stops it where it is.
                playAudio();
                audioReplyPlay.visible(View.GONE);
                audioPause.visible(View.VISIBLE);
            }
        });
        audioPause.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                if (null != mediaPlayer)
                    mediaPlayer.pause();
                audioReplyPlay.visible(View.VISIBLE);
                audioPause.visible(View.GONE);
            }
        });
        // Uploads audioFile to S3 and posts its public URL as an audio reply. The client uses the
        // configured keys and endpoint with path-style access, in the CN_NORTH_1 region when the
        // cached flag says CN and US_WEST_2 otherwise.
        audioUpload.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                AmazonS3Client s3 = new AmazonS3Client(new AWSCredentials() {
                    @Override
                    public String getAWSAccessKeyId() {
                        return AppConfig.getAWSAccessKey();
                    }

                    @Override
                    public String getAWSSecretKey() {
                        return AppConfig.getAWSSecretKey();
                    }
                });

                if (Cache.instance($).getCurrentCache().getIsCN()) {
                    s3.setRegion(Region.getRegion(Regions.CN_NORTH_1));
                } else {
                    s3.setRegion(Region.getRegion(Regions.US_WEST_2));
                }
                s3.setEndpoint(AppConfig.getS3Endpoint());
                s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

                String bucketName = AppConfig.getBucketName();
                String custimerid = MeInfoModel.instance($).getCurrentMeInfo()
                        .getCustomerId();
                String dateStr = $.util.dateToString(Calendar.getInstance(),
                        "yyyy-MM-dd");
                String timeMillis = ""
                        + $.util.dateNow().getTimeInMillis();
                // The object key is built from the customer id, the day as yyyy-MM-dd, the device
                // UUID and the current milliseconds. Customer c1, device u and millis 1000 give
                // provider/c1/moments/video/<day>/u1000.m4a.
                final String fileKeyName = $.util
                        .strFormat(
                                "provider/{0}/moments/video/{1}/{2}{3}.m4a",
                                custimerid, dateStr, getDeviceUUID(),
                                timeMillis);
                TransferUtility transferUtility = new TransferUtility(s3, getApplicationContext());

                // The upload is public-read, because the comment stores the plain result URL that
                // other viewers load.
                final TransferObserver observer = transferUtility.upload(
                        bucketName,
                        fileKeyName,
                        audioFile,
                        CannedAccessControlList.PublicRead);

                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int i, TransferState transferState) {
                        // Only the COMPLETED state posts the comment, with the result base URL
                        // plus the key and empty text. Errors and progress are only logged, so a
                        // failed upload leaves the panel unchanged.
                        if (transferState.equals(TransferState.COMPLETED)) {
                            String s3ResultURL = AppConfig.getASWResultUrl()
                                    + fileKeyName;
                            postSendComment(notificationModel.getMomentId(), _replyMomentCommentId, "", s3ResultURL);
                        }
                    }

                    @Override
                    public void onProgressChanged(int i, long l, long l1) {
                        $.util.logDebug(ReplyDialog.class,
                                "onProgressChanged");
                    }

                    @Override
                    public void onError(int i, Exception e) {
                        $.util.logDebug(ReplyDialog.class,
                                "onError " + e.getMessage());
                    }
                });
            }
        });
    }
    /**
     * Only the first grant result is checked, and the request code isn't. A grant starts recording
     * right away, and a denial shows a short notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            changeUIShowLogic();
        else
            Toast.makeText(this, getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends a text or audio reply, with emoji converted to the server's encoding. After the send
     * succeeds, the moment info is fetched, and then the detail reloads with the spinner, the
     * field is cleared and the keyboard is toggled. Both failure paths close the spinner and toast
     * the message.
     */
    void postSendComment(final String momentId, String replyMomentId, String commentStr, String audioUrl) {
        $.openLoading();
        UserModel.instance($).sendReplyComment(
                momentId,
                replyMomentId,
                CommonUtil.unicodeStringToEmoji(commentStr),
                audioUrl,
                new AsyncManagerListener() {
                    @Override
                    public void onResult(
                            AsyncManagerResult result) {
                        if (result.isSuccess()) {
                            Moment.instance($)
                                    .getMomentInfo(
                                            momentId,
                                            new AsyncManagerListener() {
                                                @Override
                                                public void onResult(
                                                        AsyncManagerResult result) {
                                                    if (result.isSuccess()) {
                                                        $.closeLoading();
                                                        loadMomentDetail(true);
                                                        replyEditText.setText("");
                                                        $.inputToggle(replyInput);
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

    /**
     * An empty list hides the like row and shows "0". Otherwise the count is the list size and a
     * face is shown for each like.
     */
    void initLikeLayout(final List<Like> likeList){
        if (likeList.size() > 0) {
            likeCount.text(String.valueOf(likeList.size()));
            likeNameLayout.visible(View.VISIBLE);
            initLikeImages(likeList);
        } else {
            likeCount.text("0");
            likeNameLayout.visible(View.GONE);
        }
    }
    void initLikeImages(List<Like> imgs) {
        // likePhotoLayout and likeLineLayout wrap the same view, so the clear and the adds below
        // work on one container and a reload doesn't duplicate faces.
        likePhotoLayout.removeAllChild();
        for (Like like: imgs) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_like_child,null);
            TextView tv = view.findViewById(R.id.likeHeadName);
            ImageView imageView = view.findViewById(R.id.likeHeadIcom);
            SNElement img_elem = $.create(imageView);
            tv.setText(like.getSimpleName());
            showLikeUserImage(like,img_elem);
            likeLineLayout.addView(view);
        }
    }
    /**
     * The avatar is cached under a file name derived from the like's image key. A cached file is
     * loaded with Picasso, cropped to 100 px and made round. Otherwise the avatar URL is requested
     * by the like's request id and handed to IOHelper, and a failed request leaves the view empty.
     */
    public void showLikeUserImage(Like _like, SNElement imageView) {
        final String key = _like.getUserImage();
        File f = new File(IOHelper.GenerateImagePath(),
                IOHelper.GenerateFileName(key));
        if (!f.exists()) {
            Moment.instance($).reqUserAvatar(_like.getRequestId(), new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()) {
                        String url = result.getMessage();
                        IOHelper helper = new IOHelper(url, imageView, key, false, 20);
                        helper.SetImageWithAutoRotatation();
                    }
                }
            });
        } else {
            Picasso.with($.getContext()).load(f)
                    .resize($.px(100), $.px(100))
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(imageView.toView(ImageView.class));
        }
    }

    /**
     * Lays out the pictures in rows of LinearLayouts. One picture takes one column, two to four
     * take two, and five or more take three. A new row starts whenever count modulo the column
     * count is 0.
     */
    void initImages(List<String> imgs) {
        photoLayout.removeAllChild();
        if (imgs.size() == 0) {
            photoLayout.visible(View.GONE);
        } else {
            photoLayout.visible(View.VISIBLE);
            int columnCount = 1;
            if (imgs.size() >= 2 && imgs.size() <= 4) {
                columnCount = 2;
            }
            if (imgs.size() > 4) {
                columnCount = 3;
            }
            int count = 0;
            int row = 0;
            SNElement box = null;
            for (String img: imgs) {
                if (count % columnCount == 0) {
                    row++;
                    box = $.create(new LinearLayout($.getContext()));
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout
                            .LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    photoLayout.add(box, l);
                    // A single column uses 10 px top and 5 px side margins. The grids use 8 px and
                    // 4 px.
                    if (columnCount == 1) {
                        box.marginTop($.px(10));
                        box.marginLeft($.px(5));
                        box.marginRight($.px(5));
                    } else {
                        box.marginTop($.px(8));
                        box.marginLeft($.px(4));
                        box.marginRight($.px(4));
                    }
                }

                SNElement img_elem = $.create(new SNImageView($.getContext()));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weight 1 with MATCH_PARENT width gives every cell in a row an equal share of the
                // width.
                lp.weight = 1;
                box.add(img_elem, lp);
                if (columnCount == 1) {
                    // A single picture gets a fixed 205 px height. Grid cells size from the image
                    // with adjustViewBounds.
                    img_elem.height($.px(205));
                    img_elem.marginLeft($.px(5));
                    img_elem.marginRight($.px(5));
                } else {
                    img_elem.marginLeft($.px(4));
                    img_elem.marginRight($.px(4));
                }
                img_elem.adjustViewBounds(true);
                img_elem.scaleType(ImageView.ScaleType.CENTER_CROP);
                // Captures this picture's index so that the browser opens on it.
                final int _defaultPos = count;
                img_elem.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        showImagesDetail(imgs, _defaultPos);
                    }
                });
                // The cache key is "/" plus the last path segment, so ".../a/b.jpg" becomes
                // "/b.jpg". A cached file is loaded with Picasso at 120 px, and otherwise IOHelper
                // fetches the URL.
                String[] strs = img.split("\\/");
                final String key = "/" + strs[strs.length - 1];
                File f = new File(IOHelper.GenerateImagePath(),
                        IOHelper.GenerateFileName(key));
                if (!f.exists()) {
                    IOHelper helper = new IOHelper(img, img_elem, key, true, 120);
                    helper.SetImageWithAutoRotatation();
                } else {
                    Picasso.with($.getContext())
                            .load(f)
                            .resize($.px(120), $.px(120))
                            .centerCrop()
                            .into(img_elem.toView(ImageView.class));
                }
                $.util.logDebug(MomentInject.class, "==");
                count++;
                // After the last picture the final row is padded with empty weighted cells, so its
                // pictures keep the column width. With 5 pictures in 3 columns there are 2 rows
                // and 2 × 3 − 5 = 1 filler. With 3 pictures in 2 columns, 1 filler.
                if (imgs.size() == count) {
                    int c = row * columnCount - count;
                    for (int i = 0; i < c; i++) {
                        box.add(new LinearLayout($.getContext()), lp);
                    }
                }
            }
        }
    }

    /**
     * The cast holds for lists built by addHeaderViewForListView, which creates an ArrayList.
     */
    void showImagesDetail(List<String> dataList, int defaultPos) {
        ImageBrowserDialog imageBrowserDialog = new ImageBrowserDialog(this);
        imageBrowserDialog.setUrls((ArrayList<String>) dataList);
        imageBrowserDialog.setDefaultShow(defaultPos);
        imageBrowserDialog.show();
    }

    /**
     * Matches the moment's child ids against the cached child list, adding matches in the order of
     * the ids. An id that can't be read as a String is skipped. Any other exception is printed,
     * and the rest of the method is skipped.
     */
    private void initHeaderUI(Moment moment, CreatorInfo creator, MeInfoModel meInfo) {
        try {
            JSONArray paChildIds = new JSONArray();
            if (moment.getPaChildIdArr() != null) {
                paChildIds = moment.getPaChildIdArr();
            }
            List<ChildInfo> childInfos = ChildInfo.instance($)
                    .getChildInfoList();
            final List<ChildInfo> childData = new ArrayList<ChildInfo>();

            for (int i = 0; i < paChildIds.length(); i++) {
                try {
                    String paChildId = (String) paChildIds.get(i);
                    for (int j = 0; j < childInfos.size(); j++) {
                        ChildInfo child = childInfos.get(j);
                        if (paChildId.equals(child.getPaChildId())) {
                            childData.add(child);
                        }
                    }
                } catch (Exception ex) {

                }
            }
            final Integer childNum = childData.size();
            // Three or more children show the first two in secondChild and firstChild plus a "+n"
            // label, so 5 children show "+3". Two children use thirdChild and secondChild. One
            // uses thirdChild, and none hides the row.
            if (childNum > 2) {
                childLayout.visible(View.VISIBLE);
                firstChild.visible(View.VISIBLE);
                secondChild.visible(View.VISIBLE);
                thirdChild.visible(View.GONE);
                showChildImage(childData.get(0), secondChild);
                showChildImage(childData.get(1), firstChild);
                moreChildText.text("+" + String.valueOf((childNum - 2)));
            } else if (childNum > 1) {
                childLayout.visible(View.VISIBLE);
                firstChild.visible(View.GONE);
                secondChild.visible(View.VISIBLE);
                thirdChild.visible(View.VISIBLE);
                showChildImage(childData.get(0), thirdChild);
                showChildImage(childData.get(1), secondChild);
            } else if (childNum > 0) {
                childLayout.visible(View.VISIBLE);
                firstChild.visible(View.GONE);
                secondChild.visible(View.GONE);
                thirdChild.visible(View.VISIBLE);
                showChildImage(childData.get(0), thirdChild);
            } else {
                childLayout.visible(View.GONE);
            }

            // Each tap opens the full child list next to the tapped view's screen position. The
            // more area anchors on the "+n" label when there are more than two children, and on
            // thirdChild otherwise.
            firstChild.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    if (childNum > 0) {
                        int[] location = new int[2];
                        firstChild.toView(CircleImageView.class).getLocationOnScreen(location);
                        initChildPopWindow(childData, location[0], location[1]);
                    }
                }
            });
            secondChild.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    if (childNum > 0) {
                        int[] location = new int[2];
                        secondChild.toView(CircleImageView.class).getLocationOnScreen(location);
                        initChildPopWindow(childData, location[0], location[1]);
                    }
                }
            });
            moreChildLayout.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    if (childNum > 0) {
                        int[] location = new int[2];
                        if (childNum > 2) {
                            moreChildText.toView(TextView.class).getLocationOnScreen(location);
                        } else {
                            thirdChild.toView(CircleImageView.class).getLocationOnScreen
                                    (location);
                        }
                        initChildPopWindow(childData, location[0], location[1]);
                    }
                }
            });

            // creator is not null-checked here. A null creator throws and lands in the catch
            // below, so the name and avatar are left as they were.
            nameText.text(creator.getSimpleName());
            if (creator.getImageUrl() != null) {
                icon.visible(View.VISIBLE);
                if ($.util.strIsNotNullOrEmpty(creator.getUerId())) {
                    showUserImageWithCreator(creator, this.icon);
                }
            } else {
                icon.visible(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the tool row: the more button, skills, home education, class names, likes, comments
     * and sharing.
     */
    private void initToolsUI(Moment moment, CreatorInfo creator, MeInfoModel meInfo) {
        classRoomLayout.visible(View.GONE);
        moreLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
            }
        });

        if (creator != null && meInfo != null) {
            try {
                // The more button is visible only to the creator of a pending moment. Its tap does
                // nothing.
                if (creator.getUerId().equals(meInfo.getUserId()) && moment.getStatus().equals
                        ("pending")) {
                    moreLayout.visible(View.VISIBLE);
                } else {
                    moreLayout.visible(View.GONE);
                }
                // A tap on the skill row fetches the skills for the moment's skill ids and shows
                // them in the skill popup. A failure shows the server message.
                if ($.util.strIsNullOrEmpty(moment.getSkillIds())) {
                    skillLayout.visible(View.GONE);
                } else {
                    skillLayout.visible(View.VISIBLE);
                    skillLayout.click(new SNOnClickListener() {
                        @Override
                        public void onClick(SNElement snElement) {
                            $.openLoading();
                            Skill.instance($).reqSkillList(moment.getSkillIds(), new
                                    AsyncManagerListener() {
                                        @Override
                                        public void onResult(AsyncManagerResult result) {
                                            $.closeLoading();
                                            if (result.isSuccess()) {
                                                List<Skill> skillList = (List<Skill>) result
                                                        .getResult();
                                                initSkillPopWindow(skillList, null);
                                            } else {
                                                toast(result.getMessage());
                                            }
                                        }
                                    });
                        }
                    });
                }
                // The education row opens the same popup with the education text in place of a
                // list.
                if (!TextUtils.isEmpty(moment.getHomeEducation())) {
                    educationLayout.visible(View.VISIBLE);
                    educationLayout.click(new SNOnClickListener() {
                        @Override
                        public void onClick(SNElement snElement) {
                            initSkillPopWindow(null, moment.getHomeEducation());
                        }
                    });
                } else {
                    educationLayout.visible(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Class names are shown only to the creator. Commas get a following space, so "A,B" reads
        // "A, B".
        if (creator != null && $.util.strIsNotNullOrEmpty(creator.getUerId())
                && $.util.strIsNotNullOrEmpty(meInfo.getUserId())
                && $.util.strIsNotNullOrEmpty(moment.getClassName())
                && creator.getUerId().equals(meInfo.getUserId())) {
            classRoomLayout.visible(View.VISIBLE);
            String classStr = CommonUtil.unicodeEmojiToString(moment.getClassName());
            classNameStr.text(classStr.replace(",", ", "));
        }

        List<Like> likeData = moment.getMomentLikeList();
        // The heart starts black and turns red when any like's user id equals the viewer's. Likes
        // without a user are skipped.
        likeImage.image($.getActivity().getResources().getDrawable(R.mipmap.ico_likes_black));
        isLiked = false;
        if (likeData != null) {
            for (int likeIndex = 0; likeIndex < likeData.size();
                 likeIndex++) {
                Like like = likeData.get(likeIndex);
                User user = like.getUserModel();
                if (user != null) {
                    if (user.getUerId().equals(meInfo.getUserId())) {
                        likeImage.image($.getActivity().getResources().getDrawable(R.mipmap
                                .ico_likes_red));
                        isLiked = true;
                        break;
                    }
                }
            }
        }
        likeLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                if (!PermissonUtils.isUserCanLike(moment)) {
                    toast($.getContext().getString(R.string.permission_like));
                } else {
                    // Liking sends the like and then re-requests the moment's likes. Only when
                    // both succeed do the heart, isLiked, the count and the faces change, and
                    // either failure closes the spinner and toasts.
                    if (!isLiked) {
                        $.openLoading();
                        Moment.instance($).likeMoment(
                                moment.getMomentId(),
                                new AsyncManagerListener() {

                                    @Override
                                    public void onResult(
                                            AsyncManagerResult result) {
                                        if (result.isSuccess()) {
                                            Moment.instance($)
                                                    .reqMomentDetail(
                                                            moment.getMomentId(),
                                                            new AsyncManagerListener() {

                                                                @Override
                                                                public void onResult(
                                                                        AsyncManagerResult result) {
                                                                    if (result.isSuccess()) {
                                                                        $.closeLoading();
                                                                        likeImage.image($.getActivity()
                                                                                .getResources().getDrawable(
                                                                                        R.mipmap.ico_likes_red));
                                                                        isLiked = true;
                                                                        likeDatas = (List<Like>) result
                                                                                .getResult();
                                                                        likeCount.text(String.valueOf(likeDatas
                                                                                .size()));
                                                                        initLikeLayout(likeDatas);
                                                                    } else {
                                                                        $.closeLoading();
                                                                        $.toast(result
                                                                                .getMessage(), 2);
                                                                    }
                                                                }
                                                            });
                                        } else {
                                            $.closeLoading();
                                            $.toast(result.getMessage(), 2);
                                        }
                                    }

                                });
                    } else {
                        // Finds the viewer's own like to delete. A like with a student id is
                        // matched by family member id, and any other like by user id; a like
                        // without its member or user is skipped. The last match wins. If none
                        // match, an empty id is sent.
                        String momentLikeId = "";
                        for (int i = 0; i < likeDatas.size(); i++) {
                            Like like = likeDatas.get(i);
                            String uid = null;
                            if ($.util.strIsNotNullOrEmpty(like.getStudentId())) {
                                Member member = like.getMemberModel();
                                if (member != null) uid = member.getFamilyMemberId();
                            } else {
                                User user = like.getUserModel();
                                if (user != null) uid = user.getUerId();
                            }
                            if (uid != null && uid.equals(meInfo.getUserId())) {
                                momentLikeId = like.getMomentLikeId();
                            }

                        }
                        // The unlike uses the same two-step pattern as the like, turning the heart
                        // black and clearing isLiked on success.
                        $.openLoading();
                        Moment.instance($).unLikeMoment(momentLikeId,
                                new AsyncManagerListener() {

                                    @Override
                                    public void onResult(
                                            AsyncManagerResult result) {
                                        if (result.isSuccess()) {
                                            Moment.instance($)
                                                    .reqMomentDetail(
                                                            moment.getMomentId(),
                                                            new AsyncManagerListener() {
                                                                @Override
                                                                public void onResult(
                                                                        AsyncManagerResult result) {
                                                                    if (result.isSuccess()) {
                                                                        $.closeLoading();
                                                                        likeImage.image($.getActivity()
                                                                                .getResources().getDrawable(
                                                                                        R.mipmap.ico_likes_black));
                                                                        isLiked = false;
                                                                        likeDatas = (List<Like>) result
                                                                                .getResult();
                                                                        likeCount.text(String.valueOf(likeDatas
                                                                                .size()));
                                                                        initLikeLayout(likeDatas);
                                                                    } else {
                                                                        $.closeLoading();
                                                                        toast(result
                                                                                .getMessage());
                                                                    }
                                                                }
                                                            });
                                        } else {
                                            $.closeLoading();
                                            toast(result.getMessage());
                                        }
                                    }

                                });
                    }
                }
            }
        });


        commentLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Tapping the comment button clears the reply target, so the text goes on the
                // moment, and opens the keyboard with the add-reply hint.
                if (!PermissonUtils.isUserCanComment(moment)) {
                    $.toast($.getContext().getString(R.string.permission_comment), Toast
                            .LENGTH_LONG);
                } else {
                    replyEditText.setHint(getString(R.string.moment_add_reply));
                    _replyMomentCommentId = "";
                    showSoftInputFromWindow(replyEditText);
                }
            }
        });

        // Sharing is offered only when the cached flag says CN. Story moments keep the button's
        // space but hide it.
        shareLayout.visible( Cache.instance($).getCurrentCache()
                .getIsCN() ? View.VISIBLE : View.GONE);
        if (!$.util.strIsNullOrEmpty(moment.getMomentCaptionExcerptJson())){
            shareLayout.visible(View.INVISIBLE);
        }
        shareLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                shareMoment = moment;
                // Configures a bottom share board with round items, no title or indicator, a white
                // background and a cancel button. Two buttons are added with keywords that
                // shareBoardlistener matches.
                ShareBoardConfig config = new ShareBoardConfig();
                config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
                config.setTitleVisibility(false);
                config.setIndicatorVisibility(false);
                config.setShareboardBackgroundColor(Color.parseColor("#ffffff"));
                config.setCancelButtonBackground(Color.parseColor("#F0F0F0"));
                config.setCancelButtonText($.stringResId(R.string.cancel));
                config.setCancelButtonVisibility(true);
                new ShareAction($.getActivity())
                        .addButton($.stringResId(R.string.weixin), "umeng_socialize_shareweixin", "umeng_socialize_wechat", "umeng_socialize_wechat")
                        .addButton($.stringResId(R.string.weixin_circle), "umeng_socialize_sharewxcircle", "umeng_socialize_wxcircle","umeng_socialize_wxcircle")
                        .setShareboardclickCallback(shareBoardlistener)
                        .open(config);

            }
        });
        info = meInfo;

    }
    /**
     * Each of the two keywords opens the share preview activity with the moment id, class id,
     * viewer id and the matching SHARE_MEDIA target. Any other keyword does nothing. It relies on
     * shareMoment and info set before the board opened.
     */
    private ShareBoardlistener shareBoardlistener =  new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if(snsPlatform.mKeyword.equals("umeng_socialize_shareweixin")){
                Intent intent = new Intent($.getActivity(), WXShareViewActivity.class);
                intent.putExtra("momentId", shareMoment.getMomentId());
                intent.putExtra("classId", shareMoment.getClassId());
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("share", SHARE_MEDIA.WEIXIN);
                $.startActivity(intent);
            }else if(snsPlatform.mKeyword.equals("umeng_socialize_sharewxcircle")){

                Intent intent = new Intent($.getActivity(), WXShareViewActivity.class);
                intent.putExtra("momentId", shareMoment.getMomentId());
                intent.putExtra("classId", shareMoment.getClassId());
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("share", SHARE_MEDIA.WEIXIN_CIRCLE);
                $.startActivity(intent);
            }

        }
    };

    /**
     * prepare() is synchronous and returns only once the remote source is ready. On a failure the
     * player is released and player is null.
     */
    private void initMediaplayer(Moment moment) {
        try {
            player = new MediaPlayer();
            // Plays on the music stream, so the media volume applies.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置媒体流类型
            player.setDataSource(moment.getAudioAnnotationURL());
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * Opens a full-width bottom sheet. Its delete button removes the comment by its comment id
     * and, on success, reloads with the spinner.
     */
    private void setDeleteDialog(String momentCommentID, String momentId) {

        final Dialog deleteDialog = new Dialog($.getActivity(),
                R.style.BottomDialog);

        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(
                R.layout.dialog_bottom, null);
        deleteDialog.setContentView(root);

        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // Width is the full screen width, and the height is measured from the content below.
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with UNSPECIFIED for both specs gives the sheet's natural height, which
        // becomes the window height.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);

        Button buttonDelete = (Button) root.findViewById(R.id.btn_delete);
        Button buttonCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDialog.dismiss();
                $.openLoading();
                UserModel.instance($).deleteReplyComment(momentCommentID, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            loadMomentDetail(true);
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Shows the tagged children in a 500 px wide popup with a pointer arrow. The popup is placed
     * at x = screen width − 520 and 100 px below the tapped view. The arrow's right margin is the
     * distance from the view's left edge to the screen's right edge, minus 93. On a 1080 px screen
     * with the view at x 900, the margin is 180 − 93 = 87 and the popup sits at x 560.
     */
    private void initChildPopWindow(List<ChildInfo> datas, Integer location_x, Integer
            location_y) {
        View contentView = LayoutInflater.from($.getContext()).inflate(
                R.layout.menu_child_list, null);
        contentView.setBackgroundColor(Color.WHITE);
        ImageView arrow = (ImageView) contentView.findViewById(R.id.up_arrow);
        SNElement arrow_element = $.create(arrow);
        popupWindow = new PopupWindow(findViewById(R.id.mainLayout),
                500, ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        childListView = (ListView) contentView.findViewById(R.id.popup_view_listView);
        ChildAdapter adapter = new ChildAdapter(datas, $.getContext());
        childListView.setAdapter(adapter);
        childListView.setOnItemClickListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager wm = (WindowManager) ($.getActivity()).getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        Integer distanceToRight = getResources().getDisplayMetrics().widthPixels - location_x;
        arrow_element.marginRight(distanceToRight - 93);
        popupWindow.showAtLocation(thirdChild.toView(ImageView.class), 0, width - 520,
                location_y + 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses whichever popup popupWindow holds. A tap does nothing else.
        popupWindow.dismiss();
    }

    /**
     * Shows skills, or the education text when skills is null, in a popup 50 px narrower and 400
     * px shorter than the screen, at (25, 200). The window is dimmed to 0.4 while it is open, and
     * PopUpWindowDismiss restores it to 1.
     */
    private void initSkillPopWindow(List<Skill> skills, String education) {
        WindowManager wm = (WindowManager) ($.getActivity()).getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heigh = dm.heightPixels;
        View contentView = LayoutInflater.from($.getContext()).inflate(
                R.layout.menu_skill_list,
                null);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        popupWindow = new PopupWindow(findViewById(R.id.mainLayout),
                width - 50,
                heigh - 400);
        popupWindow.setContentView(contentView);
        setBackgroundAlpha(0.4f);
        popupWindow.setOnDismissListener(new PopUpWindowDismiss());

        SNImageView closeView = (SNImageView) contentView.findViewById(R.id.close_popview);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        skillListView = (ListView) contentView.findViewById(R.id.popup_view_listView);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_education);
        if (skills == null) {
            skillListView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(education);
        } else {
            SkillAdapter adapter = new SkillAdapter(skills, $.getContext());
            skillListView.setAdapter(adapter);
            skillListView.setOnItemClickListener(this);
        }
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(thirdChild.toView(ImageView.class), 0, 25, 200);
    }

    /**
     * Restores the full window alpha whenever the skill popup closes, whether by its close button,
     * a row tap or a touch outside.
     */
    class PopUpWindowDismiss implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setBackgroundAlpha(1f);

        }
    }


    /**
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the activity window's alpha and adds the dim-behind flag, then applies both in one
        // setAttributes call.
        WindowManager.LayoutParams lp = $.getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;

        $.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        $.getActivity().getWindow().setAttributes(lp);
    }

    @SuppressLint("MissingPermission")
    private String getDeviceUUID() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    void changeUIShowLogic() {
        // Recording needs external storage. Without it a toast is shown and nothing starts.
        if (!EnvironmentShare.haveSdCard())
            $.toast("SD不存在，不正常录音！", 2);
        else {
            startRecordAudio();
            if (null == mediaRecorder)
                return;
            // The recording panel is shown only after the recorder actually started. The keyboard
            // is hidden and the panel shows pause and done.
            imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
            backLayout.visible(View.VISIBLE);
            forceLayout.visible(View.GONE);
            playLayout.visible(View.GONE);
            audioRecord.visible(View.GONE);
            audioDelete.visible(View.GONE);
            recordPause.visible(View.VISIBLE);
            audioDone.visible(View.VISIBLE);
            audioUpload.visible(View.GONE);
        }
    }

    /**
     * Always releases any earlier recorder and builds a new one, because a reset or released
     * recorder cannot simply be started again. When the file or the recorder cannot be set up,
     * the recorder is released and mediaRecorder is null.
     */
    void startRecordAudio() {
        if (null != mediaRecorder) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        try {
            audioFile = File.createTempFile("record_", ".amr",
                    EnvironmentShare.getAudioRecordDir());
        } catch (Exception e) {
            $.toast(e.toString(), Toast.LENGTH_LONG);
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            $.toast(e.toString(), Toast.LENGTH_LONG);
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.start();
        // The timer is bound to recordTime once. Later recordings re-initialise it before
        // starting.
        if (null == timer)
            timer = Timer.instance(recordTime);
        else
            timer.init();
        timer.start();
    }

    /**
     * Acts only when a recorded file exists. The recorder is paused, so the record tap goes on in
     * the same file; before Android 7, which cannot pause, reset() ends the recording.
     */
    void pauseRecordAudio() {
        if (audioFile != null && audioFile.exists()) {
            if (null != timer)
                timer.pause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mediaRecorder.pause();
            else
                mediaRecorder.reset();
        }
    }

    /**
     * reset() ends the recording, so the file is complete for playback and upload. The timer is
     * paused, not cleared, so the time recorded stays on screen.
     */
    void stopRecordAudio() {
        if (null != mediaRecorder) {
            mediaRecorder.reset();
        }
        if (null != timer)
            timer.pause();
    }

    /**
     * The recorder is reset first so that the file is finished before it is read. A new player is
     * created for each play, and the earlier one released. A file that cannot be prepared is not
     * played.
     */
    void playAudio() {
        if (null != mediaRecorder)
            mediaRecorder.reset();

        if (audioFile != null && audioFile.exists()) {
            if (null != mediaPlayer)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
            } catch (Exception e) {
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }
    }


    /**
     * No messages are handled; the handler is used only to post the progress runnable and the
     * reset after playback ends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };
    /**
     * Moves the seek bar to the player position every 500 ms and reschedules itself until
     * hadDestroy is set (onDestroy also removes it).
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!hadDestroy) {
                mHandler.postDelayed(this, 500);
                // The position is read from player in milliseconds, matching the maximum set from
                // the duration.
                seekBarSlider.setProgress(player.getCurrentPosition());
            } else {
                $.toast("11", Toast.LENGTH_SHORT);
            }
        }
    };
    Integer rTime = 0;

    /**
     * Leaving the screen stops the progress poll and the replay reset, and releases the players
     * and the recorder.
     */
    @Override
    protected void onDestroy() {
        hadDestroy = true;
        // Removing every callback drops both the progress poll and a pending reset after playback.
        mHandler.removeCallbacksAndMessages(null);
        if (null != player)
            player.release();
        if (null != mediaPlayer)
            mediaPlayer.release();
        if (null != mediaRecorder)
            mediaRecorder.release();
        super.onDestroy();
    }

    /**
     * Swaps the mic button for the send button based on the text. temp holds the text passed to
     * beforeTextChanged, and a non-empty one shows send.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                textButton.visible(View.VISIBLE);
                imageButton.visible(View.GONE);
            } else {
                textButton.visible(View.GONE);
                imageButton.visible(View.VISIBLE);
            }
        }
    }

    /**
     * Gson model for the moment's excerpt JSON: a title and a list of content blocks. Only the
     * first block's content is shown.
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
