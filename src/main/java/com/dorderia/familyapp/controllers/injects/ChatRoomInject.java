/*
 * Binds one chat message row to either the current user's side or the other person's side of the
 * layout. onInjectUI reads the row's MessageModel and compares its sender id with the current
 * token's channel id to pick a side. The chosen side is made visible and the other hidden. Its
 * message text is decoded through CommonUtil, or set to "empty" when the type is not "text" or the
 * text is blank, and its time comes from the created_at value. Only the user's own side can show a
 * local image preview.
 */
package com.dorderia.familyapp.controllers.injects;

import android.view.View;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.CommonUtil;
import com.utils.TimeConverterUtil;

import java.io.File;

public class ChatRoomInject extends BaseInject{
    /**
     * Set in onInjectUI before either show method runs; both methods read it and would fail if
     * called first.
     */
    MessageModel messageModel;


    @SNInjectElement(id = R.id.myFeed) SNElement myFeed;
    @SNInjectElement(id = R.id.myMessage) SNElement myMessage;
    @SNInjectElement(id = R.id.myImage) SNElement myImage;
    @SNInjectElement(id = R.id.myPhoto) SNElement myPhoto;
    @SNInjectElement(id = R.id.myTime) SNElement myTime;

    @SNInjectElement(id = R.id.othersFeed) SNElement othersFeed;
    @SNInjectElement(id = R.id.othersMessage) SNElement othersMessage;
    @SNInjectElement(id = R.id.othersImage) SNElement othersImage;
    @SNInjectElement(id = R.id.othersPhoto) SNElement othersPhoto;
    @SNInjectElement(id = R.id.othersTime) SNElement othersTime;

    public ChatRoomInject(SNElement _v) {
        super(_v);
    }

    public void onInjectUI(){
        super.onInjectUI();
        messageModel = getData(MessageModel.class);


        // equals is called on the sender id, so a null send_id throws instead of falling through
        // to the other side.
        String myChannelId = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
        if(messageModel.getSend_id().equals(myChannelId)){
            showMyFeed();
        }else{
            showOtherFeed();
        }
    }
    void showOtherFeed(){

        // The other side never shows an image: othersImage is hidden on every call, because rows
        // are rebound.
        this.othersFeed.visible(View.VISIBLE);
        this.myFeed.visible(View.GONE);
        this.othersImage.visible(View.GONE);

        // The type is compared as an exact string, so any non-text type shows the "empty"
        // placeholder.
        if(messageModel.getMessage_type().equals("text")){
            if($.util.strIsNotNullOrEmpty(messageModel.getText())){
                this.othersMessage.text(CommonUtil.handleUnicodeToString(messageModel.getText()));
            }else{
                this.othersMessage.text("empty");
            }
        }else{
            this.othersMessage.text("empty");
        }

        // created_at is parsed as a long, so a non-numeric value throws NumberFormatException
        // during binding.
        this.othersTime.text(TimeConverterUtil.getDateToString(Long.valueOf(messageModel.getCreated_at()), "yyyy-MM-dd HH:mm:ss"));
    }
    void showMyFeed(){

        this.othersFeed.visible(View.GONE);
        this.myFeed.visible(View.VISIBLE);

        // A temp image path means a locally picked picture; it is loaded from that file rather
        // than from a URL.
        if($.util.strIsNotNullOrEmpty(messageModel.getTempImgDataPath())){
            this.myImage.visible(View.VISIBLE);
            File f = new File(messageModel.getTempImgDataPath());
            // The image is resized to a square and center-cropped before it is placed in myPhoto.
            Picasso.with($.getContext()).load(f).resize($.px(200),$.px(200)).centerCrop().into(this.myPhoto.toView(ImageView.class));
        }else{
            // Hidden explicitly so a reused row does not keep an earlier message's preview.
            this.myImage.visible(View.GONE);
        }

        if(messageModel.getMessage_type().equals("text")) {
            if ($.util.strIsNotNullOrEmpty(messageModel.getText())) {
                this.myMessage.text(CommonUtil.handleUnicodeToString(messageModel.getText()));
            } else {
                this.myMessage.text("empty");
            }
        }else {
            this.myMessage.text("empty");
        }

        this.myTime.text(TimeConverterUtil.getDateToString(Long.valueOf(messageModel.getCreated_at()), "yyyy-MM-dd HH:mm:ss"));

    }
}
