/*
 * Login screen that also lets the user pick the server environment before signing in. The segment
 * control maps index 0, 1 and 2 to the cached dev names "us", "cn" and "la", and each choice is
 * saved through the app property manager. login validates the fields, then asks for missing
 * permissions one at a time. onRequestPermissionsResult calls login again, so repeated grants walk
 * through the whole chain. Once all permissions are granted, it logs on, stores the credentials,
 * loads the user's profile and replaces the task with HomeActivity. The screen also handles
 * show/hide and clear controls for the password, page tracking, and QR results that child
 * activities return to onActivityResult.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.google.zxing.activity.CaptureActivity;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;

public class DevelopLoginActivity extends BaseActivity {

    @SNInjectElement(id = R.id.email)
    SNElement email;

    @SNInjectElement(id = R.id.password)
    SNElement password;

    @SNInjectElement(id = R.id.logo)
    SNElement logo;

    @SNInjectElement(id = R.id.sign_in)
    SNElement sign_in;

    @SNInjectElement(id = R.id.forgot_password)
    SNElement forgot_password;

    @SNInjectElement(id = R.id.new_account)
    SNElement new_account;

    @SNInjectElement(id = R.id.segment_view)
    SNElement segment_view;
    private SegmentControlView segment;
    /**
     * Both the sign-up and scan launches use this request code, and onActivityResult does not
     * check it.
     */
    private int REQUEST_CODE = 1;
    /**
     * This field hides Activity.RESULT_OK, so onActivityResult acts only when a child returns
     * exactly 0xA1.
     */
    private int RESULT_OK = 0xA1;
    private String psd;
    EditText psdEdt = null;
    /**
     * True while the password field has text. The clear control acts only when it is true.
     */
    private boolean isShow = false;
    @SNInjectElement(id = R.id.ll_delete)
    SNElement ll_delete;

    LinearLayout llShow = null;
    @SNInjectElement(id = R.id.ll_show)
    SNElement ll_show;

    @SNInjectElement(id = R.id.iv_show)
    SNElement iv_show;

    /**
     * True means the password is masked. It starts masked, matching the icon_psd_hide image set in
     * onCreate.
     */
    private boolean isHid = true;

    public DevelopLoginActivity() {
        this.setAnimateType(5);
    }

    @Override
    public int onLayout() {
        return R.layout.activity_develop_login;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The end call must use the same page name as the start call in onResume for the tracked
        // visit to pair up.
        TCAgent.onPageEnd(this, "Login Main");
    }

    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onPageStart(this, "Login Main");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IAppPropManager propmgr = ManagerFactory.instance($).createAppPropManager();
        final Cache cache = Cache.instance($).getCurrentCache();
        segment = segment_view.toView(SegmentControlView.class);

        // With no saved environment, one is chosen from the app language (Chinese gives "cn" at
        // index 1, otherwise "us" at index 0), then written back so later launches reuse it.
        if ($.util.strIsNullOrEmpty(cache.getDevName())) {
            if (cache.isChinese()) {
                segment.setSelectedIndex(1);
                cache.setDevName("cn");
            } else {
                segment.setSelectedIndex(0);
                cache.setDevName("us");
            }
            propmgr.setCurrentCache(cache);

        } else if (cache.getDevName().equals("us"))
            segment.setSelectedIndex(0);
        else if (cache.getDevName().equals("cn"))
            segment.setSelectedIndex(1);
        else
            segment.setSelectedIndex(2);


        segment.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Any index other than 0 or 1 is stored as "la". Each change is saved at once, not
                // only at login.
                if (newSelectedIndex == 0)
                    cache.setDevName("us");
                else if (newSelectedIndex == 1)
                    cache.setDevName("cn");
                else
                    cache.setDevName("la");

                propmgr.setCurrentCache(cache);
            }
        });

        this.forgot_password.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                gotoForgotWebView();
                TCAgent.onEvent($.getContext(), "Click Forget Password Button", "Click Forget Password Button");
            }
        });
        sign_in.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                login();
                TCAgent.onEvent($.getContext(), "Click Login Button", "Click Login Button");
            }
        });

        new_account.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                gotoSignUpActivity();
                TCAgent.onEvent($.getContext(), "Click Create Account Button", "Click Create Account Button");
            }
        });

        SharedPreferences userNameAndPwd = getSharedPreferences("user", MODE_PRIVATE);
        // Only the saved e-mail prefills the form. saveUserInfo writes it after a successful
        // logon.
        String lastEmail = userNameAndPwd.getString("email","");
        userNameAndPwd.getString("password","");
        this.email.text(lastEmail);

        psdEdt = this.password.toView(EditText.class);
        psdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // For example, typing "a" shows both the show and clear controls, and deleting
                // back to "" hides them both again.
                if (charSequence.toString().length() > 0){
                    ll_show.visible($.VISIBLE);
                    ll_delete.visible($.VISIBLE);
                    isShow = true;
                }else {
                    isShow = false;
                    ll_show.visible($.INVISIBLE);
                    ll_delete.visible($.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ll_delete.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                if (isShow){
                    psdEdt.setText("");
                    ll_delete.visible($.INVISIBLE);
                    ll_show.visible($.INVISIBLE);
                }
            }
        });

        psd = psdEdt.getText().toString().trim();
        this.iv_show.image(R.drawable.icon_psd_hide);
        ll_show.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // The cursor position is saved here and restored at the end, so switching between
                // masked and plain text keeps the caret where the user left it.
                int pos = psdEdt.getSelectionStart();
                if (isHid){
                    psdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isHid = false;
                    iv_show.image(R.drawable.icon_psd_show);
                }else{
                    iv_show.image(R.drawable.icon_psd_hide);
                    psdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isHid = true;
                }
                psdEdt.setSelection(pos);
            }
        });
    }

    void gotoScanQrCode() {
        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
            gotoSignUpActivity();
        } else {
            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted camera permission goes to sign-up. Any other granted permission re-enters
        // login, which asks for the next missing one or logs on once none are missing. A denial
        // only shows a toast.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                gotoSignUpActivity();
            } else {
                this.login();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
        }
    }

    void gotoSignUpActivity() {
        Intent nextActivityIntent = new Intent(this, SignUpActivity.class);
        startActivityForResult(nextActivityIntent, REQUEST_CODE);
    }

    void gotoScanActivity() {
        Intent nextActivityIntent = new Intent(this, CaptureActivity.class);
        // The "sign" tag goes to CaptureActivity; a result coming back with code 0xA1 is handled
        // in onActivityResult.
        nextActivityIntent.putExtra("scan_tag", "sign");
        startActivityForResult(nextActivityIntent, REQUEST_CODE);
    }

    void login() {
        final String user = this.email.text();
        final String pwd = this.password.text();
        // Both fields must be non-empty. In that case the alert below is reached only if user is
        // empty, so it never fires after this check.
        if ($.util.strIsNullOrEmpty(user) || $.util.strIsNullOrEmpty(pwd)) {
            $.alert(getString(R.string.empty_email_pwd));
        } else {

            if ($.util.strIsNullOrEmpty(user)) {
                $.alert(getString(R.string.enter_allinfo));
            } else {
                // Only one permission is requested per attempt, in the order record audio, storage
                // write, phone state, all with request code 1, so logon starts only after all
                // three are granted.
                if (!$.checkHasPermission(Manifest.permission.RECORD_AUDIO)) {
                    $.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else if (!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    $.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (!$.checkHasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    $.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    $.openLoading();
                    String type = "";

                    // "0" logs on by e-mail, "1" by phone number
                    if (user.contains("@")) {
                        type = "0";
                    } else {
                        type = "1";
                    }

                    // The logon type is "0" for e-mail or "1" for phone, chosen above.
                    UserModel.instance($).logon(type, user, pwd, new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {

                            if (result.isSuccess()) {
                                // Credentials are saved before the profile request, so they
                                // persist even if reqMeInfo fails.
                                saveUserInfo(user,pwd);
                                UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                                    @Override
                                    public void onResult(AsyncManagerResult result) {
                                        if (result.isSuccess()) {
                                            startPubService();
                                            $.closeLoading();
                                            // NEW_TASK together with CLEAR_TASK removes the login
                                            // screen from the back stack, so Back from Home does
                                            // not return here.
                                            Intent nextActivityIntent = new Intent(DevelopLoginActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivityAnimate(nextActivityIntent);
                                        } else {
                                            $.closeLoading();
                                            toast(result.getMessage());
                                        }
                                    }
                                });
                            } else {
                                $.closeLoading();
                                // Only this exact server message is replaced by a localized
                                // string. Any other message is shown as received.
                                if (result.getMessage().equals("Invalid user name or password")) {
                                    toast(getString(R.string.invalid_user_password));
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The child must put "qr_scan_result" in the result extras. A code without "dorderia"
            // is rejected before any request is made.
            String scanResult = bundle.getString("qr_scan_result");
            if (!scanResult.contains("dorderia")) {
                toast(getString(R.string.unavailable_qrcode));
                return;
            } else {
                $.openLoading();
                UserModel.instance($).scan(scanResult, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            Intent nextActivityIntent = new Intent(DevelopLoginActivity.this, ScanResultActivity.class);
                            // On success, the server's message is passed on to ScanResultActivity
                            // as "scanCode".
                            nextActivityIntent.putExtra("scanCode", result.getMessage());
                            startActivityAnimate(nextActivityIntent);
                        } else {

                            // Known server messages are matched by exact text and shown as
                            // localized strings. Any other text is shown unchanged.
                            if (result.getMessage().equals("Expired QrCode")) {
                                toast(getString(R.string.msg_expired_qrcode));
                            } else if (result.getMessage().equals("error QrCode and Can not Find in the database!")) {
                                toast(getString(R.string.msg_error_no_qrcode));
                            } else {
                                toast(result.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
    }
}
