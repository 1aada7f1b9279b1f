/*
 * Chat screen for a single dialog between the current channel and one other party. The party and
 * dialog are identified from intent extras. The message list is driven by an SNRefreshManager,
 * which is created in initChatList and then loads the full history from UserModel, replacing the
 * list each time. Sending text or a picture calls UserModel and, on success, appends a locally
 * built MessageModel instead of reloading. Pictures come from the camera or gallery through
 * PictureSelector, arrive in onActivityResult, and are base64-encoded on a background thread
 * before they are sent. An "update_message" app event reloads the history.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ChatRoomInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChannelInfo;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomActivity extends BaseActivity {


    @SNInjectElement(id = R.id.replyInput)
    SNElement replyInput;

    @SNInjectElement(id = R.id.sendButton)
    SNElement sendButton;

    @SNInjectElement(id = R.id.listChat)
    SNElement listChat;

    @SNInjectElement(id = R.id.itemChat)
    SNElement itemChat;


    @SNInjectElement(id = R.id.navBack)
    SNElement navBack;

    @SNInjectElement(id = R.id.navTitle)
    SNElement navTitle;

    @SNInjectElement(id = R.id.btn_album)
    SNElement btn_album;

    @SNInjectElement(id = R.id.btn_camera)
    SNElement btn_camera;

    @SNInjectElement(id = R.id.btn_contact)
    SNElement btn_contact;

    /**
     * Assigned only in the refresh manager's onCreate callback. Every add or set of list data goes
     * through it.
     */
    SNRefreshManager<MessageModel> pullRefreshManager;

    InputMethodManager imm;

    /**
     * Set only when the screen was opened with from_service true. That is also the only case in
     * which the contact button that forwards it is visible.
     */
    ChannelInfo channelInfo;

    private EditText replyEditText;
    private ListView listView;
    /**
     * The other party's id, taken from the "send_id" extra. It is the target of every send request
     * and is part of the fallback dialog id.
     */
    String sendId;
    /**
     * Current channel id from MessageTokenModel. It is also used as the sender id of locally
     * appended messages.
     */
    String reciverId;
    /**
     * Key for history requests. It is either the "dialog_id" extra or built as reciverId + "_" +
     * sendId.
     */
    String dialogId;
    /**
     * Shown as the title and stamped as sender name on every loaded message.
     */
    String chatPeopleName;

    @Override
    public int onLayout() {
        return R.layout.activity_chat_room;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        // Resizing the window when the keyboard opens keeps the reply input and the list end on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Boolean isFromService = getIntent().getBooleanExtra("from_service",false);
        sendId = getIntent().getStringExtra("send_id");
        String dialog_id = getIntent().getStringExtra("dialog_id");
        reciverId = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
        // Example: with channel id "c1", send_id "u7" and no dialog_id extra, dialogId becomes
        // "c1_u7".
        if($.util.strIsNullOrEmpty(dialog_id)){
            dialogId = reciverId +"_"+sendId;
        }else{
            dialogId = dialog_id;
        }

        chatPeopleName = getIntent().getStringExtra("nav_title");
        // A missing title becomes "", so the title and the loaded sender names are never null.
        if($.util.strIsNullOrEmpty(chatPeopleName)){
            chatPeopleName = "";
        }
        navTitle.text(CommonUtil.handleUnicodeToString(chatPeopleName));
        if(isFromService){
            btn_contact.visible(View.VISIBLE);
            channelInfo = (ChannelInfo) getIntent().getSerializableExtra("channel_info");
        }else{
            btn_contact.visible(View.GONE);
        }

        replyEditText = replyInput.toView(EditText.class);
        // Used only to hide the keyboard before each send.
        imm = (InputMethodManager) $.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = itemChat.toView(ListView.class);

        navBack.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });

        btn_contact.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent(ChatRoomActivity.this,ChannelDescriptionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("channel_info",channelInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btn_album.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                selectPhoto();
            }
        });

        btn_camera.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
               // 判断权限
                if($.checkHasPermission(Manifest.permission.CAMERA)){
                    takePhoto();
                }else{
                    // Request code 1. onRequestPermissionsResult does not check the code and opens
                    // the camera when the first result is granted.
                    $.requestPermission(new String[]{Manifest.permission.CAMERA},1);
                }
            }
        });

        sendButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {

               sendFeed();
            }
        });
        // The first history load starts inside the manager's onCreate callback, not directly here.
        initChatList();

        // Any "update_message" event triggers a full history reload that replaces the current
        // list.
        $.setAppEventListener("update_message", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                loadMessageData();
            }
        });
    }

    /**
     * The request carries the input converted by unicodeStringToEmoji, while the appended local
     * message stores the raw input text. The input is read again when the response arrives and is
     * cleared only on success, so a failed send leaves the text for a retry. No empty-input check
     * is made here.
     */
    void sendFeed()
    {
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
        $.openLoading();
        UserModel.instance($).reqSendTextMessage(sendId, CommonUtil.unicodeStringToEmoji(replyInput.text()), new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {
                    MessageModel msgModel = new MessageModel($);
                    msgModel.setText(replyInput.text());
                    msgModel.setSend_id(MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id());
                    Calendar mCalendar= Calendar.getInstance();
                    // created_at is the current time in milliseconds, as a string.
                    msgModel.setCreated_at(String.valueOf(mCalendar.getTimeInMillis()));
                    msgModel.setMessage_type("text");
                    // addData followed by success() shows the new entry without waiting for the
                    // server history.
                    pullRefreshManager.addData(msgModel);
                    pullRefreshManager.success();
                    replyInput.text("");
                }else {
                    toast(result.getMessage());
                }
            }
        });
    }

    /**
     * The bitmap is loaded on the calling thread. Only the byte conversion and base64 encoding run
     * inside threadRun, and their string result reaches onFinish.
     */
    void sendPictureFeed(final String picPath) {
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);

        final Bitmap bitmap = getLocalBitmap(picPath);
        $.util.threadRun(new SNThreadListener() {
            @Override
            public Object run() {
                return $.util.base64EncodeStr($.util.byteParse(bitmap));
            }

            @Override
            public void onFinish(Object o) {
                // A null result means the encoding produced nothing, so no request is made.
                if(o!=null){
                    // 请求后台
                    UserModel.instance($).reqSendPicMessage(sendId, o.toString(), new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            if (result.isSuccess()) {
                                MessageModel msgModel = new MessageModel($);
                                // The local entry points at the picked file path rather than
                                // holding the encoded data, so the row can show the image without
                                // a reload.
                                msgModel.setTempImgDataPath(picPath);
                                msgModel.setSend_id(MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id());
                                msgModel.setMessage_type("image");
                                Calendar mCalendar = Calendar.getInstance();
                                msgModel.setCreated_at(String.valueOf(mCalendar.getTimeInMillis()));
                                pullRefreshManager.addData(msgModel);
                                pullRefreshManager.success();
                                toast("Send Successed!");
                            } else {
                                toast(result.getMessage());
                            }
                        }
                    });
                }else{
                    $.openLoading();
                    toast("No Picture!");

                }
            }
        });
    }

    /**
     * Builds the same local image entry that sendPictureFeed appends after a successful send, but
     * sends no request.
     */
    void addTempPictureData(final String picPath) {
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
        MessageModel msgModel = new MessageModel($);
        msgModel.setTempImgDataPath(picPath);
        msgModel.setSend_id(MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id());
        Calendar mCalendar = Calendar.getInstance();
        msgModel.setCreated_at(String.valueOf(mCalendar.getTimeInMillis()));
        msgModel.setMessage_type("image");
        pullRefreshManager.addData(msgModel);
        pullRefreshManager.success();
    }
    /**
     * The request code must match the camera branch in onActivityResult. The output is saved under
     * IOHelper.CustomImagePath() and compressed.
     */
    void takePhoto() {
        // 进入相机 请求码 909 结果监听
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .withAspectRatio(5,4)
                .setOutputCameraPath(IOHelper.CustomImagePath())
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

    /**
     * The request code must match the gallery branch in onActivityResult. Only one image can be
     * picked, and the camera tile is hidden.
     */
    void selectPhoto() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .compress(true)
                .withAspectRatio(5,4)
                .isCamera(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Both branches take the first selected item's compressed path, which depends on
     * compress(true) in both selectors. A null data intent is ignored, and the result code is not
     * checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片压缩后路径列表
        if (requestCode == PictureConfig.REQUEST_CAMERA) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia localMedia = selectList.get(0);
                String localPath = localMedia.getCompressPath();

                sendPictureFeed(localPath);
            }
        }
        else if(requestCode == PictureConfig.CHOOSE_REQUEST){
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia localMedia = selectList.get(0);
                String localPath = localMedia.getCompressPath();
                sendPictureFeed(localPath);
            }

        }

    }

    /**
     * Camera is the only permission requested in this screen, so a grant of the first result opens
     * the camera directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            takePhoto();
        } else {
            Toast.makeText(this, getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The onCreate callback stores the manager, binds list rows to adapter_chat through
     * ChatRoomInject, then loads the history. Pull-to-refresh reloads the whole history.
     */
    void initChatList(){

        $.createRefreshManager(listChat, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadMessageData();
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {

            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                pullRefreshManager = manager;
                itemChat.bindListAdapter(pullRefreshManager, R.layout.adapter_chat, ChatRoomInject.class);
                loadMessageData();

            }
        });
    }

    /**
     * The history result is cast to a JSONArray. Each element is parsed into a MessageModel with
     * chatPeopleName as sender, and an element that throws during parsing is skipped, so one bad
     * entry does not drop the rest. setData replaces the whole list.
     */
    void loadMessageData(){
        $.openLoading();

        UserModel.instance($).reqDialogHistory(dialogId,new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {
                    final List<MessageModel> datas = new ArrayList<MessageModel>();
                    JSONArray jsonArray = (JSONArray) result.getResult();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MessageModel messageModel = new MessageModel($);
                        try {
                            JSONObject dic = (JSONObject) jsonArray.get(i);
                            messageModel.fromJson(dic);
                            messageModel.setSenderName(chatPeopleName);
                            datas.add(messageModel);
                        }catch (Exception e){

                        }
                    }

                    pullRefreshManager.setData(datas);
                    pullRefreshManager.success();
                } else {
                    // The refresh manager is completed on failure too, and the list keeps its
                    // previous data while the server message is toasted.
                    pullRefreshManager.success();
                    $.toast(result.getMessage(), 1);
                }
            }
        });


    }
}
