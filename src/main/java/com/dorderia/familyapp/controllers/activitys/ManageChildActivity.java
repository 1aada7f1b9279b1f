/*
 * Lists the current user's children and offers two ways to add another: typing an invitation code
 * or scanning a QR code. The code path first reloads the current user's info, splits the logon
 * name into a type, an area code and a name, and then sends these with the typed code. The QR path
 * checks the camera permission, opens the scanner for a result, and passes the scanned text to
 * scanAddChild in onActivityResult. On success, both paths open ConfirmAddChildActivity with a
 * ScanChild under "scan_child" and from_tag "1". The list is rebuilt on every onResume through a
 * refresh manager, which loadChildList fills.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ManageChildInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.ScanChild;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.views.ListPopupWindow;
import com.google.zxing.activity.CaptureActivity;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.tendcloud.tenddata.TCAgent;
import com.utils.MyInterface;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageChildActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult when the scanner opens. onActivityResult does not compare
     * the request code.
     */
    private int REQUEST_CODE = 1;
    /**
     * This field hides the platform's Activity.RESULT_OK inside this class. onActivityResult acts
     * only when the returned result code equals 161.
     */
    private int RESULT_OK = 161;

    private WindowManager.LayoutParams mNightViewParam;
    private SNElement mNightView = null;
    private WindowManager mWindowManager = null;
    private boolean mIsAddedView;

    @SNInjectElement(id = R.id.navBack)
    SNElement navBack;
    @SNInjectElement(id = R.id.addChild)
    SNElement addChild;
    @SNInjectElement(id = R.id.me_background)
    SNElement me_background;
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
    @SNInjectElement(id = R.id.listChild)
    SNElement listChild;
    /**
     * Null until the refresh manager's onCreate callback in initChildList stores it.
     * loadChildList's callback dereferences it, so the list must be created before any load.
     */
    SNRefreshManager<ChildInfo> pullRefreshManager;
    @SNInjectElement(id = R.id.itemChild)
    SNElement itemChild;
    @SNInjectElement(id = R.id.add)
    SNElement add;

    @Override
    public int onLayout() {

        return R.layout.activity_manage_child;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        navBack.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        // Records an analytics event, then shows the bottom chooser built in setDialog.
        addChild.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                TCAgent.onEvent($.getContext(), "Click Add Child", "Click Add Child");
                setDialog();
            }
        });
        // Hides the code panel and clears focus from the code field. The keyboard can only be
        // hidden through a focused view's window token, so with no focused view that step is
        // skipped.
        cancel.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                invitation_code_view.visible(View.GONE);
                invitation_view.visible(View.GONE);
                code.toView(EditText.class).clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        done.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // An empty or null code shows an alert and sends no request, so the loading
                // indicator is never opened on this branch.
                if ($.util.strIsNullOrEmpty(code.text())) {
                    $.alert(getString(R.string.invitation_code_null));
                } else {
                    $.openLoading();
                    // The user's info is reloaded first, so MeInfoModel holds a current logon name
                    // before it is split below. Every branch of the nested callbacks closes the
                    // loading opened above.
                    UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            if (result.isSuccess()) {
                                String area_code = "", type = "", logonName = "";
                                MeInfoModel me = MeInfoModel.instance($).getCurrentMeInfo();
                                // An address containing "@" is sent whole as "email" with an empty
                                // area code. Otherwise it is split on "-". For example,
                                // "44-7700900123" gives area_code "44" and logonName "7700900123".
                                // A name with no dash puts the whole string in both fields, and
                                // "1-2-3" drops the middle part.
                                if (me.getLogonName().contains("@")) {
                                    type = "email";
                                    logonName = me.getLogonName();
                                } else {
                                    type = "phone";
                                    String[] ar = me.getLogonName().split("-");
                                    logonName = ar[ar.length - 1];
                                    area_code = ar[0];
                                }
                                // code.text() is read when this callback runs, not when done was
                                // pressed, so the field's current text is what gets sent.
                                ParentModel.instance($).getRegisterInfo(type, area_code, logonName, code.text(), new AsyncManagerListener() {
                                    @Override
                                    public void onResult(AsyncManagerResult result) {
                                        $.closeLoading();
                                        if (result.isSuccess()) {
                                            Intent itent = new Intent(ManageChildActivity.this, ConfirmAddChildActivity.class);
                                            Bundle mBundle = new Bundle();
                                            JSONObject child = (JSONObject)result.getResult();
                                            ScanChild scanChild = new ScanChild($);
                                            // A missing key throws at that getString. Later fields
                                            // stay unset, and the exception is only printed, so
                                            // the confirm screen still opens with a partly filled
                                            // ScanChild.
                                            try {
                                                scanChild.setChildId(child.getString("ChildId"));
                                                scanChild.setFirstName(child.getString("FirstName"));
                                                scanChild.setLastName(child.getString("LastName"));
                                                scanChild.setHeaderImage(child.getString("PictureUrl"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            mBundle.putSerializable("scan_child", scanChild);
                                            itent.putExtra("from_tag", "1");
                                            itent.putExtras(mBundle);
                                            startActivity(itent);
                                        } else {
                                            // Only this exact server message is swapped for the
                                            // localized string. Any other failure message is shown
                                            // as the server sent it.
                                            if (result.getMessage().equals("Code does not exist or has expired")) {
                                                $.toast(getString(R.string.code_not), 1);
                                            } else {
                                                $.toast(result.getMessage(), 1);
                                            }
                                        }
                                    }
                                });
                                // The code panel and its shade close as soon as the request is
                                // sent, before the reply arrives.
                                invitation_code_view.visible(View.GONE);
                                invitation_view.visible(View.GONE);
                            } else {
                                // The register request is never reached on this branch, so loading
                                // is closed here instead of in its callback.
                                $.closeLoading();
                                $.toast(result.getMessage(), 1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The MotionEvent is ignored. The result is true only when v is the very view behind the code
     * element.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {

        return v != null && v == code.toView();
    }

    /**
     * Builds a full-width bottom dialog from the camera layout and reuses its camera and
     * photo-library buttons as "by code" and "by QR" choices. Every button dismisses the dialog.
     */
    private void setDialog() {
        final Dialog dialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(
                R.layout.dialog_bottom_camera, null);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // Width is the full screen width in pixels. The x and y offsets of 0 keep the window at
        // the bottom gravity set above.
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels; // 宽度
        // An UNSPECIFIED measure in both directions makes the height below the layout's natural
        // height.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);

        Button btnCode = (Button) root.findViewById(R.id.btn_camera);
        Button btnCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        Button btnQr = (Button) root.findViewById(R.id.btn_photo_library);
        btnQr.setText(getString(R.string.by_qr));
        btnCode.setText(getString(R.string.by_code));

        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the code input panel together with the view hidden alongside it in the
                // cancel and done handlers.
                invitation_code_view.visible(View.VISIBLE);
                invitation_view.visible(View.VISIBLE);
                dialog.dismiss();
            }
        });
        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoScanQrCode();
                invitation_code_view.visible(View.GONE);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers the same two choices as a list popup anchored on me_background. Position 0 starts
     * scanning, position 1 shows the code panel, and any other position does nothing.
     */
    private void initPopWindow() {

        ListPopupWindow popupWindow = new ListPopupWindow(this, true);
        Resources res = getResources();
        getResources().getConfiguration().locale.getCountry().equals("CN");
        String[] method = res.getStringArray(R.array.add_child);
        popupWindow.showPopupWindow(me_background, "", method, true, new ListPopupWindow.ListPopupWindowListener() {

            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    gotoScanQrCode();
                } else if (position == 1) {
                    invitation_code_view.visible(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page span that onResume opens.
        TCAgent.onPageEnd(this, "Manage Children");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Manage Children");
        // The list is rebuilt on every resume, so returning from ConfirmAddChildActivity or
        // ChildInfoActivity reloads the children.
        initChildList();
    }

    /**
     * With the camera permission already held, the scanner opens at once. Otherwise the request is
     * made with code 1, and the flow continues in onRequestPermissionsResult.
     */
    void gotoScanQrCode() {
        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
            gotoScanActivity();
        } else {
            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and requestCode is not compared. An empty array,
        // as from a cancelled request, falls through to the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoScanActivity();
        } else {
            Toast.makeText(this, getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
        }
    }

    void gotoScanActivity() {
        Intent intent = new Intent(ManageChildActivity.this, CaptureActivity.class);
        intent.putExtra("scan_tag", "add");
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The manager's onCreate callback stores the manager and binds adapter_manage_child rows
     * through ManageChildInject. It then loads with a loading indicator shown. A pull refresh
     * reloads without the indicator, and load-more does nothing, so the whole list always comes in
     * one request.
     */
    void initChildList() {
        $.createRefreshManager(listChild, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager snRefreshManager) {
                loadChildList(false);
            }

            @Override
            public void onLoadMore(SNRefreshManager snRefreshManager) {

            }

            @Override
            public void onCreate(SNRefreshManager snRefreshManager) {
                pullRefreshManager = snRefreshManager;

                itemChild.bindListAdapter(pullRefreshManager, R.layout.adapter_manage_child, ManageChildInject.class);
                loadChildList(true);
                itemChild.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {
                        // The row's ChildInfo is sent to ChildInfoActivity under "child_info".
                        ManageChildInject manageChildInject = (ManageChildInject) snAdapterViewInject;
                        ChildInfo child = manageChildInject.getData(ChildInfo.class);
                        Intent itent = new Intent(ManageChildActivity.this, ChildInfoActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("child_info", child);
                        itent.putExtras(mBundle);
                        startActivityAnimate(itent);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result equal to 161 is treated as a scan. The text is read from the
        // "qr_scan_result" extra of the returned intent.
        if (resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("qr_scan_result");
            // Text without "dorderia" is rejected here and never sent to the server.
            if (!scanResult.contains("dorderia")) {
                toast(getString(R.string.unavailable_qrcode));
            } else {
                UserModel.instance($).scanAddChild(scanResult, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            ScanChild scanChild = (ScanChild) result.getResult();
                            Intent itent = new Intent(ManageChildActivity.this, ConfirmAddChildActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("scan_child", scanChild);
                            itent.putExtra("from_tag", "1");
                            itent.putExtras(mBundle);
                            startActivityAnimate(itent);
                        } else {
                            // Two exact server messages are mapped to localized strings. Other
                            // failure messages are shown as received.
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

    /**
     * isShowLoading decides whether the loading indicator is both opened and closed. Pull refresh
     * passes false, while the first load and retries pass true. A null argument would throw when
     * unboxed.
     */
    void loadChildList(final Boolean isShowLoading) {
        if(isShowLoading){
            $.openLoading();
        }
        ChildInfo.instance($).reqManageChildList(new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if(isShowLoading){
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    // The result is cast unchecked to a List<ChildInfo>, and setData replaces the
                    // rows.
                    List<ChildInfo> infoList = (List<ChildInfo>) result.getResult();
                    pullRefreshManager.setData(infoList);
                    pullRefreshManager.success();

                } else {
                    // success() is also called on failure, so the pull-refresh state ends before
                    // the error is shown.
                    pullRefreshManager.success();
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            // The retry reloads with loading shown, through this same method.
                            loadChildList(true);
                        }
                    });
                }
            }
        });
    }

}
