/*
 * Drives the sign-in screen. On creation it starts an app-update check, wires click handlers for
 * login, sign-up, forgot password, server switching and the password clear and show buttons, and
 * pre-fills the email saved in the "user" preferences. login() checks the input and runtime
 * permissions, then calls UserModel.logon and reqMeInfo. On success it tags the crash reporter
 * with profile data, starts the pub service, registers and signs in to chat (goRegisterChat, then
 * goMessageChat), and opens HomeActivity. QR scan results come back through onActivityResult, and
 * EventBus update events arrive through receiveEventBus, which is why the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import chat.database.UserEntry;
import chat.model.ChatRegisterResponse;
import chat.service.IAddressBookService;
import chat.utils.SharePreferenceManager;
import chat.utils.photovideo.takevideo.utils.LogUtils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.event.EventBusBundle;
import com.dorderia.familyapp.event.EventBusCode;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.network.AppVersionResponse;
import com.dorderia.familyapp.views.download.UpdateAppBean;
import com.dorderia.familyapp.views.download.UpdateAppManager;
import com.dorderia.familyapp.views.download.UpdateCallback;
import com.dorderia.familyapp.views.download.utils.OkGoUpdateHttpUtil;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.raygun.raygun4android.RaygunClient;
import com.raygun.raygun4android.messages.shared.RaygunUserInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.AppVersionUtils;
import com.utils.CFConstant;
import com.utils.MyInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.NetConfig;
import net.RetrofitUtils;
import net.TokenInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Used for both the scan and the sign-up activity. onActivityResult never compares
     * requestCode, so results from either one reach the same resultCode check.
     */
    private int REQUEST_CODE = 1;
    /**
     * Shadows the inherited Activity.RESULT_OK inside this class, so onActivityResult only acts on
     * a result code of exactly 161.
     */
    private int RESULT_OK = 161;
    /**
     * The EditText behind the password element, assigned in onCreate. The text watcher, clearing
     * and masking toggle all work on it directly.
     */
    EditText psdEdt = null;
    LinearLayout llShow = null;
    LinearLayout llDelete = null;
    /**
     * True while the password field holds at least one character. The text watcher keeps it
     * current, and it gates the delete button.
     */
    private boolean isShow = false;
    /**
     * True while the password is masked. It starts true to match the hide icon set in onCreate and
     * flips on every show-button click.
     */
    private boolean isHid = true;
    private String psd;
    @SNInjectElement(id = R.id.logo)
    SNElement logo;
    @SNInjectElement(id = R.id.email)
    SNElement email;
    @SNInjectElement(id = R.id.password)
    SNElement password;
    @SNInjectElement(id = R.id.sign_in)
    SNElement sign_in;
    @SNInjectElement(id = R.id.new_account)
    SNElement new_account;
    @SNInjectElement(id = R.id.switch_server)
    SNElement switch_server;
    @SNInjectElement(id = R.id.iv_power)
    SNElement power;
    @SNInjectElement(id = R.id.iv_show)
    SNElement show;//密码隐藏显示
    /**
     * Bound to the same view id as show; only this field's image is swapped by the visibility
     * toggle.
     */
    @SNInjectElement(id = R.id.iv_show)
    SNElement iv_show;//显示密码
    @SNInjectElement(id = R.id.ll_show)
    SNElement ll_show;//显示密码
    @SNInjectElement(id = R.id.ll_delete)
    SNElement ll_delete;//删除密码
    @SNInjectElement(id = R.id.forgot_password)
    SNElement forgot_password;

    public LoginActivity() {
        setAnimateType(5);
    }

    public int onLayout() {
        return R.layout.activity_login;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check runs asynchronously, and its outcome reaches UpdateCallback later, so
        // the rest of onCreate is not blocked.
        updateVersion();
        // Without this registration receiveEventBus never fires; it is undone in onDestroy.
        EventBus.getDefault().register(this);//注册事件
        forgot_password.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                TCAgent.onEvent($.getContext(), "Click Forget Password Button", "Click Forget Password Button");
                gotoForgotWebView();
            }
        });
        sign_in.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                login();
                TCAgent.onEvent($.getContext(), "Click Login Button", "Click Login Button");
            }
        });


        new_account.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                gotoSignUpActivity();
                TCAgent.onEvent($.getContext(), "Click Create Account Button", "Click Create Account Button");
            }
        });

        //记住密码

        SharedPreferences sharedPreferences =
                getSharedPreferences("user", Context.MODE_PRIVATE);
        // Only the email goes back into the form. The stored password value is read and dropped,
        // so the user types it again.
        String name = sharedPreferences.getString("email", "");
        sharedPreferences.getString("password", "");
        email.text(name);

        Cache cache = Cache.instance($).getCurrentCache();
        // The logo and the switch label follow the current server: on CN the label offers a switch
        // to US, and otherwise it offers CN.
        if (cache.getIsCN()) {
            switch_server.text(getString(R.string.switch_server_us));
            logo.image(R.drawable.logo_cn);
        } else {
            switch_server.text(getString(R.string.switch_server_cn));
            logo.image(R.drawable.logo_en);
        }
        power.visible($.GONE);

        switch_server.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                // Reads the cache fresh at click time instead of reusing the one from onCreate,
                // flips isCN, persists it through setCurrentCache, then opens SwitchActivity
                // without finishing this screen.
                Cache c = Cache.instance(LoginActivity.this.$).getCurrentCache();
                IAppPropManager appPropM = ManagerFactory.instance(LoginActivity.this.$).createAppPropManager();
                if (c.getIsCN()) {
                    c.setIsCN(false);
                } else {
                    c.setIsCN(true);
                }
                appPropM.setCurrentCache(c);

                Intent intent = new Intent(LoginActivity.this, SwitchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter,
                        R.anim.exit);
            }
        });

        //密码输入框事件
        psdEdt = password.toView(EditText.class);
        psdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当内容不为空的时候显示
                if (!(s.toString().length() > 0)) {
                    isShow = false;
                    ll_show.visible($.INVISIBLE);
                    ll_delete.visible($.INVISIBLE);
                } else {
                    ll_show.visible($.VISIBLE);
                    ll_delete.visible($.VISIBLE);
                    isShow = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ll_delete.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                // Acts only when there is text. setText("") also fires onTextChanged, which
                // reaches the same hidden state.
                if (isShow) {
                    psdEdt.setText("");
                    ll_delete.visible($.INVISIBLE);
                    ll_show.visible($.INVISIBLE);
                }
            }
        });

        //密码显示
        psd = psdEdt.getText().toString().trim();
        // The initial icon must match isHid starting as true, or the first click would show the
        // wrong image.
        this.iv_show.image(R.drawable.icon_psd_hide);
        ll_show.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                // The caret position is saved before the transformation method changes and
                // restored after it, so the cursor stays where the user left it.
                int pos = psdEdt.getSelectionStart();
                if (isHid) {
                    psdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isHid = false;
                    iv_show.image(R.drawable.icon_psd_show);
                } else {
                    iv_show.image(R.drawable.icon_psd_hide);
                    psdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isHid = true;
                }
                psdEdt.setSelection(pos);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume so the analytics page time covers only the visible
        // period.
        TCAgent.onPageEnd(this, "Login Main");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Login Main");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);//反注册事件
        super.onDestroy();
    }

    //scan qr-code

    void gotoScanQrCode() {
        // Without camera permission it asks with code 1. The answer comes back in
        // onRequestPermissionsResult, which opens the scanner if the first permission granted was
        // CAMERA.
        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
            gotoScanActivity();
        } else {
            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is examined. A granted CAMERA opens the scanner, and any other
        // grant re-runs login(), which asks for the next missing permission. For example, granting
        // RECORD_AUDIO calls login(), which then requests WRITE_EXTERNAL_STORAGE, then
        // READ_PHONE_STATE, and finally signs in. Any denial shows a toast and stops the chain.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        // Tells CaptureActivity that the scan is for sign-in.
        intent.putExtra("scan_tag", "sign");
        startActivityForResult(intent, REQUEST_CODE);
    }

    void gotoSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }


    void login() {
        final String user = email.text();
        final String pwd = password.text();
        // An empty email or an empty password shows the empty-field alert and stops.
        if ($.util.strIsNullOrEmpty(user) || $.util.strIsNullOrEmpty(pwd)) {

            $.alert(getString(R.string.empty_email_pwd));

        } else if ($.util.strIsNullOrEmpty(user)) {
            $.alert(getString(R.string.enter_allinfo));
        } else if (!$.checkHasPermission(Manifest.permission.RECORD_AUDIO)) {
            $.requestPermission(new String[]{
                    Manifest.permission.RECORD_AUDIO
            }, 1);
        } else if (!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            $.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else if (!$.checkHasPermission(Manifest.permission.READ_PHONE_STATE)) {
            $.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            String type;
            if (user.contains("@")) {
                type = "0";
            } else {
                type = "1";
            }

            // The loading indicator opened here is closed in the logon-failure branch or in the
            // reqMeInfo callback, so every path closes it once.
            $.openLoading();
            UserModel.instance($).logon(type, user, pwd, new AsyncManagerListener() {
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()) {
                        // Credentials are saved only after logon succeeds and before the profile
                        // request, so a later profile failure still leaves them stored.
                        saveUserInfo(user, pwd);
                        UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                            @Override
                            public void onResult(AsyncManagerResult result) {
                                $.closeLoading();
                                if (result.isSuccess()) {

                                    // Crash-report user data is set only when a profile exists.
                                    // Ids carry the server prefix from the cache; for example,
                                    // customer 42 on CN becomes "CN_42".
                                    if (MeInfoModel.instance($).isExistMeInfo()) {
                                        MeInfoModel meInfoModel = MeInfoModel.instance($).getCurrentMeInfo();
                                        String server = "US";
                                        Cache c = Cache.instance($).getCurrentCache();
                                        if (c.getIsCN()) {
                                            server = "CN";
                                        } else {
                                            server = "US";
                                        }
                                        RaygunUserInfo userInfo = new RaygunUserInfo();
                                        userInfo.setFirstName(meInfoModel.getFirstName());
                                        userInfo.setFullName(meInfoModel.getLastName());
                                        userInfo.setEmail(meInfoModel.getEmail());
                                        RaygunClient.setUser(userInfo);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("UserId", server + "_" + meInfoModel.getCustomerId());
                                        map.put("CustomerId", server + "_" + meInfoModel.getCustomerId());
                                        map.put("LogonName", meInfoModel.getLogonName());
                                        // Comes from CFConstant.isUSServer, which
                                        // initTestEnvironment may change only later inside
                                        // checkJChat, so this reads the value held before this
                                        // login.
                                        map.put("LogonServer", CFConstant.isUSServer ? "US" : "CN");
                                        map.put("Language", Cache.instance($).getCurrentCache().isChinese());
                                        map.put("Phone", meInfoModel.getPhone());
                                        map.put("Email", meInfoModel.getEmail());
                                        RaygunClient.setCustomData(map);
                                    }

                                    // startPubService and checkJChat run before jumpActivity
                                    // finishes this screen. The chat register and login callbacks
                                    // therefore complete after the activity has closed.
                                    startPubService();
                                    checkJChat();
                                    jumpActivity();
                                } else {//err
                                    // A failed profile request only shows the message, and the
                                    // user stays on the login screen.
                                    toast(result.getMessage());
                                }
                            }
                        });

                    } else {
                        $.closeLoading();
                        // Only this exact server message maps to the localized invalid-credentials
                        // text. Other failures go to showErrorMsg, whose timeout callback retries.
                        if (result.getMessage().equals("Invalid user name or password")) {
                            toast(getString(R.string.invalid_user_password));
                        } else {
                            showErrorMsg(result.getMessage(), new MyInterface() {
                                @Override
                                public void doTimeOutLogic() {
                                    // The retry runs the whole login again, including the input
                                    // and permission checks.
                                    login();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void jumpActivity() {
        // Finishing removes the login screen from the back stack, so Back from HomeActivity does
        // not return here.
        startActivityAnimate(HomeActivity.class);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the scan and the sign-up results land here. With code 161, data and its extras are
        // read without a null check.
        if (resultCode == RESULT_OK) {
            String qr_code = data.getExtras().getString("qr_scan_result");
            // A code without the "dorderia" substring is rejected locally, with no network call.
            if (!qr_code.contains("dorderia")) {
                toast(getString(R.string.unavailable_qrcode));
            } else {
                $.openLoading();
                UserModel.instance($).scan(qr_code, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            Intent intent = new Intent(LoginActivity.this, ScanResultActivity.class);
                            // The server's result message is passed on as the scan code for
                            // ScanResultActivity.
                            intent.putExtra("scanCode", result.getMessage());
                            startActivityAnimate(intent);
                        } else {
                            // Two known server messages map to localized toasts; any other message
                            // is shown as it is.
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

    public void onInitNavBar() {
        super.onInitNavBar();
    }


    /**
     * 检测是否需要注册极光聊天
     */
    private void checkJChat() {
        // initNetwork runs first, so the Retrofit setup and the CFConstant flags are in place
        // before the registration request is sent.
        initNetwork(this);
        goRegisterChat();
    }

    void goRegisterChat() {
        UserModel userModel = UserModel.instance($).getCurrentUser();
        Cache cache = Cache.instance($).getCurrentCache();
        String token = userModel.getAccessCode();
        String customerId = userModel.getUserId();
        HashMap<String, String> params = new HashMap<>();
        // US accounts get an "im_us_" prefix and CN accounts use the raw id. For example, customer
        // "42" becomes "im_us_42" on US and "42" on CN.
        if (!cache.getIsCN()) {
            params.put("userid", "im_us_" + customerId);
        } else {
            params.put("userid", customerId);
        }
        params.put("appkey", "YOUR_JPUSH_APP_KEY");

        retrofit2.Callback<ChatRegisterResponse> callback = new retrofit2.Callback<ChatRegisterResponse>() {
            @Override
            public void onResponse(Call<ChatRegisterResponse> call, Response<ChatRegisterResponse> response) {
                ChatRegisterResponse responseObj = response.body();
                // A data value of 0 counts as registered. Either way the flow continues to
                // goMessageChat, so an account that is already registered still signs in.
                if (responseObj != null && responseObj.getData() == 0) {
                    Log.d("==", "注册成功");
                }
                goMessageChat();
            }

            @Override
            public void onFailure(Call<ChatRegisterResponse> call, Throwable t) {
                // A network failure also goes on to the chat login, so registration never blocks
                // it.
                goMessageChat();
            }
        };
        RetrofitUtils.create(IAddressBookService.class, AppConfig.getLSHost()).registerJChat(token, customerId, params).enqueue(callback);

    }

    void goMessageChat() {
        String userName;
        Cache c = Cache.instance($).getCurrentCache();
        // Uses the same US prefix rule as goRegisterChat but reads the id from MeInfoModel, which
        // must already hold a profile.
        if (!c.getIsCN()) {
            userName = "im_us_" + MeInfoModel.instance($).getCurrentMeInfo().getUserId();
        } else {
            userName = MeInfoModel.instance($).getCurrentMeInfo().getUserId();
        }
        final String password = "YOUR_CHAT_PASSWORD";
        JMessageClient.login(userName, password, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // Status 0 means success; any other status leaves the cached password, the avatar
                // and the local user table untouched.
                if (status == 0) {

                    SharePreferenceManager.setCachedPsw(password);
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    // The avatar path is cached when a file exists and cleared to null otherwise,
                    // so a stale path from an earlier account is not kept.
                    File avatarFile = myInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String username = myInfo.getUserName();
                    String appKey = myInfo.getAppKey();
                    // The lookup by username and appKey creates and saves a local UserEntry only
                    // once per pair, so repeated logins add no duplicate rows.
                    UserEntry user = UserEntry.getUser(username, appKey);
                    if (user == null) {
                        UserEntry newUser = new UserEntry(username, appKey);
                        newUser.save();
                    }
                }
            }
        });
    }

    /**
     * 初始化网络组件，设置请求拦截器
     */
    public void initNetwork(Context context) {
        // Network logging is turned off, and the token interceptor is added to the shared builder
        // before build().
        NetConfig.SHOW_NET_LOG = false;
        TokenInterceptor tokenInterceptor = new TokenInterceptor(context);
        RetrofitUtils.getInstance(context).addInterceptor(tokenInterceptor).build();
        initTestEnvironment();
    }

    /**
     * 根据url switch测试环境配置
     */
    private void initTestEnvironment() {
        // The host is matched by substring, with "large-" checked first, so a host containing both
        // markers takes the large branch. When nothing matches, only isInternalDevelopmentApp is
        // reset and the other flags keep their previous values.
        if (AppConfig.getconfigHost().contains("large-")) {
            CFConstant.isInternalDevelopmentApp = true;
            CFConstant.isUSServer = false;
            CFConstant.isLargeServer = true;

        } else if (AppConfig.getconfigHost().contains("pre-")) {
            CFConstant.isInternalDevelopmentApp = true;
            CFConstant.isUSServer = false;
            CFConstant.isLargeServer = false;


        } else if (AppConfig.getconfigHost().contains("pre-")) {
            CFConstant.isInternalDevelopmentApp = true;
            CFConstant.isUSServer = true;
            CFConstant.isLargeServer = false;

        } else {
            CFConstant.isInternalDevelopmentApp = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle eventBusBundle) {
        // If an update is available it opens UpdateVersionActivity with the event's bundle. No
        // update or a finished unzip goes to HomeActivity. An update or unzip error shows a toast
        // and closes this screen.
        int code = eventBusBundle.getCode();
        if (code == EventBusCode.JS_UPDATE_CODE) {
            Intent intent = new Intent(this, UpdateVersionActivity.class);
            intent.putExtra("data", eventBusBundle.getBundle());
            startActivity(intent);
        } else if (code == EventBusCode.JS_NOT_UPDATE_CODE) {
            jumpActivity();
        } else if (code == EventBusCode.JS_ERROR) {
            Toast.makeText(this, getResources().getString(R.string.update_error), Toast.LENGTH_SHORT).show();
            finish();
        } else if (code == EventBusCode.ZIP_UNZIP_FINISH) {
            jumpActivity();
        } else if (code == EventBusCode.ZIP_UNZIP_ERROR) {
            Toast.makeText(this, getResources().getString(R.string.update_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //检测版本更新
    private void updateVersion() {
        //下载路径
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Map<String, String> paramsMap = new HashMap<>();

        //这里可以是后台接口的参数信息
        paramsMap.put("appID", "10000");
        // Builds a GET update check with the appID parameter and the configured update URL, then
        // starts it.
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl(AppConfig.getUpdateAppUrl())
                .setPost(false)
                .setParams(paramsMap)
                .setTargetPath(path)
                .setThemeColor(Color.parseColor("#8156B3"))
                .build()
                //检测是否有新版本
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            Gson gson = new Gson();
                            AppVersionResponse response = gson.fromJson(json, AppVersionResponse.class);
                            // The bean keeps its default state unless the response succeeds and
                            // reports a newer versionCode. For example, current 12 and new 13 sets
                            // a forced "Yes" update, while 13 and 13 leaves it as it is.
                            if (null != response && response.isSuccess) {
                                AppVersionResponse.Data data = response.data;
                                if (null != data) {
                                    int newCode = data.versionCode;
                                    int curCode = AppVersionUtils.getVersionCode(LoginActivity.this);
                                    if (curCode < newCode) {
                                        updateAppBean.setUpdate("Yes")//（必须）是否更新Yes,No
                                                .setNewVersion(data.versionName)//（必须）新版本号，
                                                .setApkFileUrl(data.downloadUrl)//（必须）下载地址
                                                .setUpdateLog(data.updateLog)//（必须）更新日志
                                                .setConstraint(true);//是否强制更新
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return updateAppBean;
                    }

                    /**
                     * 有新版本
                     * @param updateApp     新版本信息
                     * @param updateAppManager app更新管理器
                     */
                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Shows the update dialog built from the parsed bean. Because
                        // setConstraint(true) was set, the update is marked as forced.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void onBefore() {
                        LogUtils.d("网络请求前");
                    }

                    @Override
                    public void onAfter() {
                        LogUtils.d("网络请求后");
                    }

                    /**
                     * 没有新版本
                     */
                    @Override
                    public void noNewApp(String error) {
                        LogUtils.d("没有新版本");
                    }
                });
    }

}
