/*
 * Runs the login screen for the currently selected server and lets the user switch to the other
 * server. The email field is pre-filled from the "user" preferences, and the logo and switch label
 * follow the cached CN flag. Signing in checks the inputs, obtains three runtime permissions one
 * request at a time, then chains UserModel.logon and reqMeInfo, attaches the profile to
 * RaygunClient, starts the pub service and opens HomeActivity. Switching servers flips the cached
 * flag, stores it through IAppPropManager and restarts at LoginActivity. TCAgent receives button
 * events and page start and end marks.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.UserModel;
import com.google.zxing.activity.CaptureActivity;
import com.raygun.raygun4android.RaygunClient;
import com.raygun.raygun4android.messages.shared.RaygunUserInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CFConstant;
import com.utils.MyInterface;

import java.util.HashMap;
import java.util.Map;

public class SwitchActivity extends BaseActivity {

    @SNInjectElement(id = R.id.email)
    SNElement email;

    @SNInjectElement(id = R.id.password)
    SNElement password;

    @SNInjectElement(id = R.id.forgot_password)
    SNElement forgot_password;

    @SNInjectElement(id = R.id.sign_in)
    SNElement sign_in;

    @SNInjectElement(id = R.id.new_account)
    SNElement new_account;

    @SNInjectElement(id = R.id.logo)
    SNElement logo;

    @SNInjectElement(id = R.id.iv_power)
    SNElement power;

    @SNInjectElement(id = R.id.switch_server)
    SNElement switch_server;

    /**
     * Shared by the sign-up and scanner launches, so onActivityResult distinguishes nothing by
     * request code.
     */
    private int REQUEST_CODE = 1;
    /**
     * Hides Activity.RESULT_OK inside this class, so onActivityResult reacts only to resultCode
     * 161.
     */
    private int RESULT_OK = 161;

    public SwitchActivity() {
        // Set in the constructor so the animation type is in place before onCreate runs.
        setAnimateType(5);
    }

    @Override
    public int onLayout() {
        return R.layout.activity_switch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here for the logo and label only; the switch handler reads the cache again at
        // click time.
        final Cache cache = Cache.instance($).getCurrentCache();

        forgot_password.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                gotoForgotWebView();
                TCAgent.onEvent($.getContext(), "Click Forget Password Button", "Click Forget Password Button");
            }
        });

        sign_in.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                login();
                TCAgent.onEvent($.getContext(), "Click Login Button", "Click Login Button");
            }
        });

        new_account.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                gotoSignUpActivity();
                TCAgent.onEvent($.getContext(), "Click Create Account Button", "Click Create Account Button");
            }
        });


        password.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        password.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());

        SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        // With no earlier login the "email" key is absent and the field is left empty.
        String lastEmail = sharedPreferences.getString("email", "");
        String lastPassword = sharedPreferences.getString("password", "");
        email.text(lastEmail);
        // The label names the other server: in CN mode it offers the US switch, and the reverse
        // otherwise.
        if (cache.getIsCN()) {
            logo.image(R.drawable.logo_cn);

            switch_server.text(getString(R.string.switch_server_us));
        } else {
            logo.image(R.drawable.logo_en);
            switch_server.text(getString(R.string.switch_server_cn));
        }
        power.visible(View.GONE);
        switch_server.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The flag is toggled and stored through setCurrentCache before LoginActivity
                // starts, so the new screen sees the new server; finish() removes this screen from
                // the back stack.
                Cache cache = Cache.instance($).getCurrentCache();
                IAppPropManager propManager = ManagerFactory.instance($).createAppPropManager();
               if(cache.getIsCN())
               {
                   cache.setIsCN(false);
               }
               else
               {
                   cache.setIsCN(true);
               }
                propManager.setCurrentCache(cache);
                Intent intent = new Intent(SwitchActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter,R.anim.exit);
            }
        });
    }


    void gotoSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        // SignUpActivity's result returns to onActivityResult, which acts only when resultCode is
        // 161.
        startActivityForResult(intent, REQUEST_CODE);
    }

    //暂时不用
    void gotoScanQrCode() {
        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
            gotoScanActivity();

        } else {
            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the "Login Main" page that onResume starts, keeping TCAgent's page timing paired
        // across each visible period.
        TCAgent.onPageEnd(this, "Login Main");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Login Main");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                gotoScanActivity();
            } else {
                login();
            }
        } else {
            Toast.makeText(this, getString(R.string.perssion_info), Toast.LENGTH_SHORT).show();
        }
    }

    void gotoScanActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("scan_tag", "sign");
        startActivityForResult(intent, REQUEST_CODE);
    }

    void login() {
        final String user = email.text();
        final String pwd = password.text();

        // Rejects the attempt when either the user name or the password is empty.
        if (!(!$.util.strIsNullOrEmpty(user) && !$.util.strIsNullOrEmpty(pwd))) {
            $.alert(getString(R.string.empty_email_pwd));
            return;
        }
        if ($.util.strIsNullOrEmpty(user)) {
            $.alert(getString(R.string.enter_allinfo));
            return;
        } else if (!$.checkHasPermission(Manifest.permission.RECORD_AUDIO)) {
            $.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        } else if (!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            $.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        } else if (!$.checkHasPermission(Manifest.permission.READ_PHONE_STATE)) {
            $.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            return;
        }

        String type;
        if (user.contains("@"))
            type = "0";
        else
            type = "1";

        $.openLoading();

        UserModel user_model = UserModel.instance($);

        user_model.logon(type, user, pwd, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    // Credentials are saved as soon as logon succeeds, before the profile request,
                    // so they are kept even if reqMeInfo then fails.
                    saveUserInfo(user, pwd);
                    // The loading indicator stays open across both calls and closes either in this
                    // inner callback or in the outer failure branch.
                    UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            $.closeLoading();
                            if (result.isSuccess()) {
                                // The crash-report user and custom data are set only when a
                                // profile exists, but the pub service and HomeActivity start in
                                // either case.
                                if (MeInfoModel.instance($).isExistMeInfo()) {
                                    MeInfoModel myInfo = MeInfoModel.instance($).getCurrentMeInfo();
                                    String serverType = "";
                                    if (Cache.instance($).getCurrentCache().getIsCN()) {
                                        serverType = "CN";
                                    } else {
                                        serverType = "US";
                                    }
                                    RaygunUserInfo user = new RaygunUserInfo();
                                    user.setFirstName(myInfo.getFirstName());
                                    user.setFullName(myInfo.getLastName());
                                    user.setEmail(myInfo.getEmail());
                                    RaygunClient.setUser(user);

                                    Map<String, Object> CustomData = new HashMap<String, Object>();
                                    // Ids carry the server prefix taken from the cache flag, e.g.
                                    // "CN_123", while LogonServer is read from
                                    // CFConstant.isUSServer instead.
                                    CustomData.put("UserId", serverType + "_" + myInfo.getCustomerId());

                                    CustomData.put("CustomerId", serverType + "_" + myInfo.getCustomerId());

                                    CustomData.put("LogonName", myInfo.getLogonName());
                                    CustomData.put("LogonServer", CFConstant.isUSServer ? "US" : "CN");
                                    CustomData.put("Language", Cache.instance($).getCurrentCache().isChinese());
                                    CustomData.put("Phone", myInfo.getPhone());
                                    CustomData.put("Email", myInfo.getEmail());
                                    RaygunClient.setCustomData(CustomData);
                                }
                    startPubService();
                                // finish() after opening HomeActivity keeps the back button from
                                // returning to the login screen.
                                startActivityAnimate(HomeActivity.class);
                                finish();

                            } else {
                                toast(result.getMessage());
                            }
                        }

                    });

                } else {
                    $.closeLoading();
                    // Only this exact message maps to a localized toast; other failures go to
                    // showErrorMsg, whose timeout callback re-runs the whole login, including the
                    // input and permission checks.
                    if (result.getMessage().equals("Invalid user name or password")) {
                        toast(getString(R.string.invalid_user_password));
                    } else {
                        showErrorMsg(result.getMessage(), new MyInterface() {
                            @Override
                            public void doTimeOutLogic() {
                                login();
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras are read without a null check, so a 161 result is expected to carry data with
        // "qr_scan_result".
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            final String scanResult = bundle.getString("qr_scan_result");

            // A scan lacking the fixed marker substring is refused locally, without calling
            // UserModel.
            if (!scanResult.contains("dorderia")) {
                toast(getString(R.string.unavailable_qrcode));
                return;
            }
            $.openLoading();
            UserModel.instance($).scan(scanResult, new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    $.closeLoading();
                    if (result.isSuccess()){
                        Intent intent = new Intent(SwitchActivity.this,ScanResultActivity.class);
                        // The result's message is forwarded as "scanCode" to ScanResultActivity.
                        intent.putExtra("scanCode",result.getMessage());
                        startActivityAnimate(intent);
                    }else{
                        if(result.getMessage().equals("Expired QrCode")){
                            toast(getString(R.string.msg_expired_qrcode));
                        }else if(result.getMessage().equals("error QrCode and Can not Find in the database!")){
                            toast(getString(R.string.msg_error_no_qrcode));
                        }else {
                            toast(result.getMessage());
                        }

                    }
                }
            });
            return;
        }
    }


    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
    }
}
