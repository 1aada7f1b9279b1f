/*
 * Lets the user compose a moment: a note plus photos or one video, tagged with one or more
 * children and optionally shared with those children's classes. Child and class choosers, photo
 * and video recorders, the picker and the image editor are all started for results.
 * onActivityResult folds each result into childInfoList, childClassList, fileList and tempList,
 * then refreshes the views. fileList and tempList are kept index-aligned, and in video mode
 * fileList holds only the video's thumbnail. Submitting runs a chain of asynchronous uploads that
 * ends in one create request of type video, photo or note, and then the screen finishes.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory.Tools;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.dialogs.LocalImageBrowserDialog;
import com.dorderia.familyapp.event.EventBusBundle;
import com.dorderia.familyapp.event.EventBusCode;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildClass;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.widgets.ntb.ProcessImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNImageView;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.DensityUtil;
import com.utils.IOHelper;
import com.utils.MyInterface;
import com.utils.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class AddMomentActivity extends BaseActivity {
    @SNInjectElement(id = R.id.doneBtn)
    SNElement doneBtn;
    @SNInjectElement(id = R.id.cancelBtn)
    SNElement cancelBtn;
    @SNInjectElement(id = R.id.child_layout)
    SNElement child_layout;
    @SNInjectElement(id = R.id.noteText)
    SNElement noteText;
    @SNInjectElement(id = R.id.selectChildText)
    SNElement selectChildText;
    @SNInjectElement(id = R.id.photoLayout)
    SNElement photoLayout;
    @SNInjectElement(id = R.id.videoLayout)
    SNElement videoLayout;
    @SNInjectElement(id = R.id.videoPreView)
    SNElement videoPreView;
    @SNInjectElement(id = R.id.video_delete)
    SNElement video_delete;
    @SNInjectElement(id = R.id.share_layout)
    SNElement share_layout;
    @SNInjectElement(id = R.id.shareClassLayout)
    SNElement shareClassLayout;
    @SNInjectElement(id = R.id.shareClassText)
    SNElement shareClassText;
    @SNInjectElement(id = R.id.videoPlayButton)
    SNElement videoPlayButton;
    @SNInjectElement(id = R.id.charNum)
    SNElement charNum;
    /**
     * Children the moment is tagged with. Each time SelectChildActivity answers, the list it
     * returns replaces this one. It supplies the childIds sent on submit and decides which classes
     * stay in childClassList.
     */
    List<ChildInfo> childInfoList;
    /**
     * Classes to share the moment with. updateSelectAndShare drops any class whose paChildId does
     * not belong to a currently selected child, so removing a child also removes its classes.
     */
    List<ChildClass> childClassList;
    /**
     * Files shown in the photo grid and uploaded on submit. These are compressed picks, editor
     * outputs, or in video mode the single saved thumbnail. Entries are removed by value on delete
     * and replaced by index after editing.
     */
    List<File> fileList;
    /**
     * Source files kept at the same indices as fileList. The list is handed to TakePhotosActivity
     * and trimmed by index when a tile is deleted, so both lists must always have the same length
     * and order.
     */
    List<File> tempList;
    ArrayList<String> fileArray;
    /**
     * Side length in pixels of one square grid tile, including the add tile. It is computed once
     * in onCreate.
     */
    int itemWidth;
    private static final int TAKE_VIDEO = 0X0011;
    /**
     * Request codes that route results in onActivityResult. Code 1000 (child and share screens)
     * and PictureConfig.CHOOSE_REQUEST are routed there as well.
     */
    private static final int SELECT_PHOTO = 0X0012;
    private static final int Edit_PHOTO = 0X0015;
    private static final int REQUEST_VIDEO = 2002;
    /**
     * mPictureTmpFile is the saved video thumbnail and mMediaTmpFile is the video that gets
     * uploaded. mDrawingTmpFile is the editor's output for the photo at index mDrawingPos.
     */
    private File mPictureTmpFile, mMediaTmpFile, mDrawingTmpFile;
    private int mDrawingPos;
    /**
     * Duration of the picked video from LocalMedia, divided by 1000. getProgress divides by it,
     * and it reports 0 while this is still 0.
     */
    private long videoLength = 0;
    /**
     * masterId and msgId come from the launching intent's "id" and "msgId" extras. Each is sent
     * only when non-empty. A non-empty masterId also switches the success path from
     * setResult(1001) to an event-bus refresh.
     */
    String masterId, msgId, videoUrl;
    private ProcessImageView processImageView;

    @Override
    public int onLayout() {
        // Layout inflated for this screen.
        return R.layout.activity_add_moment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Fits three tiles per row after a 10 dp margin converted by DensityUtil. For example, on
        // a 1080 px wide screen where that conversion gives 30 px, the tile side is (1080 - 30) /
        // 3 = 350.
        itemWidth = (screenWidth - DensityUtil.dip2px(getApplicationContext(), 10)) / 3;
        childInfoList = new ArrayList<ChildInfo>();
        childClassList = new ArrayList<ChildClass>();
        fileList = new ArrayList<File>();
        tempList = new ArrayList<File>();
        fileArray = new ArrayList<>();
        // Either extra may be absent. startAddNewMoment then leaves masterid or msgid out of the
        // request.
        masterId = getIntent().getStringExtra("id");
        msgId = getIntent().getStringExtra("msgId");
        // Runs while both lists are still empty, so the selected-names text starts blank and the
        // share-class block starts hidden.
        updateSelectAndShare();
        // Starts the screen in photo mode with only the add tile visible.
        initPhotoVideoView();
        cancelBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                AddMomentActivity.this.finish();
            }
        });

        doneBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Submitting requires READ_PHONE_STATE. If it is missing, it is requested with
                // code 1 and onRequestPermissionsResult calls addMoment once it is granted. The
                // analytics event below therefore fires only when the permission was already held.
                if (!$.checkHasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    $.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    addMoment();
                    TCAgent.onEvent($.getContext(), "Click Done Add Moment", "Click Done Add Moment");
                }
            }
        });

        child_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The current selection is passed in so the chooser can show it. The chosen list
                // comes back under result code 1001 with the key child_done.
                Intent intent = new Intent(AddMomentActivity.this, SelectChildActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("child_select", (Serializable) childInfoList);
                intent.putExtras(mBundle);
                TCAgent.onEvent($.getContext(), "Click Choose Child", "Click Choose Child");
                startActivityForResult(intent, 1000);
            }
        });


        share_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Class sharing depends on the chosen children, so the share screen opens only
                // when at least one child is selected. Its answer comes back under result code
                // 1002 with the key class_done.
                if (childInfoList.size() > 0) {
                    Intent intent = new Intent(AddMomentActivity.this, ShareTeacherActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("child_share", (Serializable) childInfoList);
                    mBundle.putSerializable("class_share", (Serializable) childClassList);
                    intent.putExtras(mBundle);
                    TCAgent.onEvent($.getContext(), "Click Share to Teacher", "Click Share to Teacher");
                    startActivityForResult(intent, 1000);
                } else {
                    toast(getString(R.string.add_at_least_onechild));
                }

            }
        });
        // Attaches the watcher that colours #topics and keeps the character counter up to date.
        noteText.toView(EditText.class).addTextChangedListener(new EditChangedListener());

    }

    /**
     * Watches the note field. Each pure insertion recolours every #topic in the whole text, and
     * every change updates the counter text.
     */
    class EditChangedListener implements TextWatcher {
        /**
         * Holds the sequence passed to beforeTextChanged; afterTextChanged reads its length for
         * the counter.
         */
        private CharSequence temp;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 为 # 话题着色
            if (before == 0 && count > 0) {
                // Runs only for pure insertions (nothing replaced, something added), so deletions
                // keep the spans already present. The whole text is rescanned each time. For "hi
                // #trip now" the pattern matches the hash and the following non-space run, "#trip"
                // at 3 to 8, and only that range is coloured.
                String str = noteText.text();
                String sm_pattern = "#([^\\s]+)";
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                Pattern p = Pattern.compile(sm_pattern, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(str);
                while (m.find()) {
                    int start1 = m.start(0);
                    int end1 = m.end(0);
                    style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AddMomentActivity.this, R.color.theme)),
                            start1, end1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The text is replaced by the span-coloured copy. The cursor is then put at the
                // end of the text, wherever the insertion happened.
                noteText.text(style);
                noteText.toView(EditText.class).setSelection(style.length());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the length of the sequence captured in beforeTextChanged against a limit of
            // 1000.
            charNum.text(temp.length() + "/1000");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One request code serves both the child screen and the share screen. Result code 1001
        // carries the chosen children and 1002 the chosen classes. Any other result code for 1000
        // changes nothing before updateSelectAndShare runs.
        if (requestCode == 1000 && resultCode == 1001) {
            childInfoList = (List<ChildInfo>) data.getSerializableExtra("child_done");
        } else if (requestCode == 1000 && resultCode == 1002) {
            childClassList = (List<ChildClass>) data.getSerializableExtra("class_done");
        } else if (requestCode == Edit_PHOTO) {
            if (data != null) {
                Bundle extra = data.getExtras();
                if (null != extra) {
                    // Only an edit the editor reports as changed replaces the photo. The editor's
                    // output file takes index mDrawingPos in both lists, which keeps them aligned,
                    // and the grid is rebuilt.
                    boolean changed = extra.getBoolean("bitmap-changed");
                    if (changed) {
                        fileList.set(mDrawingPos, mDrawingTmpFile);
                        tempList.set(mDrawingPos, mDrawingTmpFile);
                        loadPhotoView();
                    }
                }
            }

        } else if (requestCode == SELECT_PHOTO) {
            if (data != null) {
                // The capture screen may return its own file list under output_path, and then both
                // lists become that same list. Otherwise the picker result is used: compressed
                // paths go to fileList and original paths to tempList, pair by pair.
                List<File> path = (List<File>) data.getSerializableExtra("output_path");
                if (null == path) {
                    fileList.clear();
                    tempList.clear();
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia _media : selectList) {
                        File _file = new File(_media.getCompressPath());
                        File _sourcefile = new File(_media.getPath());
                        fileList.add(_file);
                        tempList.add(_sourcefile);
                    }
                    loadPhotoView();
                    // This return skips updateSelectAndShare. Nothing in this branch changes the
                    // child or class lists.
                    return;
                }
                fileList.clear();
                fileList.addAll(path);
                tempList.clear();
                tempList.addAll(path);
                loadPhotoView();
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is used as the video.
                LocalMedia localMedia = selectList.get(0);
                // Integer division, so a duration of 95500 gives 95.
                videoLength = localMedia.getDuration() / 1000;
                mMediaTmpFile = new File(localMedia.getPath());
                videoUrl = mMediaTmpFile.getAbsolutePath();
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                String timeMillis = $.util.dateNow().getTimeInMillis() + "";
                // The thumbnail name joins the current time in milliseconds with the current
                // fileList size, for example 12345_0.jpg. The same name and directory are used to
                // rebuild the File after saving.
                String key = $.util.strFormat("{0}_{1}.jpg", timeMillis, fileList.size());
                saveBitmap(bitmap, IOHelper.GenerateExtralImagePath(), key);
                mPictureTmpFile = new File(IOHelper.GenerateExtralImagePath(), key);
                loadVideoView(mPictureTmpFile);
                // The thumbnail is appended to fileList. On submit, uploadVideoImage sends
                // fileList as the video's cover, and video_delete clears it again.
                fileList.add(mPictureTmpFile);
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (data != null) {
                // output_path is tried first and crop_path second. If neither is present, the
                // result is dropped and updateSelectAndShare is skipped.
                String path = data.getStringExtra("output_path");
                if (null == path) {
                    path = data.getStringExtra("crop_path");
                    if (null == path) {
                        return;
                    }
                }
                // From here the handling matches the picker branch: record the path, save a
                // thumbnail, show video mode and append the thumbnail to fileList.
                mMediaTmpFile = new File(path);
                videoUrl = path;
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                String timeMillis = $.util.dateNow().getTimeInMillis() + "";
                String key = $.util.strFormat("{0}_{1}.jpg", timeMillis, fileList.size());
                saveBitmap(bitmap, IOHelper.GenerateExtralImagePath(), key);
                mPictureTmpFile = new File(IOHelper.GenerateExtralImagePath(), key);
                loadVideoView(mPictureTmpFile);
                fileList.add(mPictureTmpFile);
            }
        }
        updateSelectAndShare();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission requests in this class use request code 1, so the first permission name
        // picks the follow-up. CAMERA opens the photo/video sheet, and anything else
        // (READ_PHONE_STATE from the done button) submits. A denial or an empty result only shows
        // a toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                setDialog();
            } else {
                addMoment();
            }
        } else {
            Toast.makeText(this, AddMomentActivity.this.getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens TakePhotosActivity for SELECT_PHOTO and passes tempList so the current source files go
     * with it. The builder values are the same as in selectVideo except setSortMode(1).
     */
    void selectPhoto() {
        final int minimumVideoDuration = 1000;

        final int maxVideoDuration = 300 * 1000;

        final int minVideoDuration = 4000;

        // The record ceiling is set one second above the clip limit: 301 * 1000 against 300 *
        // 1000.
        final int maxRecordDuration = 301 * 1000;
        final int videoQuality = 3;
        final int videoBitrate = 3000;
        final int mVideoGop = 5;
        VideoQuality mVideoQuality = VideoQuality.SSD;

        //构造参数配置对象，设置视频拍摄的相关参数
        final AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                //录制的分辨率
                .setResolutionMode(videoQuality)
                //录制的画面宽高比模式
                .setRatioMode(2)
                //录制模式
                .setRecordMode(2)
                //每段视频录制时候的滤镜效果，没有则为null
                .setFilterList(null)
                //美颜等级
                .setBeautyLevel(80)
                //美颜默认状态，false为关
                .setBeautyStatus(false)
                //后置摄像头
                .setCameraType(CameraType.BACK)
                //闪光灯自动
                .setFlashType(FlashType.AUTO)
                //支持剪裁
                .setNeedClip(true)
                .setMaxDuration(maxVideoDuration)
                .setMinDuration(minimumVideoDuration)
                //视频质量
                .setVideoQuality(mVideoQuality)
                //视频拍摄的GOP大小
                .setGop(mVideoGop)
                //视频录制的码率
                .setVideoBitrate(videoBitrate)
                //最小视频录制时长
                .setMinVideoDuration(minVideoDuration)
                //最大视频录制时长
                .setMaxVideoDuration(maxRecordDuration)
                //视频输出帧率
                .setFrameRate(25)
                .setCropMode(ScaleMode.PS)
                .setSortMode(1)
                .build();
        TakePhotosActivity.startRecordForResult(this, SELECT_PHOTO, recordParam, tempList);
    }

    /**
     * Uses the same recording parameters as selectPhoto except setSortMode(0).
     * VideoRecorderActivity answers under REQUEST_VIDEO, and onActivityResult reads its
     * output_path or crop_path.
     */
    void selectVideo() {
        final int minimumVideoDuration = 1000;

        final int maxVideoDuration = 300 * 1000;

        final int minVideoDuration = 4000;

        final int maxRecordDuration = 301 * 1000;
        final int videoQuality = 3;
        final int videoBitrate = 3000;
        final int mVideoGop = 5;
        VideoQuality mVideoQuality = VideoQuality.SSD;

        //构造参数配置对象，设置视频拍摄的相关参数
        final AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                //录制的分辨率
                .setResolutionMode(videoQuality)
                //录制的画面宽高比模式
                .setRatioMode(2)
                //录制模式
                .setRecordMode(2)
                //每段视频录制时候的滤镜效果，没有则为null
                .setFilterList(null)
                //美颜等级
                .setBeautyLevel(80)
                //美颜默认状态，false为关
                .setBeautyStatus(false)
                //后置摄像头
                .setCameraType(CameraType.BACK)
                //闪光灯自动
                .setFlashType(FlashType.AUTO)
                //支持剪裁
                .setNeedClip(true)
                .setMaxDuration(maxVideoDuration)
                .setMinDuration(minimumVideoDuration)
                //视频质量
                .setVideoQuality(mVideoQuality)
                //视频拍摄的GOP大小
                .setGop(mVideoGop)
                //视频录制的码率
                .setVideoBitrate(videoBitrate)
                //最小视频录制时长
                .setMinVideoDuration(minVideoDuration)
                //最大视频录制时长
                .setMaxVideoDuration(maxRecordDuration)
                //视频输出帧率
                .setFrameRate(25)
                .setCropMode(ScaleMode.PS)
                .setSortMode(0)
                .build();
        VideoRecorderActivity.startRecordForResult(this, REQUEST_VIDEO, recordParam);
    }

    /**
     * Points mMediaTmpFile at a fresh timestamped _compress.mp4 file in the image directory,
     * deleting any file already there, and shows processImageView.
     */
    void compressVideo(String path) {
        mMediaTmpFile = new File(IOHelper.GenerateExtralImagePath(), $.util.dateNow().getTimeInMillis() + "_compress" + ".mp4");
        if (mMediaTmpFile.exists()) {
            mMediaTmpFile.delete();
        }
        String cmd = "-y -i " + path + " -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 640x480 "
                + mMediaTmpFile.getAbsolutePath();
        processImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the first 00:MM:SS time in the text and turns it into a percentage of videoLength. For
     * example, "00:01:30" is 90 s, and with videoLength 180 it gives 50. Times with a non-zero
     * hour field do not match, and no match or a videoLength of 0 gives 0.
     */
    private int getProgress(String source) {
        Pattern p = Pattern.compile("00:\\d{2}:\\d{2}");
        Matcher m = p.matcher(source);
        int i = 0;
        if (m.find()) {
            String strResult = m.group(0);
            String[] temp = strResult.split(":");
            Double seconds = Double.parseDouble(temp[1]) * 60 + Double.parseDouble(temp[2]);
            if (0 != videoLength) {
                i = (int) ((seconds / videoLength) * 100);
            }
        }
        return i;
    }


    /**
     * Hides the video block and builds the photo grid. With an empty fileList the grid holds only
     * the add tile.
     */
    void initPhotoVideoView() {
        videoLayout.visible(View.GONE);
        loadPhotoView();
    }

    /**
     * Builds the comma-separated child names, for example "Ann, Ben" with no trailing comma. It
     * then narrows childClassList to classes whose paChildId matches a selected child, grouped in
     * child order. The class block shows one "child: class" line per kept class, or hides when
     * none remain.
     */
    void updateSelectAndShare() {
        String selectNameStr = "";
        int _index = 0;
        // This local list shadows the tempList field and only collects the classes that are kept.
        List<ChildClass> tempList = new ArrayList<ChildClass>();
        for (int i = 0; i < childInfoList.size(); i++) {
            _index++;
            ChildInfo c = childInfoList.get(i);
            String name = c.getName();
            if (_index < childInfoList.size()) {
                name += ", ";
            }
            selectNameStr += name;
            for (ChildClass _cc : childClassList) {
                if (c.getPaChildId().equals(_cc.getPaChildId())) {
                    tempList.add(_cc);
                }
            }
        }
        // The filtered list replaces the field, so dropped classes are not sent on submit.
        childClassList = tempList;
        selectChildText.text(selectNameStr);
        if (childClassList.size() > 0) {
            shareClassLayout.visible(View.VISIBLE);
            String shareClassStr = "";
            for (ChildClass childClass : childClassList) {
                // Class names pass through CommonUtil.unicodeEmojiToString before display. The
                // note goes the other way, through unicodeStringToEmoji, in startAddNewMoment.
                String str = childClass.getClassChildName() + ": " + CommonUtil.unicodeEmojiToString(childClass.getClassName()) + "\n";
                shareClassStr += str;
            }
            shareClassText.text(shareClassStr);
        } else {
            shareClassLayout.visible(View.GONE);
        }
    }

    /**
     * A moment needs at least one child and some content: a file in fileList, note text or a video
     * path. A missing child or missing content each shows its own toast, and nothing is sent.
     */
    void addMoment() {
        if (childInfoList.size() > 0) {
            if (fileList.size() > 0 || $.util.strIsNotNullOrEmpty(noteText.text()) || $.util.strIsNotNullOrEmpty(videoUrl)) {
                startAddNewMoment();
            } else {
                toast(getString(R.string.add_alert_submit));
            }
        } else {
            toast(getString(R.string.add_at_least_onechild));
        }
    }

    /**
     * This copies the file in 1 KB chunks to path/name and then asks the media scanner to index
     * it. A copy error is printed and gives false, and the scan broadcast is still sent.
     */
    public boolean savaVideo(File file, String path, String name) {
        File outfile = new File(path, name);
        boolean saved = false;
        try {
            FileInputStream inStream = new FileInputStream(file);
            // The output stream opens path + separator + name, the same file as outfile, which is
            // then passed to the media scanner.
            FileOutputStream fileOutputStream = new FileOutputStream(path + File.separator + name);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.close();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(outfile);
        intent.setData(uri);
        $.getContext().sendBroadcast(intent);
        return saved;
    }

    /**
     * Builds the request fields and takes one of three chains. With a video path it uploads the
     * thumbnail list, then the video, then creates a video moment. With photos it uploads
     * originals, then thumbnails, then creates a photo moment. With neither it creates a note
     * moment directly. The loading indicator opens once and closes at whichever step ends the
     * chain.
     */
    void startAddNewMoment() {
        final String[] childIdStr = {""};
        final HashMap<String, String> momentDict = new HashMap<String, String>();
        momentDict.put("note", CommonUtil.unicodeStringToEmoji(noteText.text()));
        for (ChildInfo childinfo : childInfoList) {
            // Each id is followed by a comma, so children with ids 7 and 9 give "7,9," with a
            // trailing comma. Class ids are joined the same way.
            String str = childinfo.getRequestId() + ",";
            childIdStr[0] += str;
        }
        if (!TextUtils.isEmpty(masterId)) {
            momentDict.put("masterid", masterId);
        }
        if (!TextUtils.isEmpty(msgId)) {
            momentDict.put("msgid", msgId);
        }
        momentDict.put("childIds", childIdStr[0]);

        final String[] classIdStr = {""};
        for (ChildClass childclass : childClassList) {
            String str = childclass.getClassId() + ",";
            classIdStr[0] += str;
        }
        momentDict.put("classIds", classIdStr[0]);
        // A non-empty videoUrl selects the video chain even if fileList holds other files. In
        // video mode fileList holds the thumbnail that uploadVideoImage sends.
        if ($.util.strIsNotNullOrEmpty(videoUrl)) {
            $.openLoading();
            UploadUtil.instance($).uploadVideoImage(fileList, new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()) {
                        // Each upload's URL arrives in the result message and is stored before the
                        // next step starts, so the create request carries all of them.
                        momentDict.put("videoThumbnailURL", result.getMessage());
                        UploadUtil.instance($).uploadVideo(mMediaTmpFile, new AsyncManagerListener() {
                            @Override
                            public void onResult(AsyncManagerResult result) {
                                if (result.isSuccess()) {
                                    momentDict.put("videoURL", result.getMessage());
                                    Moment.instance($).reqCreateMoment(momentDict, "video", new AsyncManagerListener() {
                                        @Override
                                        public void onResult(AsyncManagerResult result) {
                                            $.closeLoading();
                                            if (result.isSuccess()) {
                                                // The video is deleted only once its copy is saved.
                                                if (savaVideo(mMediaTmpFile, IOHelper.GenerateExtralImagePath(), mMediaTmpFile.getName())) {
                                                    mMediaTmpFile.delete();
                                                }
                                                // The thumbnail file is deleted whether or not the
                                                // video copy succeeded.
                                                mPictureTmpFile.delete();
                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                Uri uri = Uri.fromFile(mMediaTmpFile);
                                                intent.setData(uri);
                                                $.getContext().sendBroadcast(intent);
                                                // With a masterId, the moment list is refreshed
                                                // through the event bus and a toast is shown.
                                                // Without one, the caller is told through result
                                                // code 1001.
                                                if (!TextUtils.isEmpty(masterId)) {
                                                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.REFRESH_MOMENT_LIST, null));
                                                    toast(getResources().getString(R.string.add_moment_toast));
                                                } else {
                                                    setResult(1001);
                                                }
                                                finish();
                                            } else {
                                                // A failure here, or in either upload of the video
                                                // chain, offers a retry that calls startAddNewMoment
                                                // again. That call rebuilds the fields and redoes
                                                // every upload from the start.
                                                showErrorMsg(result.getMessage(), new MyInterface() {
                                                    @Override
                                                    public void doTimeOutLogic() {
                                                        startAddNewMoment();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    $.closeLoading();
                                    showErrorMsg(result.getMessage(), new MyInterface() {
                                        @Override
                                        public void doTimeOutLogic() {
                                            startAddNewMoment();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        $.closeLoading();
                        showErrorMsg(result.getMessage(), new MyInterface() {
                            @Override
                            public void doTimeOutLogic() {
                                startAddNewMoment();
                            }
                        });
                    }
                }
            });
        } else {
            if (fileList.size() > 0) {
                $.openLoading();
                // The photo chain uploads the originals of fileList first, and then thumbnails of
                // the same list.
                UploadUtil.instance($).uploadOriginalImageImage(fileList, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        if (result.isSuccess()) {
                            String pictureURLsStr = result.getMessage();
                            momentDict.put("pictureURLs", pictureURLsStr);
                            UploadUtil.instance($).uploadThumbnailImage(fileList, new AsyncManagerListener() {
                                @Override
                                public void onResult(AsyncManagerResult result) {
                                    if (result.isSuccess()) {
                                        momentDict.put("pictureThumbnailURLs", result.getMessage());
                                        Moment.instance($).reqCreateMoment(momentDict, "photo", new AsyncManagerListener() {
                                            @Override
                                            public void onResult(AsyncManagerResult result) {
                                                $.closeLoading();
                                                if (result.isSuccess()) {
                                                    if (!TextUtils.isEmpty(masterId)) {
                                                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.REFRESH_MOMENT_LIST, null));
                                                        toast(getResources().getString(R.string.add_moment_toast));
                                                    } else {
                                                        setResult(1001);
                                                    }
                                                    finish();
                                                } else {
                                                    // In the photo chain, a failed thumbnail upload or
                                                    // create call only shows a toast with no retry. A
                                                    // failed original upload does offer a retry.
                                                    toast(result.getMessage());
                                                }
                                            }
                                        });
                                    } else {
                                        $.closeLoading();
                                        toast(result.getMessage());
                                    }
                                }
                            });
                        } else {
                            $.closeLoading();
                            showErrorMsg(result.getMessage(), new MyInterface() {
                                @Override
                                public void doTimeOutLogic() {
                                    startAddNewMoment();
                                }
                            });
                        }
                    }
                });
            } else {
                // For a note-only moment there are no uploads, just the create request with type
                // note.
                $.openLoading();
                Moment.instance($).reqCreateMoment(momentDict, "note", new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            if (!TextUtils.isEmpty(masterId)) {
                                EventBus.getDefault().post(new EventBusBundle(EventBusCode.REFRESH_MOMENT_LIST, null));
                                toast(getResources().getString(R.string.add_moment_toast));
                            } else {
                                setResult(1001);
                            }
                            finish();
                        } else {
                            showErrorMsg(result.getMessage(), new MyInterface() {
                                @Override
                                public void doTimeOutLogic() {
                                    startAddNewMoment();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * A bottom sheet that offers video or photo capture. It is shown from the add tile when
     * fileList is empty and CAMERA is held, or once CAMERA is granted. It spans the screen width.
     */
    private void setDialog() {
        final Dialog mCameraDialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(
                R.layout.dialog_bottom_camera, null);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        // Measuring with UNSPECIFIED gives the layout's natural height, which becomes the window
        // height.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        // The btn_camera button is relabelled as the video option and btn_photo_library as the
        // photo option. Each dismisses the sheet before starting its recorder.
        Button btnVideo = (Button) root.findViewById(R.id.btn_camera);
        Button btnCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        Button btnPhoto = (Button) root.findViewById(R.id.btn_photo_library);
        btnPhoto.setText(getString(R.string.add_photo));
        btnVideo.setText(getString(R.string.add_video));
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
                selectVideo();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
                selectPhoto();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        mCameraDialog.show();

    }


    /**
     * Switches to video mode: hides the photo grid and shows the thumbnail centre-cropped to
     * $.px(205) square. It binds the delete and play handlers again on every call.
     */
    void loadVideoView(File file) {
        photoLayout.visible(View.GONE);
        videoLayout.visible(View.VISIBLE);
        Picasso.with($.getContext())
                .load(file)
                .resize($.px(205), $.px(205))
                .centerCrop()
                .into(videoPreView.toView(ImageView.class));

        // Deleting returns to photo mode. videoUrl becomes empty so submit no longer takes the
        // video chain, the thumbnail file is removed, and both lists are cleared. mMediaTmpFile
        // keeps its value.
        video_delete.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                photoLayout.visible(View.VISIBLE);
                videoLayout.visible(View.GONE);
                videoUrl = "";
                mPictureTmpFile.delete();
                fileList.clear();
                tempList.clear();
            }
        });
        videoPlayButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent($.getContext(), VideoPlayActivity.class);
                // The player receives videoUrl, the local path of the picked or recorded video.
                intent.putExtra("path", videoUrl);
                $.getActivity(BaseActivity.class).startActivityAnimate(intent);
            }
        });
    }

    /**
     * Rebuilds the grid from fileList after every change. Up to two files use one row. Three or
     * more use three rows filled three at a time: indexes 0 to 2, then 3 to 5, then 6 onward.
     */
    void loadPhotoView() {
        photoLayout.removeAllChild();
        if (fileList.size() > 2) {
            SNElement box1 = $.create(new LinearLayout($.getContext()));
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SNElement box2 = $.create(new LinearLayout($.getContext()));
            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SNElement box3 = $.create(new LinearLayout($.getContext()));
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            photoLayout.add(box1, l1);
            photoLayout.add(box2, l2);
            photoLayout.add(box3, l3);
            int count = 0;
            for (File file : fileList) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_add_photo, null);
                SNElement img_elem = $.create(view);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                // For example, with 7 files, indexes 0 to 2 go to row one, 3 to 5 to row two and 6
                // to row three.
                if (count < 3) {
                    box1.add(img_elem, lp);
                } else if (count < 6) {
                    box2.add(img_elem, lp);
                } else {
                    box3.add(img_elem, lp);
                }

                SNImageView added_img = (SNImageView) view.findViewById(R.id.added_photo);
                ImageView delete_img = (ImageView) view.findViewById(R.id.photo_delete);
                ImageView edit_img = (ImageView) view.findViewById(R.id.photo_edit);
                SNElement img_added = $.create(added_img);
                SNElement img_delete = $.create(delete_img);
                // position is the tile's index at build time, valid for both fileList and tempList
                // until the next rebuild.
                final int position = count;
                img_delete.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        // The file is removed by value from fileList but by index from tempList,
                        // which relies on the two lists being aligned. The grid is then rebuilt so
                        // positions are renumbered.
                        fileList.remove(file);
                        tempList.remove(position);
                        loadPhotoView();
                    }
                });
                img_added.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        showPhoto(position);

                    }
                });
                SNElement img_edit = $.create(edit_img);
                img_edit.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        // mDrawingPos tells the Edit_PHOTO result which index to replace.
                        mDrawingPos = position;
                        editPhoto(file);
                    }
                });
                Picasso.with($.getContext())
                        .load(file)
                        .resize($.px(205), $.px(205))
                        .centerCrop()
                        .into(img_added.toView(ImageView.class));
                count++;
            }
            // The add tile appears only below nine files. It goes in row two under six files and
            // in row three otherwise, so 7 files put it in row three.
            if (fileList.size() < 9) {
                SNElement addElement = $.create(new SNImageView(getApplicationContext()));
                LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                addElement.toView(SNImageView.class).setPadding($.px(5), $.px(5), $.px(5), $.px(5));
                addElement.image(R.drawable.ico_add_big);
                if (fileList.size() < 6) {
                    box2.add(addElement, alp);
                } else {
                    box3.add(addElement, alp);
                }
                addElement.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        // With files already loaded, the add tile goes straight to photo capture.
                        // With none, it first needs CAMERA, requested with code 1, and then offers
                        // photo or video.
                        if (fileList.size() > 0) {
                            selectPhoto();
                        } else {
                            if ($.checkHasPermission(Manifest.permission.CAMERA)) {
                                setDialog();
                            } else {
                                $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        }
                        TCAgent.onEvent($.getContext(), "Click Add Moment Picture Button", "Click Add Moment Picture Button");
                    }
                });
            }
        } else {
            // One-row layout for zero to two files. The add tile is always appended here, so an
            // empty list shows only that tile.
            SNElement box = $.create(new LinearLayout($.getContext()));
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            photoLayout.add(box, l);
            int img_index = 0;
            for (File file : fileList) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_add_photo, null);
                SNElement img_elem = $.create(view);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                box.add(img_elem, lp);
                SNImageView added_img = (SNImageView) view.findViewById(R.id.added_photo);
                ImageView delete_img = (ImageView) view.findViewById(R.id.photo_delete);
                ImageView edit_img = (ImageView) view.findViewById(R.id.photo_edit);
                SNElement img_added = $.create(added_img);
                SNElement img_delete = $.create(delete_img);
                final int position = img_index;
                img_delete.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        fileList.remove(file);
                        tempList.remove(position);
                        loadPhotoView();
                    }
                });
                img_added.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        showPhoto(position);
                    }
                });
                SNElement img_edit = $.create(edit_img);
                img_edit.click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        mDrawingPos = position;
                        editPhoto(file);
                    }
                });
                Picasso.with($.getContext())
                        .load(file)
                        .resize($.px(205), $.px(205))
                        .centerCrop()
                        .into(img_added.toView(ImageView.class));
                img_index++;
            }
            // Unlike the three-row layout, this add tile has no count check because at most two
            // photos sit before it.
            SNElement addElement = $.create(new SNImageView(getApplicationContext()));
            LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            addElement.toView(SNImageView.class).setPadding($.px(5), $.px(5), $.px(5), $.px(5));
            addElement.image(R.drawable.ico_add_big);
            box.add(addElement, alp);
            addElement.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    if (fileList.size() > 0) {
                        selectPhoto();
                    } else {
                        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
                            setDialog();
                        } else {
                            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    }
                    TCAgent.onEvent($.getContext(), "Click Add Moment Picture Button", "Click Add Moment Picture Button");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The video player gets the first chance at back. The activity handles back only when
        // backPress returns false.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the image browser over all of fileList, starting at the tapped index.
     */
    private void showPhoto(int _defaultPos) {
        LocalImageBrowserDialog imageBrowserDialog = new LocalImageBrowserDialog($.getContext());
        imageBrowserDialog.setFiles(fileList);
        imageBrowserDialog.setDefaultShow(_defaultPos);
        imageBrowserDialog.show();
    }

    /**
     * Opens AdobeImageIntent on the given file with the tools listed, writing to a new timestamped
     * _drawing.jpg. onActivityResult swaps that file in at mDrawingPos only when bitmap-changed is
     * true.
     */
    private void editPhoto(File file) {
        Tools[] tools = new Tools[]{
                Tools.SHARPNESS,
                Tools.REDEYE,
                Tools.CROP,
                Tools.WHITEN,
                Tools.DRAW,
                Tools.TEXT,
                Tools.BLEMISH,
                Tools.MEME,
                Tools.ORIENTATION,
                Tools.ENHANCE,
                Tools.SPLASH,
                Tools.FOCUS,
                Tools.BLUR,
                Tools.VIGNETTE,
                Tools.LIGHTING,
                Tools.COLOR,
                Tools.ADJUST,
                Tools.PERSPECTIVE,
        };
        mDrawingTmpFile = new File(IOHelper.GenerateExtralImagePath(), System.currentTimeMillis() + "_drawing.jpg");
        Intent imageEditorIntent = new AdobeImageIntent.Builder(getApplicationContext())
                .withOutput(mDrawingTmpFile)
                .withToolList(tools)
                .setData(Uri.parse(file.getAbsolutePath()))
                .build();
        startActivityForResult(imageEditorIntent, Edit_PHOTO);
    }


}
