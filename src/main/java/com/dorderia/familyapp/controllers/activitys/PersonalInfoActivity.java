/*
 * Shows and edits the current user's name and avatar. onCreate fills the name fields from
 * MeInfoModel and adapts them to the cached language setting: in Chinese mode the last-name row is
 * hidden and the whole name goes into the first field. Saving checks the fields, posts them
 * through UserModel and fires "update_user" on success. The camera button first checks the camera
 * permission, then opens a bottom dialog. The camera or gallery result comes back through
 * onActivityResult to uploadImage, which base64-encodes the bitmap on a worker thread before
 * posting it.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.ntb.LastInputEditText;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.IOHelper;
import com.utils.MyInterface;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoActivity extends BaseActivity {

    /**
     * Elements injected by id from the layout that onLayout returns; this class reads them only
     * after super.onCreate has returned.
     */
    @SNInjectElement(id = R.id.info_firstname)
    SNElement info_firstname;
    @SNInjectElement(id = R.id.info_lastname)
    SNElement info_lastname;
    @SNInjectElement(id = R.id.fisrt_text)
    SNElement fisrt_text;
    @SNInjectElement(id = R.id.user_image)
    SNElement user_image;
    @SNInjectElement(id = R.id.cameraBtn)
    SNElement cameraBtn;
    @SNInjectElement(id = R.id.nameText)
    SNElement nameText;
    @SNInjectElement(id = R.id.saveBtn)
    SNElement saveBtn;
    @SNInjectElement(id = R.id.cancelBtn)
    SNElement cancelBtn;
    @SNInjectElement(id = R.id.last_layout_ll)
    SNElement last_layout;
    @SNInjectElement(id = R.id.change_layout)
    SNElement change_layout;
    /**
     * Typed views of info_firstname and info_lastname, set in onCreate so setText and requestFocus
     * can be called on them.
     */
    private LastInputEditText first_edit;
    private LastInputEditText last_edit;

    @Override
    public int onLayout() {
        return R.layout.activity_person_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintDrawable(getResources().getDrawable(R.drawable.me_bg));

        MeInfoModel meInfoModel = MeInfoModel.instance($).getCurrentMeInfo();
        first_edit = info_firstname.toView(LastInputEditText.class);
        last_edit = info_lastname.toView(LastInputEditText.class);

        Cache cache = Cache.instance($).getCurrentCache();
        // In Chinese mode one field holds the full name. If the joined name has no Latin letter,
        // for example two Chinese-character parts, it is shown as last name then first name with
        // no space. If either part has a Latin letter, it is shown as first, space, last.
        if (cache.isChinese()) {
            last_layout.visible(View.GONE);
            fisrt_text.text("姓名");
            if (!isHaveEn(meInfoModel.getFirstName() + meInfoModel.getLastName())) {
                first_edit.setText(meInfoModel.getLastName() + meInfoModel.getFirstName());
            } else {
                first_edit.setText(meInfoModel.getFirstName() + " " + meInfoModel.getLastName());
            }
            // Clearing the hidden last-name field means savePersonalInfo reads an empty last name
            // in Chinese mode, where the empty-last-name check is skipped.
            last_edit.setText("");
            first_edit.requestFocus();
        } else {
            first_edit.setText(meInfoModel.getFirstName());
            first_edit.requestFocus();
            last_edit.setText(meInfoModel.getLastName());
        }

        nameText.text(meInfoModel.getSimpleName());
        showUserImage(meInfoModel, user_image);

        // The same two input views are looked up again by id to attach focus listeners. Each
        // listener sends one analytics event when its field gains focus, and nothing when it loses
        // focus.
        LastInputEditText info_firstname = findViewById(R.id.info_firstname);
        LastInputEditText info_lastname = findViewById(R.id.info_lastname);

        info_firstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus==true) {
                    TCAgent.onEvent($.getContext(), "Click First Name", "Click First Name");
                }
            }
        });
        info_lastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus==true) {
                    TCAgent.onEvent($.getContext(), "Click Last Name", "Click Last Name");
                }
            }
        });

        cameraBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // Without the permission, it requests CAMERA with code 1, and
                // onRequestPermissionsResult opens the dialog once the permission is granted. With
                // the permission already held, it opens the dialog at once.
                if (!$.checkHasPermission(Manifest.permission.CAMERA)) {
                    $.requestPermission(new String[]
                            {
                                    Manifest.permission.CAMERA
                            }
                            , 1);
                } else {
                    setDialog();
                }

            }
        });

        cancelBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                finish();
            }
        });
        saveBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                TCAgent.onEvent($.getContext(), "Click Save Personal Info", "Click Save Personal Info");
                savePersonalInfo();
            }
        });

        // Opens the change-password screen with the base class's animated start; this screen stays
        // open underneath.
        change_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                Intent intent = new Intent(PersonalInfoActivity.this, ChangePasswordActivity.class);
                PersonalInfoActivity.this.startActivityAnimate(intent);
                TCAgent.onEvent($.getContext(), "Click Change Password", "Click Change Password");

            }
        });

    }

    /**
     * Returns true if txt has at least one ASCII Latin letter anywhere. find() looks for any
     * match, so the whole string need not match. An empty string returns false.
     */
    private boolean isHaveEn(String txt) {
        String regEx = "[a-zA-Z]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(txt);
        return matcher.find();
    }

    /**
     * onPageStart in onResume and onPageEnd in onPause are paired, so the "Personal Info" page is
     * timed only while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Personal Info");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Personal Info");
    }

    /**
     * Checks run in this order: an empty last name (only outside Chinese mode), then an empty
     * first name, then more than 20 characters in the first name, then in the last name. The first
     * failure shows its alert and returns before any request is sent. For example, a 21-character
     * first name shows me_fistname_long.
     */
    void savePersonalInfo() {
        String lastName = info_lastname.text();
        String firstName = info_firstname.text();
        final Cache cache = Cache.instance($).getCurrentCache();
        if (!cache.isChinese()) {
            if ($.util.strIsNullOrEmpty(lastName)) {
                $.alert(getString(R.string.me_name_empty));
                return;
            }
        }
        if ($.util.strIsNullOrEmpty(firstName)) {
            $.alert(getString(R.string.me_name_empty));
            return;
        }

        if (firstName.length() > 20) {
            $.alert(getString(R.string.me_fistname_long));
            return;
        }
        if (lastName.length() > 20) {
            $.alert(getString(R.string.me_lastname_long));
            return;
        }

        // The loading indicator stays up until the callback, which closes it first on both the
        // success and failure paths.
        $.openLoading();
        UserModel.instance($).reqPostUserInfo(firstName, lastName, new AsyncManagerListener() {

            public void onResult(AsyncManagerResult _result) {
                $.closeLoading();
                if (_result.isSuccess()) {
                    String name = firstName + " " + lastName;
                    if (cache.isChinese()) {
                        name = firstName;
                    }
                    // On success it broadcasts "update_user" so registered listeners can refresh
                    // the user data, then closes this screen.
                    $.fireAppEventListener("update_user");
                    PersonalInfoActivity.this.finish();

                } else {
                    // On failure the server message is shown with a callback whose doTimeOutLogic
                    // calls savePersonalInfo again. That call re-reads and re-checks the current
                    // field text rather than reusing the values captured here.
                    showErrorMsg(_result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            savePersonalInfo();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a bottom-sheet dialog with camera, photo library and cancel buttons. Each button
     * dismisses the dialog before doing anything else.
     */
    private void setDialog() {
        final Dialog mCameraDialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(R.layout.dialog_bottom_camera, null);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The window is the full screen width in pixels; with BOTTOM gravity and x and y at 0 it
        // sits flush against the bottom edge.
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        // UNSPECIFIED specs make the height the layout's natural height, which then sizes the
        // dialog window.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();

        Button btnCamera = root.findViewById(R.id.btn_camera);
        Button btnCancel = root.findViewById(R.id.btn_bottom_cancel);
        Button btnPhoto = root.findViewById(R.id.btn_photo_library);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraDialog.dismiss();

                // Camera capture is compressed and cropped to a fixed 1:1 square of 100 by 100,
                // with crop compress quality 80, and the photo is saved under
                // IOHelper.CustomImagePath(). The result returns with REQUEST_CAMERA.
                PictureSelector.create(PersonalInfoActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .enableCrop(true)
                        .freeStyleCropEnabled(false)// 是否可以拖动裁剪框(固定)
                        .showCropGrid(false)// 是否显示裁剪框网格
                        .cropCompressQuality(80)
                        .cropWH(100, 100)
                        .withAspectRatio(1, 1)
                        .setOutputCameraPath(IOHelper.CustomImagePath())
                        .forResult(PictureConfig.REQUEST_CAMERA);
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraDialog.dismiss();
                // The gallery allows a single image with the same fixed square crop and
                // compression, and hides the in-picker camera entry. The result returns with
                // CHOOSE_REQUEST.
                PictureSelector.create(PersonalInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .enableCrop(true)
                        .compress(true)
                        .freeStyleCropEnabled(false)// 是否可以拖动裁剪框(固定)
                        .showCropGrid(false)// 是否显示裁剪框网格
                        .cropWH(100, 100)
                        .withAspectRatio(1, 1)
                        .isCamera(false)
                        .cropCompressQuality(80)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraDialog.dismiss();
            }
        });

    }

    /**
     * Both request codes are handled the same way: the first returned item's compressed file is
     * loaded as a bitmap and uploaded. If data is null or the bitmap can't be loaded, nothing
     * happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PictureConfig.REQUEST_CAMERA) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia localMedia = selectList.get(0);
                Bitmap bitmap = getLocalBitmap(localMedia.getCompressPath());
                if (bitmap != null) {
                    uploadImage(bitmap);
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia localMedia = selectList.get(0);
                Bitmap bitmap = getLocalBitmap(localMedia.getCompressPath());
                if (bitmap != null) {
                    uploadImage(bitmap);
                }
            }
        }
    }

    /**
     * The bitmap is turned into bytes and then a base64 string inside threadRun's run, and
     * onFinish posts that string. The loading indicator stays open across both stages and is
     * closed in every branch. On success user_image shows the local bitmap directly and
     * "update_user" is fired. A server failure toasts its message, and a null encoding toasts "No
     * Picture!".
     */
    void uploadImage(final Bitmap bitmap) {

        $.openLoading();

        $.util.threadRun(new SNThreadListener() {
            @Override
            public Object run() {
                return $.util.base64EncodeStr($.util.byteParse(bitmap));
            }

            @Override
            public void onFinish(Object object) {
                if (object != null) {
                    UserModel.instance($).reqPostUserImage(object.toString(), new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            $.closeLoading();
                            if (result.isSuccess()) {
                                user_image.image(bitmap);
                                $.fireAppEventListener("update_user");
                            } else {
                                toast(result.getMessage());
                            }
                        }
                    });
                } else {
                    $.closeLoading();
                    toast("No Picture!");
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which matches the single CAMERA permission
        // requested with code 1. requestCode is not checked, so any permission result reaches
        // here. A denial shows the perssion_info toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setDialog();
        } else {
            Toast.makeText(this, getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
        }
    }
}
