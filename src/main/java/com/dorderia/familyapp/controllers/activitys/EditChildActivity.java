/*
 * Lets the user edit a child passed in as the "child_edit" extra: name, gender, birth date and
 * photo, or remove the child. createUI fills the form and sets the shared state (childId,
 * genderTag, _currentDateStr) that the gender picker, date picker and save path later read and
 * overwrite. Saving and photo upload each send a request through UserModel and, on success, update
 * the same _childInfo and fire an "update_child" app event carrying it under "changed_child". The
 * photo comes from a bottom-sheet dialog that starts PictureSelector; onActivityResult decodes the
 * compressed file and hands it to uploadImage.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditChildActivity extends BaseActivity {
    @SNInjectElement(id = R.id.cancelBtn)
    SNElement cancelBtn;
    @SNInjectElement(id = R.id.saveBtn)
    SNElement saveBtn;
    @SNInjectElement(id = R.id.info_firstname)
    SNElement info_firstname;
    /**
     * Typed views behind info_firstname and info_lastname; they are set in onCreate before
     * createUI, which writes the names into them.
     */
    private LastInputEditText first_edit, last_edit;
    @SNInjectElement(id = R.id.gender_layout)
    SNElement gender_layout;
    @SNInjectElement(id = R.id.gender_text)
    SNElement gender_text;
    @SNInjectElement(id = R.id.birth_layout)
    SNElement birth_layout;
    @SNInjectElement(id = R.id.info_lastname)
    SNElement info_lastname;
    @SNInjectElement(id = R.id.info_birth)
    SNElement info_birth;
    @SNInjectElement(id = R.id.remove_btn)
    SNElement remove_btn;
    @SNInjectElement(id = R.id.cameraBtn)
    SNElement cameraBtn;
    @SNInjectElement(id = R.id.user_image)
    SNElement user_image;

    /**
     * Request id of the edited child, taken in createUI and used as the target of the photo
     * upload.
     */
    String childId;
    /**
     * Birth date in "yyyy-MM-dd" form that saveChildInfo sends; createUI seeds it with the raw
     * stored value and every getDateStr call overwrites it with the formatted date.
     */
    String _currentDateStr;
    ChildInfo _childInfo;
    /**
     * Gender index shared with the options picker: 0 is boy, 1 is girl, matching the order of
     * options1Items; saveChildInfo maps 1 to "F" and anything else to "M".
     */
    int genderTag;
    private TimePickerView pvTime;
    private OptionsPickerView pvOptions;
    /**
     * Picker labels in index order, boy then girl, so a selected index can be stored directly in
     * genderTag.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    @Override
    public int onLayout() {
        return R.layout.activity_edit_child;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintDrawable(getResources().getDrawable(R.drawable.me_bg));
        first_edit = info_firstname.toView(LastInputEditText.class);
        last_edit = info_lastname.toView(LastInputEditText.class);
        // createUI dereferences this child straight away, so the activity needs the "child_edit"
        // extra to be present.
        _childInfo = (ChildInfo) getIntent().getSerializableExtra("child_edit");
        createUI(_childInfo);
        cancelBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sn) {
                finish();
            }
        });
        // The pickers are built after createUI so that setSelectOptions(genderTag) preselects the
        // child's current gender rather than the default 0.
        initOptionPicker();
        initTimePicker();
        gender_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                pvOptions.show();
            }
        });
        birth_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                // The birth TextView is passed as the view that onTimeSelect later receives and
                // casts back to TextView to show the chosen date.
                pvTime.show(info_birth.toView(TextView.class));
            }
        });
        cameraBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                // Without camera permission the click only requests it, with request code 1,
                // instead of opening the photo dialog.
                if (!$.checkHasPermission(Manifest.permission.CAMERA)) {
                    $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    setDialog();
                }
            }
        });
        saveBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                TCAgent.onEvent($.getContext(), "Save Child Info");
                saveChildInfo();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Child Edit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Child Edit");
    }

    /**
     * Copies the child into the form and binds the remove button, whose confirm dialog needs the
     * child's display name.
     */
    public void createUI(final ChildInfo child) {
        childId = child.getRequestId();
        // Only "f" or "F" counts as a girl; any other gender value, such as "m", shows as a boy
        // with genderTag 0.
        if (child.getGender().equals("f") || child.getGender().equals("F")) {
            genderTag = 1;
            gender_text.text(getString(R.string.me_girl));
        } else {
            genderTag = 0;
            gender_text.text(getString(R.string.me_boy));
        }
        first_edit.setText(child.getFirstName());
        first_edit.requestFocus();
        last_edit.setText(child.getLastName());
        _currentDateStr = child.getDateofBirth();
        // A stored date of "2015-03-07" parses here and shows as "March 07, 2015", or
        // "2015年03月07日" in Chinese; getDateStr also rewrites _currentDateStr. If parsing throws,
        // the exception text is toasted, the birth field keeps its layout text and _currentDateStr
        // keeps the raw stored string.
        try {
            Date date = getDate(child.getDateofBirth());
            info_birth.text(getDateStr(date));
        } catch (Exception ex) {
            toast(ex.toString());
        }
        showChildImage(child, user_image);
        // For "Lily" and "Wang" the name is "Lily Wang", or "WangLily" with no space when the
        // cache is Chinese.
        String name = child.getFirstName() + " " + child.getLastName();
        Cache cache = Cache.instance($).getCurrentCache();
        if (cache.isChinese()) {
            name = child.getLastName() + child.getFirstName();
        }
        final String childName = name;
        remove_btn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                // The confirm button removes the child; the cancel listener deliberately does
                // nothing, which just closes the dialog.
                $.confirm(getString(R.string.me_child_remove), String.format(getString(R.string.me_child_remove_confirm), childName), $.getActivity().getString(R.string.confirm_ok), $.getActivity().getString(R.string.confirm_cancel), new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement sender) {
                        removeChild(child);
                        TCAgent.onEvent($.getContext(), "Remove Child", "Remove Child");
                    }
                }, new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement sender) {
                    }
                });
            }
        });
    }

    /**
     * Validates and posts the edited fields, keeping the current header image; the photo itself is
     * sent separately by uploadImage.
     */
    void saveChildInfo() {
        String lastName = info_lastname.text();
        String firstName = info_firstname.text();
        String gender = genderTag == 1 ? "F" : "M";
        // Holds whatever the date picker last produced, or the value createUI set if the date was
        // never changed.
        String dateBirth = _currentDateStr;
        // Checks run in order: either name empty, then first name over 20 characters, then last
        // name over 20. Only the first failing check is alerted and nothing is sent.
        if ($.util.strIsNullOrEmpty(lastName) || $.util.strIsNullOrEmpty(firstName)) {
            $.alert(getString(R.string.me_name_empty));
        } else {
            if (firstName.length() > 20) {
                $.alert(getString(R.string.me_fistname_long));
            } else if (lastName.length() > 20) {
                $.alert(getString(R.string.me_lastname_long));
            } else {
                $.openLoading();
                UserModel.instance($).reqPostChildInfo(_childInfo.getRequestId(), firstName, lastName, dateBirth, gender, _childInfo.getHeaderImage(), new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            String name = firstName + " " + lastName;
                            Cache cache = Cache.instance($).getCurrentCache();
                            if (cache.isChinese()) {
                                name = lastName + firstName;
                            }
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            // The local child object is updated only after the server accepts the
                            // change, so a failed save leaves it as it was.
                            _childInfo.setFirstName(firstName);
                            _childInfo.setLastName(lastName);
                            _childInfo.setGender(gender);
                            _childInfo.setDateofBirth(dateBirth);
                            mBundle.putSerializable("changed_child", _childInfo);
                            intent.putExtras(mBundle);
                            // Listeners of "update_child" receive the edited child under
                            // "changed_child" before this screen closes.
                            $.fireAppEventListener("update_child", intent);
                            finish();
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the server to delete the child; on success it returns to the child management screen,
     * and on failure it toasts the server message.
     */
    public void removeChild(ChildInfo _child) {
        $.openLoading();
        final String childId = _child.getRequestId();
        UserModel.instance($).reqRemoveChild(childId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {
                    loadBackToManageChild();
                } else {
                    toast(result.getMessage());
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if ManageChildActivity is already in the task, the
     * activities above it, this one included, are finished and that instance is brought back.
     */
    void loadBackToManageChild() {
        Intent intent = new Intent(this, ManageChildActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Bottom sheet offering camera, photo library or cancel. It spans the full screen width, and
     * an UNSPECIFIED measure sizes the content unconstrained, so the height fits the buttons.
     */
    private void setDialog() {
        final Dialog mCameraDialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(
                R.layout.dialog_bottom_camera, null);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Zero offsets with bottom gravity pin the sheet to the bottom edge.
        lp.x = 0;
        lp.y = 0;
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
        Button btnCamera = (Button) root.findViewById(R.id.btn_camera);
        Button btnCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        Button btnPhoto = (Button) root.findViewById(R.id.btn_photo_library);
        // Each button dismisses the dialog before starting the picker or cancelling, so the sheet
        // never stays open behind the picker.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
                // Produces a square crop with no free-form cropping.
                // compress(true) is needed because onActivityResult reads the compressed path.
                PictureSelector.create(EditChildActivity.this).openCamera(PictureMimeType.ofImage()).compress(true)
                        .enableCrop(true)
                        .freeStyleCropEnabled(false)
                        .withAspectRatio(1, 1)
                        .showCropGrid(false)
                        .setOutputCameraPath(IOHelper.CustomImagePath())
                        .forResult(PictureConfig.REQUEST_CAMERA);
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
                // Single selection only, with the camera tile hidden; the crop
                // and compression match the camera path.
                PictureSelector.create(EditChildActivity.this).openGallery(PictureMimeType.ofImage())
                        .selectionMode(
                                PictureConfig.SINGLE).enableCrop(true).compress(true)
                        .freeStyleCropEnabled(false).withAspectRatio(1, 1)
                        .showCropGrid(false).isCamera(false).forResult(PictureConfig.CHOOSE_REQUEST);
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
     * Both request codes are handled alike: the first returned item's compressed file is decoded
     * and uploaded. Nothing is done when no data comes back or the bitmap decodes to null.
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
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            LocalMedia localMedia = selectList.get(0);
            Bitmap bitmap = getLocalBitmap(localMedia.getCompressPath());
            if (bitmap != null) {
                uploadImage(bitmap);
            }
        }
    }

    /**
     * The bitmap is turned into bytes and Base64 text in run(), and onFinish sends that text. The
     * loading opened at the start is closed on each outcome: success, server failure or a null
     * encoding.
     */
    void uploadImage(final Bitmap bitmap) {
        $.openLoading();
        $.util.threadRun(new SNThreadListener() {
            @Override
            public Object run() {
                return $.util.base64EncodeStr($.util.byteParse(bitmap));
            }

            @Override
            public void onFinish(Object result) {
                if (result != null) {
                    // Uses childId from createUI, so the photo goes to the child being edited.
                    UserModel.instance($).reqPostChildImage(childId, result.toString(), new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            $.closeLoading();
                            if (result.isSuccess()) {
                                // The new picture is shown and the server's result message is
                                // stored as the child's header image. A later saveChildInfo
                                // therefore sends this new value.
                                user_image.image(bitmap);
                                Intent intent = new Intent();
                                Bundle mBundle = new Bundle();
                                _childInfo.setHeaderImage(result.getMessage());
                                mBundle.putSerializable("changed_child", _childInfo);
                                intent.putExtras(mBundle);
                                $.fireAppEventListener("update_child", intent);
                            } else {
                                // When the error handler's timeout branch runs, it toasts the
                                // message; unlike the save path, there is no retry here.
                                showErrorMsg(result.getMessage(), new MyInterface() {
                                    @Override
                                    public void doTimeOutLogic() {
                                        toast(result.getMessage());
                                    }
                                });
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

    private void initOptionPicker() {
        options1Items.add(getString(R.string.me_boy));
        options1Items.add(getString(R.string.me_girl));
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index into options1Items, so picking "girl" gives 1, which
                // saveChildInfo turns into "F".
                String tx = options1Items.get(options1);
                genderTag = options1;
                gender_text.text(tx);
            }
        }).setTitleText("").setContentTextSize(20).setDividerColor(0xFFCCCCCC).setSelectOptions(genderTag).setBgColor(0xFFFFFFFF).setSubCalSize(14).setSubmitText(getString(R.string.done)).setCancelText(getString(R.string.confirm_cancel)).setTitleBgColor(0xFFE8E8E8).setTitleColor(0xFFCCCCCC).setCancelColor(0xFF0000FF).setSubmitColor(0xFF0000FF).setTextColorCenter(0xFF000000).isCenterLabel(true).setBackgroundId(0x66000000).build();
        pvOptions.setPicker(options1Items);
    }

    private void initTimePicker() {
        // The picker opens on today's date and is limited from 23 January 1900 to 28 December
        // 2100. Calendar months are zero-based, so 0 is January and 11 is December.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 11, 28);
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // v is the TextView passed to pvTime.show, which is the birth field.
                TextView txt = (TextView) v;
                txt.setText(getDateStr(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("", "", "", "", "", "").isCenterLabel(false).setSubCalSize(14).setSubmitText(getString(R.string.done)).setCancelText(getString(R.string.confirm_cancel)).setDividerColor(0xFF444444).setTitleBgColor(0xFFE8E8E8).setContentSize(21).setDate(selectedDate).setRangDate(startDate, endDate).setBackgroundId(0xFFFFFF).setDecorView(null).build();
    }

    /**
     * Uses Locale.US, so the digits are ASCII whatever the phone's language; this is the wire format
     * for the birth date.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(date);
    }

    /**
     * Throws ParseException on text that does not match "yyyy-MM-dd"; createUI catches it.
     */
    private Date getDate(String date) throws Exception {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.parse(date);
    }

    /**
     * Returns the display form and, as a side effect, stores the wire form in _currentDateStr. For
     * 7 March 2015 it stores "2015-03-07" and returns "March 07, 2015", or "2015年03月07日" when the
     * cache is Chinese.
     */
    private String getDateStr(Date date) {
        _currentDateStr = getTime(date);
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        Cache cache = Cache.instance($).getCurrentCache();
        if (cache.isChinese()) {
            format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        }
        return format.format(date);
    }
}
