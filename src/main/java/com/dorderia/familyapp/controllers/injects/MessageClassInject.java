/*
 * Binds a class card from the ClassesModel supplied through getData: the class and site names,
 * then one inflated row per teacher under childsLayout. onInjectUI must run first, because it
 * loads classesModel and the LinearLayout that initChilds needs. Each row shows the teacher's name
 * and short name and loads an avatar from the local image cache or through an avatar request.
 * Tapping a row opens ChatRoomActivity for that teacher's channel.
 */
package com.dorderia.familyapp.controllers.injects;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ChatRoomActivity;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ClassesModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.Teacher;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import java.io.File;
import java.util.List;

public class MessageClassInject extends BaseInject {

    @SNInjectElement(id = R.id.className)
    SNElement className;
    @SNInjectElement(id = R.id.siteName)
    SNElement siteName;
    @SNInjectElement(id = R.id.childsLayout)
    SNElement childsLayout;

    /**
     * Same view as childsLayout, held as a LinearLayout so that inflated rows can be appended with
     * addView.
     */
    private LinearLayout childLayout;

    ClassesModel classesModel;
    public MessageClassInject(SNElement _v) {
        super(_v);
    }

    @Override
    public void onInjectUI() {
        super.onInjectUI();
        classesModel = getData(ClassesModel.class);
        childLayout = childsLayout.toView(LinearLayout.class);
        className.text(CommonUtil.unicodeEmojiToString(classesModel.getClassName()));

        siteName.text(CommonUtil.handleUnicodeToString(classesModel.getSiteName()));

        initChilds();

    }

    /**
     * Clears earlier rows first so that binding again does not stack duplicate rows. Each teacher
     * has its own try, so a row that fails to build is dropped while the other teachers still
     * appear.
     */
    void initChilds(){
        childsLayout.removeAllChild();
        List<Teacher> teachers = classesModel.getTeachers();
        for(int i=0;i<teachers.size();i++){
            try {
                final Teacher teacher = teachers.get(i);
                // Inflated with a null parent; the row is attached later by childLayout.addView.
                View view = LayoutInflater.from($.getContext()).inflate(R.layout.item_class_child, null);
                TextView tv = (TextView) view.findViewById(R.id.childName);
                TextView childNameText = (TextView) view.findViewById(R.id.childNameText);


                final SNElement img_elem = $.create(view.findViewById(R.id.childHeadIcon));
                tv.setText(CommonUtil.unicodeEmojiToString(teacher.getName()));
                childNameText.setText(teacher.getSimpleName());

                $.create(view).click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement snElement) {
                        gotoChatRoom(teacher.getChannel_id(),teacher.getName());
                    }
                });
                showClassChildImage(teacher,img_elem);

                childLayout.addView(view);
            }catch (Exception e){

            }
        }
    }

    /**
     * The cache file name comes from the teacher's picture key. If that file is missing, the
     * avatar URL is requested by user id and given to IOHelper only when the request succeeds; a
     * failed request leaves the image unset. If the file exists, it is loaded straight from disk,
     * cropped to a $.px(100) square and made circular.
     */
    public  void showClassChildImage(final Teacher teacher, final SNElement imageView){
        final String key = teacher.getPicture();
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        if(!f.exists()){
            Moment.instance($).reqUserAvatar(teacher.getUser_id(), new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()){
                        String url = result.getMessage();
                        IOHelper helper = new IOHelper(url,imageView,key, false,20);
                        helper.SetImageWithAutoRotatation();
                    }
                }
            });
        }else{
            Picasso.with($.getContext()).load(f).resize($.px(100),$.px(100)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
        }
    }

    /**
     * send_id carries the teacher's channel id, and nav_title carries the name used as the chat
     * screen's title.
     */
    void gotoChatRoom(String sendId,String teacherName){
        Intent intent = new Intent($.getActivity(), ChatRoomActivity.class);
        intent.putExtra("nav_title",teacherName);
        intent.putExtra("send_id",sendId);
        $.startActivity(intent);
    }
}
