/*
 * Drives the profile tab: it fills the header with the signed-in user's login, display name, short
 * name and round avatar from MeInfoModel, and wires rows that open personal info, settings and
 * child management. Adding a child goes through a bottom dialog that either reveals an
 * invitation-code form or starts a QR scan, asking for camera permission first when it is missing.
 * Both paths end by asking the server for the child's details and passing a ScanChild to
 * ConfirmAddChildActivity with from_tag "0". The app events "update_user" and "update_child_list"
 * re-render the header or reopen child management, and sign-out ends the push and messaging
 * sessions before returning to login.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ConfirmAddChildActivity;
import com.dorderia.familyapp.controllers.activitys.LoginActivity;
import com.dorderia.familyapp.controllers.activitys.ManageChildActivity;
import com.dorderia.familyapp.controllers.activitys.PersonalInfoActivity;
import com.dorderia.familyapp.controllers.activitys.SettingActivity;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.ScanChild;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.views.ListPopupWindow;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.google.zxing.activity.CaptureActivity;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.utils.IOHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMeFragment extends BaseFragment {
    private WindowManager.LayoutParams mNightViewParam;
    @SNInjectElement(id = R.id.me_background)
    SNElement me_background;
    @SNInjectElement(id = R.id.setting_layout)
    SNElement setting_layout;
    @SNInjectElement(id = R.id.personal_layout)
    SNElement personal_layout;
    @SNInjectElement(id = R.id.signOut)
    SNElement signOut;
    @SNInjectElement(id = R.id.user_image)
    SNElement user_image;
    @SNInjectElement(id = R.id.user_email)
    SNElement user_email;
    @SNInjectElement(id = R.id.user_name)
    SNElement user_name;
    @SNInjectElement(id = R.id.wudiNameText)
    SNElement wudiNameText;
    @SNInjectElement(id = R.id.mangeChild)
    SNElement mangeChild;
    @SNInjectElement(id = R.id.add)
    SNElement add;
    @SNInjectElement(id = R.id.invitation_code_view)
    SNElement invitation_code_view;
    @SNInjectElement(id = R.id.invitation_view)
    SNElement invitation_view;
    @SNInjectElement(id = R.id.cancel)
    SNElement cancel;
    @SNInjectElement(id = R.id.done)
    SNElement done;
    @SNInjectElement(id = R.id.code)
    SNElement code;

    private boolean mIsAddedView;
    private PopupWindow popupWindow;
    private SNElement mNightView = null;
    private WindowManager mWindowManager = null;
    /**
     * REQUEST_CODE tags the scanner launch, and RESULT_OK holds 161, the only result code
     * onActivityResult processes; _avatarPx is the avatar edge size, passed through $.px for
     * Picasso and as-is to IOHelper.
     */
    private int REQUEST_CODE = 1, RESULT_OK = 161, _avatarPx = 100;

    @Override
    public int onLayout() {
        return R.layout.fragment_me;
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // This runs on every visibility change, not once at load, so the hidden nav bar and the
        // me_bg tint are reapplied each time the user comes back to this tab.
        getBaseActivity().hideNavBar();
        getBaseActivity().getTintManager().setTintDrawable(getResources().getDrawable(R.drawable.me_bg));
    }

    @Override
    public void onLoadElement(SNElement element) {
        super.onLoadElement(element);
        signOut.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // The confirm dialog takes title, message, OK and cancel labels, then an OK
                // listener and a cancel listener, in that order.
                $.confirm(
                        $.getActivity().getString(R.string.me_exit),
                        $.getActivity().getString(R.string.me_confirm_exit),
                        $.getActivity().getString(R.string.confirm_ok),
                        $.getActivity().getString(R.string.confirm_cancel),
                        new SNOnClickListener() {
                            @Override
                            public void onClick(SNElement element) {

                                // The logout result is never checked, so the local teardown and
                                // the jump to login happen whether the server call succeeded or
                                // failed.
                                UserModel.instance($).logout(new AsyncManagerListener() {
                                    @Override
                                    public void onResult(AsyncManagerResult result) {
                                        // The push alias is removed (sequence 1) and the messaging
                                        // session closed before leaving, so this device stops
                                        // getting the old user's notifications and chats.
                                        JPushInterface.deleteAlias(getContext(), 1);
                                        JMessageClient.logout();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                        // Finishing the host activity removes it from the back
                                        // stack, so pressing back on the login screen cannot
                                        // return to the signed-out profile.
                                        getActivity().finish();
                                    }
                                });
                            }
                        }, new SNOnClickListener() {
                            // The cancel listener is empty: declining sign-out changes no state.
                            @Override
                            public void onClick(SNElement element) {
                            }
                        });


            }
        });

        // The first render uses the already cached me info; fresher data arrives only through
        // reLogin when "update_user" fires.
        MeInfoModel meinfo = MeInfoModel.instance($).getCurrentMeInfo();
        createUI(meinfo);

        personal_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // The analytics event is logged before navigation, so it is counted even if the
                // activity fails to open.
                TCAgent.onEvent($.getContext(), "Click Personal Info","Click Personal Info");
                goToActivity(1);
            }
        });


        setting_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                goToActivity(2);
            }
        });

        mangeChild.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                TCAgent.onEvent($.getContext(), "Click Manage Children","Click Manage Children");
                goToActivity(3);
            }
        });

        add.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                TCAgent.onEvent($.getContext(), "Click Add Child","Click Add Child");
                setDialog();
            }
        });

        // Cancel hides both halves of the invitation form and clears the code field's focus, so
        // the keyboard has no reason to reopen.
        cancel.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                invitation_code_view.visible(View.GONE);
                invitation_view.visible(View.GONE);
                code.toView(EditText.class).clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                // getCurrentFocus can be null when no view holds focus, and the keyboard is then
                // hidden only in that case.
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        });
        done.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // An empty or null code is stopped locally with an alert and no request is sent.
                if ($.util.strIsNullOrEmpty(code.text())) {
                    $.alert(getString(R.string.invitation_code_null));
                } else {
                    $.openLoading();
                    // The me info is fetched again first, because the register request needs the
                    // logon name split into type, country code and number.
                    UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            if (result.isSuccess()) {
                                String logonName = "", type = null, countryCode = "";
                                final MeInfoModel me = MeInfoModel.instance($).getCurrentMeInfo();
                                // An "@" marks an email login, sent whole with an empty country
                                // code; otherwise the name is split on "-", e.g. "1-5550100" gives
                                // countryCode "1" and logonName "5550100". With no dash, parts has
                                // one entry and both values are the whole string.
                                if (me.getLogonName().contains("@")){
                                    type = "email";
                                    logonName = me.getLogonName();
                                }else{
                                    type = "phone";
                                    String[] parts = me.getLogonName().split("-");
                                    logonName=parts[parts.length-1];
                                    countryCode=parts[0];
                                }
                                // The loading spinner opened above stays up until this inner
                                // callback closes it, so it covers both requests.
                                ParentModel.instance($).getRegisterInfo(type, countryCode, logonName, code.text(),new AsyncManagerListener() {

                                    @Override
                                    public void onResult(AsyncManagerResult result) {
                                        $.closeLoading();
                                        if (result.isSuccess()) {
                                            Intent intent = new Intent(getContext(), ConfirmAddChildActivity.class);
                                            Bundle mBundle = new Bundle();
                                            // On success the result is expected to be a JSONObject
                                            // holding ChildId, FirstName, LastName and PictureUrl.
                                            JSONObject child = (JSONObject) result.getResult();
                                            ScanChild scanChild = new ScanChild($);
                                            // If a key is missing, the fields set before it are
                                            // kept and the partly filled ScanChild is still sent
                                            // on to the confirm screen.
                                            try {
                                                scanChild.setChildId(child.getString("ChildId"));
                                                scanChild.setFirstName(child.getString("FirstName"));
                                                scanChild.setLastName(child.getString("LastName"));
                                                scanChild.setHeaderImage(child.getString("PictureUrl"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            mBundle.putSerializable("scan_child", scanChild);
                                            intent.putExtra("from_tag", "0");
                                            intent.putExtras(mBundle);
                                            startActivity(intent);
                                        } else {
                                            // This one exact server message is swapped for a
                                            // localized string; any other failure text is shown as
                                            // the server sent it.
                                            if (result.getMessage().equals("Code does not exist or has expired")){
                                                $.toast( getString(R.string.code_not), Toast.LENGTH_LONG);
                                            }else {
                                                $.toast( result.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        }
                                    }
                                });
                                // The form is hidden right after the register request is sent,
                                // before its reply, so it is gone whether the code turns out valid
                                // or not.
                                invitation_code_view.visible(View.GONE);
                                invitation_view.visible(View.GONE);
                            } else {
                                // If the me-info refresh fails, the register request is never sent
                                // and the form stays open for another try.
                                $.closeLoading();
                                $.toast(result.getMessage(), Toast.LENGTH_LONG);
                            }
                        }
                    });
                }

            }

        });

        // A "update_user" event fetches the me info again and redraws the header through createUI.
        $.setAppEventListener("update_user", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                reLogin();
            }
        });

        $.setAppEventListener("update_child_list", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // new Handler() binds to the looper of the thread delivering the event, and the
                // ManageChildActivity launch runs there 400 ms later.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), ManageChildActivity.class);
                        startActivity(intent);
                    }
                };

                handler.postDelayed(runnable, 400);

            }

        });

    }


    /**
     * With camera permission already granted the scanner opens at once; otherwise the request is
     * sent and the scan resumes in onRequestPermissionsResult.
     */
    void gotoScanQrCode() {

        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
            gotoScanActivity();
        } else {
            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
        }


    }

    private boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null) {
            if (v == code.toView()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked and only the first grant result is read, so any permission
        // reply whose first entry is granted opens the scanner.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            gotoScanActivity();
        } else {
            // Permission Denied
            Toast.makeText($.getActivity(), getString(R.string.perssion_info), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds a bottom sheet offering add-by-code, add-by-QR or cancel; a new Dialog is created on
     * each tap of the add button.
     */
    private void setDialog() {
        final Dialog bottomDialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(R.layout.dialog_bottom_camera, null);
        //初始化视图
        bottomDialog.setContentView(root);
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // The dialog spans the full screen width in pixels, pinned to the bottom-left corner by x
        // and y of 0.
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with 0 specs (MeasureSpec UNSPECIFIED) gives the layout's natural height,
        // which then becomes the window height so the sheet wraps its buttons.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        //初始化视图
        Button btnByCode = (Button) root.findViewById(R.id.btn_camera);
        Button btnCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        Button btnByQr = (Button) root.findViewById(R.id.btn_photo_library);
        // The layout's btn_camera and btn_photo_library are relabeled, becoming the code and QR
        // choices.
        btnByQr.setText(this.getString(R.string.by_qr));
        btnByCode.setText(this.getString(R.string.by_code));
        btnByCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing code shows both the outer invitation view and the input form; cancel
                // and done hide them again.
                invitation_code_view.visible(View.VISIBLE);
                invitation_view.visible(View.VISIBLE);

                bottomDialog.dismiss();
            }
        });
        btnByQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan starts first, then the invitation view is hidden so no code form is
                // left showing behind the scanner.
                gotoScanQrCode();
                invitation_code_view.visible(View.GONE);

                bottomDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }

    private void initPopWindow () {
        ListPopupWindow popupWindow=new ListPopupWindow(getContext(),true);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        String lang = config.locale.getCountry();
        String[] method = res.getStringArray(R.array.add_child);
        invitation_code_view.visible(View.VISIBLE);
        invitation_view.visible(View.GONE);
        popupWindow.showPopupWindow(invitation_code_view,"",method,true,false, new ListPopupWindow.ListPopupWindowListener() {
            @Override
            public void onItemClick(int position) {
                if (position==0){
                    gotoScanQrCode();
                    invitation_code_view.visible(View.GONE);
                }else if (position==1){
                    invitation_view.visible(View.VISIBLE);
                }else {
                    invitation_code_view.visible(View.GONE);
                }
            }

        });

    }
    /**
     * The "add" scan_tag goes to the scanner as an extra, and the result returns to
     * onActivityResult under REQUEST_CODE.
     */
    void gotoScanActivity() {
        Intent intent = new Intent($.getActivity(), CaptureActivity.class);
        intent.putExtra("scan_tag", "add");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not compared, so any returning activity that reports 161 is treated as a
        // scan result.
        if (resultCode == RESULT_OK) {
            // When the result code is 161, the extras are read as present and the text is taken
            // from "qr_scan_result".
            String scanResult = data.getExtras().getString("qr_scan_result");
            // Scan text without "dorderia" is rejected here and never reaches the server.
            if (!scanResult.contains("dorderia")) {

                $.toast(getString(R.string.unavailable_qrcode), 2);
            } else {
                $.openLoading();
                // The scanned text is sent as-is; on success the result is already a ScanChild and
                // goes to the confirm screen with from_tag "0", as in the code path.
                UserModel.instance($).scanAddChild(scanResult, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            ScanChild scanChild = (ScanChild) result.getResult();
                            Intent intent = new Intent($.getActivity(), ConfirmAddChildActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("scan_child", scanChild);
                            intent.putExtras(mBundle);
                            intent.putExtra("from_tag", "0");
                            $.getActivity().startActivity(intent);

                        } else {
                            // Two known server messages are mapped to localized text; any other
                            // failure message is shown verbatim.
                            if (result.getMessage().equals("Expired QrCode")) {
                                $.toast(getString(R.string.msg_expired_qrcode), 2000);
                            } else if (result.getMessage().equals("error QrCode and Can not Find in the database!")) {
                                $.toast(getString(R.string.msg_error_no_qrcode), 2000);
                            } else {
                                $.toast(result.getMessage(), 2000);
                            }

                        }


                    }
                });
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause closes the "Me Main" page timing that onResume opens, so the two must keep the
        // same page name.
        TCAgent.onPageEnd($.getContext(), "Me Main");
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart($.getContext(), "Me Main");
    }

    /**
     * The avatar cache file is named from the picture key; if it is absent the server is asked for
     * the avatar and IOHelper fills the view, otherwise Picasso loads the local file.
     */
    public void showUserImage(final MeInfoModel me, final SNElement imageView) {

        final String key = me.getPictureFile();
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        if (!f.exists()) {
            // Failure of the avatar request is ignored, leaving whatever image the view already
            // shows.
            Moment.instance($).reqUserAvatar(me.getUserId(), new AsyncManagerListener() {

                @Override
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()) {
                        // The avatar URL comes back in the result's message field, not in
                        // getResult.
                        String url = result.getMessage();
                        IOHelper helper = new IOHelper(url, imageView, key, false, _avatarPx);
                        helper.SetImageWithAutoRotatation();
                    }
                }

            });
        } else {
            // The cached file is resized to _avatarPx on both sides through $.px, center-cropped
            // to a square, then clipped to a circle.
            Picasso.with($.getContext()).load(f)
                    .resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));

        }
    }

    /**
     * Fetches me info from the server again and redraws only on success; a failure leaves the
     * previous header in place.
     */
    void reLogin(){
        UserModel.instance($).reqMeInfoAgain(new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    MeInfoModel me=(MeInfoModel)result.getResult();
                    createUI(me);
                }
            }
        });
    }

    public void createUI(MeInfoModel meInfoModel) {
        user_email.text(meInfoModel.getLogonName());
        // Names are shown as "first last", e.g. "Ann" and "Lee" give "Ann Lee"; when the cache
        // reports Chinese, only "Ann" is shown.
        String name = meInfoModel.getFirstName() + " " + meInfoModel.getLastName();

        Cache cache = Cache.instance($).getCurrentCache();
        if (cache.isChinese()) {
            name = meInfoModel.getFirstName();
        }
        user_name.text(name);
        wudiNameText.text(meInfoModel.getSimpleName());
        // The avatar is loaded last and may fill in after the text fields, since the server path
        // is asynchronous.
        showUserImage(meInfoModel, user_image);
    }

    /**
     * Tags 1, 2 and 3 open personal info, settings and child management; any other value does
     * nothing.
     */
    void goToActivity(Integer tag) {
        if (tag == 1) {
            Intent intent = new Intent($.getActivity(), PersonalInfoActivity.class);
            $.getActivity().startActivity(intent);
        } else if (tag == 2) {

            Intent intent = new Intent($.getActivity(), SettingActivity.class);
            $.getActivity().startActivity(intent);
        } else if (tag == 3) {

            Intent intent = new Intent($.getActivity(), ManageChildActivity.class);
            $.getActivity().startActivity(intent);
        }
    }
}
