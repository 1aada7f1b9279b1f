/*
 * Renders one announcement card from a MessageModel: sender, time, title, text, a row of pictures,
 * an attachment and the read state. Taps mark it read, open the sender's chat, open the attachment
 * or browse the pictures. A long press on the text can offer translation when the text's script
 * differs from the interface language. The translated text and its shown or hidden state are
 * written back to the model (isTranslate, translateString), so binding again restores them.
 * Marking as read updates the card before the server call, and readAnnouncement undoes the icon
 * and label if that call fails.
 */
package com.dorderia.familyapp.controllers.injects;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ChatRoomActivity;
import com.dorderia.familyapp.dialogs.ImageBrowserDialog;
import com.dorderia.familyapp.dialogs.TranslateDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNImageView;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNOnLongClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.EmojiFilter;
import com.utils.IOHelper;
import com.utils.TimeConverterUtil;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MessageInject extends BaseInject {

    MessageModel messageModel;
    @SNInjectElement(id = R.id.publishName)
    SNElement publishName;
    @SNInjectElement(id = R.id.publishTime)
    SNElement publishTime;
    @SNInjectElement(id = R.id.messageContent)
    SNElement messageContent;
    @SNInjectElement(id = R.id.className)
    SNElement className;

    @SNInjectElement(id = R.id.askLayout)
    SNElement askLayout;
    @SNInjectElement(id = R.id.readIcon)
    SNElement readIcon;
    @SNInjectElement(id = R.id.readText)
    SNElement readText;
    @SNInjectElement(id = R.id.readLayout)
    SNElement readLayout;

    @SNInjectElement(id = R.id.photoLayout)
    SNElement photoLayout;

    @SNInjectElement(id = R.id.fileLayout)
    SNElement fileLayout;
    @SNInjectElement(id = R.id.fileName)
    SNElement fileName;
    @SNInjectElement(id = R.id.fileSize)
    SNElement fileSize;
    @SNInjectElement(id = R.id.fileIcon)
    SNElement fileIcon;

    @SNInjectElement(id = R.id.redPoint)
    SNElement redPoint;
    /** 翻译 */
    @SNInjectElement(id = R.id.rl_translate)
    SNElement mTranslateLayout;
    @SNInjectElement(id = R.id.tv_moment_des_translate)
    SNElement mDesTranslate;

    public MessageInject(SNElement _v) {
        super(_v);
    }
    /**
     * Inclusive range test on a single char; isHaveChinese applies it to each character in turn.
     */
    public boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * A null string returns false without scanning; otherwise the loop stops at the first matching
     * character.
     */
    public boolean isHaveChinese(String str) {
        if (str != null) {
            for(char c : str.toCharArray()) {
                if(isChinese(c)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Compiles the pattern on every call and finds any single ASCII letter anywhere in the string,
     * so both "abc123" and "你好a" return true.
     */
    public static boolean isHaveEn(String str) {
        Pattern p = Pattern.compile("[a-zA-Z]");
        return p.matcher(str).find();
    }
    @Override
    public void onInjectUI() {
        super.onInjectUI();
        messageModel = getData(MessageModel.class);
        if(messageModel.getRead()){
            readIcon.image($.getContext().getResources().getDrawable(R.drawable.readed_announcement));
            readText.text($.getContext().getString(R.string.message_read_announcement));
            redPoint.visible(View.GONE);
        }else{
            readIcon.image($.getContext().getResources().getDrawable(R.drawable.read_announcement));
            readText.text($.getContext().getString(R.string.message_unread_announcement));
            redPoint.visible(View.VISIBLE);
        }

        // Runs after the read-state branch and overrides the red dot that branch just set, so at
        // bind time the dot depends only on the local-read flag.
        if(messageModel.getLocalRead()){
            redPoint.visible(View.GONE);
        }else{
            redPoint.visible(View.VISIBLE);
        }
        showFileView();
        askLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement view) {
                gotoChatRoom();
            }
        });

        // Acts only while the announcement is unread. The model, icon, label and red dot change at
        // once, then readAnnouncement sends the request and an analytics event is logged. A tap on
        // a card that is already read does nothing.
        readLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement view) {
                if(!messageModel.getRead()) {
                    messageModel.setRead(true);
                    readIcon.image($.getContext().getResources().getDrawable(R.drawable.readed_announcement));
                    readText.text($.getContext().getString(R.string.message_read_announcement));
                    redPoint.visible(View.GONE);
                    readAnnouncement(messageModel.getAnounouncementId());
                    TCAgent.onEvent($.getContext(), "Click Read Announcement", "Click Read Announcement");

                }
            }
        });

        if($.util.strIsNotNullOrEmpty(messageModel.getAnounouncementContent())){
            messageContent.visible(View.VISIBLE);
            messageContent.text(CommonUtil.unicodeEmojiToString(messageModel.getAnounouncementContent()));
            // Restores a translation made by an earlier long press, because this card may be bound
            // again for the same model.
            if(messageModel.isTranslate){
                mTranslateLayout.visible(View.VISIBLE);
                mDesTranslate.text(messageModel.translateString);
            }else {
                mTranslateLayout.visible(View.GONE);
            }

            messageContent.longClicked(new SNOnLongClickListener() {
                @Override
                public boolean onLonbgClick(final SNElement snElement) {
                    // Uses the displayed text with emoji removed. Translation is offered only
                    // across scripts: with a Chinese interface the text needs at least one Latin
                    // letter, and otherwise it needs at least one Chinese character. For example,
                    // "Hello" qualifies under a Chinese interface, but "你好" does not.
                    boolean canTranslate = false;
                    String des = messageContent.text();
                    if (EmojiFilter.containsEmoji(des)) {
                        des = EmojiFilter.filterEmoji(des);
                    }
                    final Cache cache = Cache.instance($).getCurrentCache();
                    if (cache.isChinese()){
                        if (MessageInject.isHaveEn(des)){
                            canTranslate = true;
                        }else {
                            canTranslate = false;
                        }
                    }else {
                        if (isHaveChinese(des)){
                            canTranslate = true;
                        }else{
                            canTranslate = false;
                        }
                    }
                    if (canTranslate) {
                        final  TranslateDialog translateDialog = (TranslateDialog) new TranslateDialog(
                                $.getContext()).setClickedView(
                                messageContent.toView()).setOffsetY(20);
                        // The dialog's label follows whether a translation is showing, and its
                        // button then either hides the translation or asks for one.
                        if (mTranslateLayout.visible() == View.VISIBLE){
                            translateDialog.setText($.resources().getString(R.string.untranslate));
                        }else {
                            translateDialog.setText($.resources().getString(R.string.translate));
                        }
                        final String finalDes = des;
                        translateDialog.setClickListener(new TranslateDialog.OnClickCustomButtonListener() {
                            @Override
                            public void onClick() {
                                translateDialog.dismiss();
                                // Hiding clears isTranslate but keeps translateString, which the
                                // next successful lookup replaces.
                                if (mTranslateLayout.visible() == View.VISIBLE){
                                    messageModel.isTranslate = false;
                                    mTranslateLayout.visible(View.GONE);
                                }else {
                                    // The translation area is shown before the lookup returns. On
                                    // error only a toast appears, and the area keeps whatever text
                                    // it held.
                                    mTranslateLayout.visible(View.VISIBLE);
                                    MainApplication.getApplication().getTranslator().lookup(finalDes, "requestId", new TranslateListener() {
                                        @Override
                                        public void onError(TranslateErrorCode translateErrorCode, String s) {
                                            $.toast(translateErrorCode.toString(), 1000);
                                        }

                                        @Override
                                        public void onResult(final Translate translate, String s, String s1) {
                                            // Views and the model are touched only inside this
                                            // runnable, which runs on the UI thread.
                                            $.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only the first translation is used. An empty
                                                    // result stores a failure text in the interface
                                                    // language and clears isTranslate.
                                                    if (translate.getTranslations().size() > 0) {
                                                        messageModel.isTranslate = true;
                                                        mDesTranslate.text(translate.getTranslations().get(0).toString());
                                                    }else{
                                                        messageModel.isTranslate = false;
                                                        mDesTranslate.text(cache.isChinese() ? "翻译失败" : "Translation of failure");
                                                    }
                                                    // Stored for success and failure alike, so the
                                                    // restore branch in onInjectUI shows the same text
                                                    // after binding again.
                                                    messageModel.translateString = mDesTranslate.text();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResult(List<Translate> list, List<String> list1, List<TranslateErrorCode> list2, String s) {

                                        }
                                    });
                                }

                            }
                        });
                        translateDialog.show();
                    }
                    // Returning true consumes the long press even when no dialog is shown.
                    return true;
                }
            });
        }else{
            messageContent.visible(View.GONE);
        }

        // The image URL field may hold several URLs separated by commas; initPhotoView splits
        // them.
        if($.util.strIsNullOrEmpty(messageModel.getImageUrl())){
            photoLayout.visible(View.GONE);
        }else{
            photoLayout.visible(View.VISIBLE);
            initPhotoView(messageModel.getImageUrl());
        }
        String senderName = CommonUtil.handleUnicodeToString(messageModel.getSenderName());
        // The English pattern is the default and is replaced when the interface is Chinese. The
        // chosen pattern formats created_at through TimeConverterUtil.
        String patternStr = "MMMdd, HH:mm a";
        if (Cache.instance($).getCurrentCache().isChinese()){
            patternStr = "MM月dd日 a HH:mm";
        }
        String createTime = TimeConverterUtil.getDateToString(messageModel.getCreated_at(),patternStr);
        publishName.text(senderName);
        publishTime.text(createTime);

        // The title is set only when it is non-empty; otherwise className keeps the text it
        // already had.
        if($.util.strIsNotNullOrEmpty(messageModel.getTitle())){
            className.text(CommonUtil.handleUnicodeToString(messageModel.getTitle()));
        }

    }

    /**
     * The attachment area is shown only when the attachment has a non-empty type. The icon follows
     * the type: exactly "pdf" gives the PDF icon, any type containing "doc" (such as "docx") gives
     * the Word icon, and every other type gives the Excel icon. The click listener is attached
     * whenever an attachment exists.
     */
    void showFileView(){
        if(messageModel.getAttachment()!=null) {
            final Attachment attachment = messageModel.getAttachment();
            if($.util.strIsNotNullOrEmpty(attachment.getType())){
                fileLayout.visible(View.VISIBLE);
                if(attachment.getType().equals("pdf")){
                    fileIcon.image($.getContext().getResources().getDrawable(R.drawable.ico_doc_pdf));
                }else if(attachment.getType().contains("doc")){
                    fileIcon.image($.getContext().getResources().getDrawable(R.drawable.ico_doc_word));
                }else{
                    fileIcon.image($.getContext().getResources().getDrawable(R.drawable.ico_doc_excel));
                }
                fileName.text(CommonUtil.handleUnicodeToString(attachment.getName()));
                fileSize.text(attachment.getSize());
            }else{
                fileLayout.visible(View.GONE);
            }


            fileLayout.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    openFile(attachment);
                }
            });
        }else{
            fileLayout.visible(View.GONE);
        }
    }

    /**
     * Does not open the file itself. It puts the attachment, as Serializable, under "attachment"
     * and fires the "open_file" app event for a registered listener to handle.
     */
    void openFile(Attachment attachment){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("attachment", attachment);
        intent.putExtras(bundle);
        $.fireAppEventListener("open_file",intent);
    }

    /**
     * Clears earlier tiles, then places every picture into one new LinearLayout. LinearLayout's
     * default orientation is horizontal, so all tiles share a single row, each one square with
     * 4-pixel side margins from $.px.
     */
    void initPhotoView(String pictureStr){
        photoLayout.removeAllChild();
        String[] picArr = pictureStr.split(",");

        final ArrayList<String> dataList = new ArrayList<>();
        for(int i=0;i<picArr.length;i++){
            dataList.add(picArr[i]);
        }

        SNElement box = $.create( new LinearLayout($.getContext()));
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int screenWidth = $.getContext().getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
        // Three tiles share the width left after subtracting $.px(114). For example, on a
        // 1080-pixel-wide screen where $.px(114) returns 342, each tile is (1080 - 342) / 3 = 246
        // pixels.
        int itemWidth = (screenWidth - $.px(114))/3;
        photoLayout.add(box,l);
        for(int i=0;i< picArr.length;i++){
            SNElement img_elem = $.create(new SNImageView($.getContext()));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            box.add(img_elem,lp);
            img_elem.width(itemWidth);
            img_elem.height(itemWidth);
            img_elem.marginLeft($.px(4));
            img_elem.marginRight($.px(4));
            img_elem.adjustViewBounds(true);
            img_elem.scaleType(ImageView.ScaleType.CENTER_CROP);
            final int finalI = i;
            // The browser gets the whole URL list and the tapped index, so it opens on that
            // picture and can page to the others.
            img_elem.click(new SNOnClickListener() {
                @Override
                public void onClick(SNElement snElement) {
                    ImageBrowserDialog imageBrowserDialog = new ImageBrowserDialog($.getContext());
                    imageBrowserDialog.setUrls(dataList);
                    imageBrowserDialog.setDefaultShow(finalI);
                    imageBrowserDialog.show();
                }
            });

            // The cache key is "/" plus the last path segment, so "a/b/c.jpg" gives "/c.jpg".
            final String[] strs = picArr[i].split("\\/");
            final String key = "/" + strs[strs.length-1];
            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
            // If no cached file exists, IOHelper fetches the full URL. Otherwise the cached file
            // is loaded directly and center-cropped to a $.px(120) square.
            if(!f.exists()){
                IOHelper helper = new IOHelper(picArr[i],img_elem,key, true,120);
                helper.SetImageWithAutoRotatation();
            }else {
                try {
                    Picasso.with($.getContext()).load(f).resize($.px(120), $.px(120)).centerCrop().into(img_elem.toView(ImageView.class));
                } catch (Exception e) {
                }
            }
        }


    }


    /**
     * Runs after the card has already been shown as read. On failure it resets the model flag,
     * icon and label and shows the server's message. On success nothing more changes.
     */
    void readAnnouncement(String announceId){
        UserModel.instance($).readAnnounceMent(announceId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (!result.isSuccess()){
                    messageModel.setRead(false);
                    readIcon.image($.getContext().getResources().getDrawable(R.drawable.read_announcement));
                    readText.text($.getContext().getString(R.string.message_unread_announcement));
                    $.toast(result.getMessage(),Toast.LENGTH_LONG);
                }
            }
        });
    }
    /**
     * Unlike the class card, this chat intent also carries dialog_id. send_id and nav_title come
     * from the announcement's sender.
     */
    void gotoChatRoom(){
        Intent intent = new Intent($.getActivity(), ChatRoomActivity.class);
        intent.putExtra("send_id",messageModel.getSend_id());
        intent.putExtra("nav_title",messageModel.getSenderName());
        intent.putExtra("dialog_id",messageModel.getDialog_id());
        $.startActivity(intent);
    }
}
