/*
 * Shows a reply dialog for a moment that sends either a typed comment or a recorded audio comment.
 * Text goes from the edit box through the send button into postSendComment. Audio goes from the
 * record button (after a permission check) through changeUIShowLogic into startRecordAudio, then
 * pause, resume, done, play and upload, which share mediaRecorder, audioFile and timer. Upload
 * sends the file to an S3 bucket and, when that completes, posts its URL through postSendComment.
 * A successful post reloads the moment, fires a "reply_comment" app event and dismisses;
 * setMomentId must run before the first show because onCreate reads the reply name.
 */
package com.dorderia.familyapp.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.cores.utils.Timer;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.net.CFBaseResponse;
import com.dorderia.familyapp.net.request.FamilyCommentRequest;
import com.dorderia.familyapp.net.service.IFamilyLikeService;
import com.google.gson.Gson;
import com.sn.dialog.SNDialog;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.EnvironmentShare;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import net.RetrofitUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the dialog's views as SNElement wrappers plus the recorder, player, timer and target ids
 * that the click handlers share; every handler is wired in onCreate.
 */
public class ReplyDialog extends SNDialog {
    /**
     * Static, so it is shared by every dialog and every getSoftKeyboardHeight listener; once one
     * listener sees the keyboard it stays false for the rest of the process, and no later listener
     * reports a height.
     */
    static private boolean isFirst = true;
    EditText    replyEditText;
    SNElement   replyInput;
    SNElement   viewMain;
    SNElement   replyInputBox;
    SNElement   imageButton;
    SNElement   textButton;

    SNElement   audioBar;
    SNElement   forceLayout;
    SNElement   backLayout;


    SNElement   leftLayout;
    SNElement   playLayout;
    SNElement   rightLayout;
    SNElement   recordTime;
    SNElement   audioDelete;
    SNElement   audioRecord;
    SNElement   recordPause;

    SNElement   audioPlay;
    SNElement   audioPause;

    SNElement   audioDone;
    SNElement   audioUpload;

    /**
     * Created with the dialog, but startRecordAudio always releases it and makes a new one. It is
     * null after a failed start or after the delete button, and the record handlers test for that.
     */
    private MediaRecorder mediaRecorder= new MediaRecorder();
    private MediaPlayer   mediaPlayer;
    /**
     * The latest temp file; each start replaces it, and play and upload both read whichever file
     * it names at that moment.
     */
    private File audioFile;

    private final  int  UP_LOAD=1;
    private final  int  DOWN_LOAD=2;

    InputMethodManager imm;
    /**
     * Filled by setMomentId; the click handlers read these at click time, but onCreate reads
     * _replyName only once.
     */
    String _momentId;
    String _replyMomentCommentId;
    String _replyName;

    /**
     * Made on the first successful start and bound to recordTime; later starts call init on the
     * same instance instead of making a new one.
     */
    Timer  timer;

    /**
     * This class's own listener type; dismiss calls it before the recorder is stopped.
     */
    ReplyDialog.OnDismissListener onDismissListener;

    int load_count = 0;
    boolean isLoadUrl = false;

    public ReplyDialog(Context context) {
        super(context, R.style.SNDialog);
    }

    @Override
    public void show() {
        super.show();

    }

    public void setOnDismissListener(ReplyDialog.OnDismissListener onDismissListener){
        this.onDismissListener=onDismissListener;
    }

    @Override
    public void dismiss(){
        // The listener runs first, then the recorder is reset and the timer paused, so closing the
        // dialog mid-recording ends the capture and keeps the file.
        if (onDismissListener!=null){
            onDismissListener.OnDismiss();
        }
        stopRecordAudio();
        super.dismiss();
    }

    /**
     * Call before the first show: onCreate runs then and builds the hint from replyName. rMid
     * becomes ReplyCommentId in the posted request.
     */
    public void setMomentId(String mid, String rMid,String replyName){
        _momentId = mid;
        _replyMomentCommentId=rMid;
        _replyName=replyName;
    }

    /**
     * Makes the element clickable and closes the dialog on tap; onCreate uses it for the main
     * view.
     */
    void dismissEvent(SNElement elem){
        elem.clickable(true);

        SNOnClickListener onClickListener=new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                dismiss();
            }
        };
        elem.click(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_reply_dialog);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row stays above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.replyEditText=(EditText)this.findViewById(R.id.replyInput);
        // replyInput and replyInputBox wrap the same view id; the send button posts
        // replyInput.text().
        this.replyInput=$.create(R.id.replyInput);
        this.viewMain=$.create(R.id.replyViewMain);
        this.replyInputBox=$.create(R.id.replyInput);
        this.imageButton=$.create(R.id.imgButton);
        this.textButton=$.create(R.id.txtButton);

        this.forceLayout=$.create(R.id.forceLayout);
        this.backLayout=$.create(R.id.backLayout);

        this.leftLayout=$.create(R.id.leftLayout);
        this.playLayout=$.create(R.id.playLayout);
        this.rightLayout=$.create(R.id.rightLayout);
        this.recordTime=$.create(R.id.recordTime);
        this.audioDelete=$.create(R.id.deleteAudio);
        this.audioRecord=$.create(R.id.recordAudio);
        this.audioPlay=$.create(R.id.audioPlay);
        this.audioPause=$.create(R.id.audioPause);
        this.audioDone=$.create(R.id.doneBtn);
        this.audioUpload=$.create(R.id.uploadBtn);
        this.recordPause=$.create(R.id.recordPause);

        this.audioBar=$.create(R.id.audioBar);

        // Starting state: the text row is shown and the audio panel hidden, with the record button
        // in place of send because the box is empty.
        this.backLayout.visible($.DISPLAY_NONE);
        this.forceLayout.visible($.DISPLAY_VISIBLE);

        this.textButton.visible($.DISPLAY_NONE);
        this.imageButton.visible($.DISPLAY_VISIBLE);

        replyEditText.requestFocus();
        replyEditText.addTextChangedListener(new EditChangedListener());

        // SHOW_FORCED opens the keyboard at once, since the edit box already has focus.
        imm =(InputMethodManager) $.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(replyEditText,InputMethodManager.SHOW_FORCED);

        dismissEvent(this.viewMain);

        // The hint becomes the localized reply word followed by the name and a colon, and only
        // when a name was set.
        if ($.util.strIsNotNullOrEmpty(_replyName)){
            replyEditText.setHint($.getActivity().getString(R.string.moment_reply) + " "+_replyName  + ":");
        }

        this.audioBar.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {

            }
        });
        this.imageButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Without RECORD_AUDIO this only shows a toast for 3000; it does not request the
                // permission.
                if (!$.checkHasPermission(Manifest.permission.RECORD_AUDIO)){
                    $.toast($.getContext().getString(R.string.perssion_info), 3000);
                }else{
                    changeUIShowLogic();
                }
            }
        });

        this.textButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                TCAgent.onEvent($.getContext(), "Click Comment Send", "Click Comment Send");
                // Text replies send an empty audio URL, so the request carries only the comment.
                postSendComment(_momentId,_replyMomentCommentId,replyInput.text(),"");
            }
        });

        this.audioDelete.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Back to the text row; the recorder is released and left null, while audioFile
                // still names the old file.
                backLayout.visible($.DISPLAY_NONE);
                forceLayout.visible($.DISPLAY_VISIBLE);
                if (mediaRecorder !=null) {
                    mediaRecorder.release();
                    mediaRecorder=null;
                }

            }
        });

        this.recordPause.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // pauseRecordAudio acts only when a file exists; the buttons switch to the resume
                // state either way.
                pauseRecordAudio();
                audioRecord.visible($.DISPLAY_VISIBLE);
                audioDelete.visible($.DISPLAY_NONE);
                recordPause.visible($.DISPLAY_NONE);
            }
        });

        this.audioRecord.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The paused recording goes on in the same file; before Android 7 a new one starts,
                // and when it can't, the panel stays paused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    mediaRecorder.resume();
                }else {
                    startRecordAudio();
                    if (mediaRecorder==null){
                        return;
                    }
                }
                // Reached only when recording runs again; the timer resumes from its paused count.
                audioRecord.visible($.DISPLAY_NONE);
                audioDelete.visible($.DISPLAY_NONE);
                recordPause.visible($.DISPLAY_VISIBLE);
                if (timer !=null){
                    timer.resume();
                }
            }
        });

        this.audioDone.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {

                // Moves to the review state: record and pause are hidden, so this file cannot be
                // added to, and play and upload appear.
                audioRecord.visible($.DISPLAY_NONE);
                audioDelete.visible($.DISPLAY_VISIBLE);
                recordPause.visible($.DISPLAY_NONE);
                playLayout.visible($.DISPLAY_VISIBLE);
                audioPlay.visible($.DISPLAY_VISIBLE);
                audioPause.visible($.DISPLAY_NONE);
                audioDone.visible($.DISPLAY_NONE);
                audioUpload.visible($.DISPLAY_VISIBLE);
                // reset ends the output file so the player and the upload read a finished file.
                stopRecordAudio();
            }
        });

        this.audioPlay.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // playAudio resets the recorder first, so pressing play while recording ends the
                // recording.
                playAudio();
                audioPlay.visible($.DISPLAY_NONE);
                audioPause.visible($.DISPLAY_VISIBLE);
            }
        });

        this.audioPause.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Pausing keeps the player and its position; the next play tap makes a new player
                // and starts from the beginning.
                if (mediaPlayer!=null){
                    mediaPlayer.pause();
                }
                audioPlay.visible($.DISPLAY_VISIBLE);
                audioPause.visible($.DISPLAY_NONE);
            }
        });

        this.audioUpload.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Dismiss runs first; it resets the recorder, which ends the file before the
                // upload reads audioFile.
                dismiss();

                // Credentials are read from AppConfig whenever the client asks for them.
                AmazonS3Client s3Client = new AmazonS3Client(new AWSCredentials() {
                    @Override
                    public String getAWSAccessKeyId() {
                        return AppConfig.getAWSAccessKey();
                    }

                    @Override
                    public String getAWSSecretKey() {
                        return  AppConfig.getAWSSecretKey();
                    }
                }); // uploading file to aws bucket
                // The region follows the cached IsCN flag, but the endpoint set next comes from
                // AppConfig in both cases.
                if (Cache.instance($).getCurrentCache().getIsCN()){
                    s3Client.setRegion(Region.getRegion(Regions.CN_NORTH_1));
                }else {
                    s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));

                }
                s3Client.setEndpoint(AppConfig.getS3Endpoint());
                // Path-style access puts the bucket in the URL path instead of the host name.
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

                String bucketName= AppConfig.getBucketName();
                String customerId= MeInfoModel.instance($).getCurrentMeInfo().getCustomerId();
                String dateStr = $.util.dateToString(Calendar.getInstance(), "yyyy-MM-dd");
                String createdMillis="" + $.util.dateNow().getTimeInMillis();
                // With customer id 42, device UUID u and millis 1000 the key is
                // provider/42/moments/video/<date>/u1000.m4a; the UUID and the millis are joined
                // with no separator.
                String fileKeyName=$.util.strFormat("provider/{0}/moments/video/{1}/{2}{3}.m4a",customerId,dateStr,getDeviceUUID(),createdMillis);
                TransferUtility transferUtility = new TransferUtility(s3Client, getContext()); // transferring the recorded audio to aws
                // PublicRead lets the URL built on completion be fetched directly.
                TransferObserver observer = transferUtility.upload(bucketName, fileKeyName, audioFile, CannedAccessControlList.PublicRead);
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED posts the comment, with empty text and the result base
                        // URL plus the key; other states are ignored.
                        if (state.equals(TransferState.COMPLETED)) {
                            String s3ResultURL = AppConfig.getASWResultUrl() + fileKeyName;
                            postSendComment(_momentId,_replyMomentCommentId,"",s3ResultURL);
                        }
                    }
                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        $.util.logDebug(ReplyDialog.class,"onProgressChanged");
                    }
                    @Override
                    public void onError(int id, Exception ex) {
                        // Errors are only logged; no comment is posted and no message is shown.
                        $.util.logDebug(ReplyDialog.class,"onError " + ex.getMessage());
                    }
                });

            }
        });



    }

    private String getDeviceUUID(){

        // Builds a UUID from the hash codes of the device id, the SIM serial and ANDROID_ID. "" +
        // null gives the string "null", so a missing value still hashes.
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial,androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The high half is androidId's hash sign-extended to a long. The low half ORs the device
        // hash shifted 32 bits with the serial hash; a negative serial hash sign-extends and fills
        // the upper 32 bits with ones, so that half then depends on the serial alone.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    //Event  TextChanged Listener
    class EditChangedListener implements TextWatcher {
        /**
         * Null until beforeTextChanged runs, which the TextWatcher contract calls before each
         * afterTextChanged.
         */
        private CharSequence textBefore;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            textBefore = s;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            // Shows the send button when textBefore is non-empty, and the record button otherwise.
            if (textBefore.length()>0) {
                textButton.visible($.DISPLAY_VISIBLE);
                imageButton.visible($.DISPLAY_NONE);
            }else {
                textButton.visible($.DISPLAY_NONE);
                imageButton.visible($.DISPLAY_VISIBLE);
            }
        }
    }


    /**
     * Switching to the audio panel starts recording at once and hides the keyboard. Without an SD
     * card, or when recording cannot start, nothing on screen changes.
     */
    void changeUIShowLogic(){

        if (EnvironmentShare.haveSdCard()){
            startRecordAudio();
            if (mediaRecorder==null){
                return;
            }
            // The keyboard is hidden only after recording has started, so a failed start leaves
            // the text row and keyboard as they were.
            imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
            backLayout.visible($.DISPLAY_VISIBLE);
            forceLayout.visible($.DISPLAY_NONE);

            // Recording state: only pause and done are shown; play, delete, record and upload stay
            // hidden until done.
            playLayout.visible($.DISPLAY_NONE);

            audioRecord.visible($.DISPLAY_NONE);
            audioDelete.visible($.DISPLAY_NONE);
            recordPause.visible($.DISPLAY_VISIBLE);
            audioDone.visible($.DISPLAY_VISIBLE);
            audioUpload.visible($.DISPLAY_NONE);
        }else {
            $.toast("SD不存在，不正常录音！",2);
            return;
        }

    }

    /**
     * Seconds counted by runnable, which writes them to recordTime.
     */
    Integer rTime = 0;
    Runnable runnable = new Runnable() {
        public void run() {
            // Each run schedules the next one before it updates, so once posted it ticks every
            // 1000 ms until removed from mHandler.
            mHandler.postDelayed(this, 1000);
            rTime++;
            recordTime.text(rTime.toString());
        }
    };


    /**
     * Each start releases the old recorder and records into a new temp file. When the file or the
     * recorder cannot be set up, the recorder is released and mediaRecorder is null.
     */
    void startRecordAudio(){

        // The old recorder is released before a new one is made, so only one recorder holds the
        // microphone.
        if (mediaRecorder!=null){
            mediaRecorder.release();
            mediaRecorder=null;
        }
        mediaRecorder=new MediaRecorder();
        // 设置声音来源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置保存的格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // 设置保存的路径
        try {
            // createTempFile gives each recording a unique name in the audio directory; earlier
            // files stay on disk.
            audioFile=File.createTempFile("record_", ".amr", EnvironmentShare.getAudioRecordDir());
        }catch (Exception e){
            $.toast(e.toString(),Toast.LENGTH_LONG);
            mediaRecorder.release();
            mediaRecorder=null;
            return;
        }

        // The path must be set before prepare, which must come before start.
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            $.toast(e.toString(),Toast.LENGTH_LONG);
            mediaRecorder.release();
            mediaRecorder=null;
            return;
        }
        mediaRecorder.start();

        // Restarts the existing timer or binds a new one to recordTime, so the display counts from
        // the new start.
        if (timer!=null){
            timer.init();
        }else {
            timer=Timer.instance(this.recordTime);
        }
        timer.start();
    }

    /**
     * pause() keeps the current output file open for the next record tap; before Android 7, which
     * cannot pause, reset() returns the recorder to its idle state, which ends the file. This only
     * happens when a file was created.
     */
    void pauseRecordAudio(){

        // With no recording file the timer and recorder are left untouched.
        if (audioFile!=null && audioFile.exists()){
            if (timer!=null){
                timer.pause();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                mediaRecorder.pause();
            }else {
                mediaRecorder.reset();
            }
        }
    }

    /**
     * reset returns the recorder to idle and ends its file but keeps the object, so a later
     * startRecordAudio still releases it.
     */
    void stopRecordAudio(){

        if (mediaRecorder!=null){
            mediaRecorder.reset();
        }
        if (timer!=null){
            timer.pause();
        }
    }


    /**
     * Resetting the recorder first ends any recording before the file is opened for reading.
     */
    void playAudio(){

        if (mediaRecorder!=null){
            mediaRecorder.reset();
        }
        if (audioFile!=null && audioFile.exists()){
            // A new MediaPlayer is created on every play, and the earlier one released. A file
            // that cannot be prepared is not played.
            if (mediaPlayer!=null){
                mediaPlayer.release();
            }
            mediaPlayer=new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
            }catch (Exception ex){
                mediaPlayer.release();
                mediaPlayer=null;
                return;
            }
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the dialog; the runnable is posted through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case UP_LOAD:

                    break;
            }
        }
    };

    /**
     * Shared by text and audio replies. Builds a JSON request from the current user's access code
     * and id, the cached language and a model with moment id, audio URL, reply id and the comment
     * passed through unicodeStringToEmoji, then posts it to the create-moment host.
     */
    void postSendComment(final String momentId,  String replyMomentId, final String commentStr, final String audioUrl){
        $.openLoading();
        UserModel userModel=UserModel.instance($).getCurrentUser();
        FamilyCommentRequest  familyCommentRequest = new FamilyCommentRequest();

        familyCommentRequest.AccessCode=userModel.getAccessCode();
        familyCommentRequest.userId=userModel.getUserId();
        familyCommentRequest.language = Cache.instance($).getCurrentCache().getlanguage();



        FamilyCommentRequest.Model modelRequest = new   FamilyCommentRequest.Model();
        modelRequest.MomentId=momentId;
        modelRequest.AudioCommentURL=audioUrl;

        modelRequest.ReplyCommentId= replyMomentId;
        modelRequest.Comment=CommonUtil.unicodeStringToEmoji(commentStr);

        familyCommentRequest.Model =  modelRequest;


        Gson gson= new Gson();
        String requestBodyStr =gson.toJson(familyCommentRequest);


        // Gson serialises the public fields, so their names become the JSON keys.
        RequestBody body= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),requestBodyStr);



        IFamilyLikeService iFamilyLikeService= RetrofitUtils.create(IFamilyLikeService.class, AppConfig.getCreateMomentHost());

        Call<CFBaseResponse> call = iFamilyLikeService.postFamilyComment(body);

        call.enqueue(new Callback<CFBaseResponse>() {
            @Override
            public void onResponse(Call<CFBaseResponse> call, Response<CFBaseResponse> response) {
                $.closeLoading();

                CFBaseResponse cfBaseResponse = response.body();
                // Success needs HTTP 200, a parsed body and isSuccess. A failed response with a
                // body shows errMsg; without a body nothing is shown.
                if (response.code() == 200 && cfBaseResponse != null && cfBaseResponse.isSuccess) {
                    // The moment is fetched again so listeners get its current JSON under
                    // moment_json, keyed by moment_id.
                    Moment.instance($).getMomentInfo(momentId, new AsyncManagerListener() {

                        @Override
                        public void onResult(AsyncManagerResult result) {
                            if(result.isSuccess()){
                                $.closeLoading();
                                Intent intent=new Intent();
                                intent.putExtra("moment_id",momentId);
                                String momentJson=result.getMessage();
                                intent.putExtra("moment_json",momentJson);
                                $.fireAppEventListener("reply_comment",intent);

                                // The dialog closes only after the reload succeeds; a failed
                                // reload leaves it open and shows the message.
                                dismiss();
                            }else{
                                $.closeLoading();
                                $.toast(result.getMessage(), 2);
                            }
                        }
                    });

                }else {
                    if (cfBaseResponse != null) {
                        $.toast(cfBaseResponse.errMsg, 2);
                    }
                }
            }
            @Override
            public void onFailure(Call<CFBaseResponse> call, Throwable t) {

                // Covers transport failures and parse errors; the loading view closes and a
                // generic no-connection message is shown.
                $.closeLoading();
                $.toast($.getActivity().getResources().getString(R.string.msg_error_unconnect_server),
                        2);

            }
        });

    }


    /**
     * 取得软键盘高度
     *
     * @param listener
     */
    public static void getSoftKeyboardHeight(final View rootView,final OnGetSoftHeightListener listener) {


        // The keyboard counts as shown when the area hidden below the visible frame is more than a
        // third of the root height. With root 2400 and bottom 1500 the difference is 900, over
        // 800, so 900 is reported; with bottom 1700 it is 700 and nothing is reported.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener= new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirst) {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();
                    int heightDiff = screenHeight - r.bottom;
                    boolean isKeyboardShown = heightDiff > screenHeight / 3;
                    if (isKeyboardShown) {
                        isFirst = false;
                        if (listener != null)
                            listener.onShowed(heightDiff);
                    }
                }
            }
        };

        // The listener is never removed, but once isFirst is false it does nothing on later layout
        // passes.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);

    }


    /**
     * Uses the same one-third test but reports true or false on every layout pass; the listener is
     * returned so the caller can remove it.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener doMonitorSoftKeyWord(final View rootView,final OnSoftKeyWordShowListener listener) {


        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener= new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int heightDiff = screenHeight - r.bottom;
                boolean isKeyboardShown = heightDiff > screenHeight / 3;

                if (listener != null )
                    listener.hasShow(isKeyboardShown);

            }
        };

        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);

        return onGlobalLayoutListener;

    }


    /**
     * Receives the keyboard height in pixels, at most once per process.
     */
    public interface OnGetSoftHeightListener {

        void onShowed(int softHeight);

    }

    /**
     * Called on every layout pass, whether or not the keyboard's state changed.
     */
    public interface OnSoftKeyWordShowListener {

        void hasShow(boolean isShow);

    }

    /**
     * Called from dismiss before the recorder is stopped.
     */
    public interface OnDismissListener{
        void OnDismiss();
    }
}
