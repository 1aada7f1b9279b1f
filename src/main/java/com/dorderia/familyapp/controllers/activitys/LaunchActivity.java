/*
 * Runs the app's startup chain. It asks for runtime permissions; once they are granted it creates
 * the app directories, sets up crash reporting and the UI language, and unpacks the bundled HTML
 * modules on an IO thread. It then asks the server for module versions. The outcome comes back as
 * an EventBus code to receiveEventBus on the main thread, which opens the update screen, shows an
 * error and finishes, or calls doLogin. doLogin either signs in again with the stored account and
 * opens the home screen, or sends the user to a login or server-choice screen. After a message
 * token is obtained, updateTabBadge walks the class channels one at a time to look for unread
 * announcements.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import chat.utils.SharePreferenceManager;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.dialogs.CustomerLoadingDialog;
import com.dorderia.familyapp.event.EventBusBundle;
import com.dorderia.familyapp.event.EventBusCode;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.managers.ActivityManager;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.JsJsonModel;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.models.ZipModel;
import com.dorderia.familyapp.network.AppHtmlVersionResponse;
import com.dorderia.familyapp.network.UpdateService;
import com.dorderia.familyapp.push.PubNubService;
import com.google.gson.Gson;
import com.mogoroom.partner.rnlibrary.runtime.io.MGZip;
import com.raygun.raygun4android.RaygunClient;
import com.sn.core.utils.SNLoadingBuilder;
import com.sn.interfaces.SNThreadDelayedListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.utils.AppVersionUtils;
import com.utils.SharePrefUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.RetrofitUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy. Steps after the version check
 * run only through receiveEventBus, so registration must come before checkPermissions starts the
 * chain.
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Created in initApp. doLogin uses it to save the cache, so initApp must run before any path
     * that reaches doLogin.
     */
    IAppPropManager appPropManager;
    /**
     * Set in initApp, either from the saved cache or as a new one. doLogin declares locals of the
     * same name, which hide this field there.
     */
    Cache cache;
    private boolean isExistCache;

    /**
     * Announcements gathered across all class channels, which setTabBadge checks against the read
     * ids. updateTabBadge resets it on each call.
     */
    private List<MessageModel> msgDatas;
    /**
     * Channels to visit in order. Index 0 is the user's own channel, and the class channels
     * follow.
     */
    private List<String> classChannels;
    /**
     * Channels already fetched. Its size is always the index of the next channel in classChannels
     * to request.
     */
    private List<String> tempChannels;

    /**
     * Module name used for the asset zip name, the html subfolder and the js.json entry.
     * buildIdKey uses the same literal, so the two must stay equal.
     */
    private final String MESSAGE_MODEL = "messagefa";
    private final String DAILY_REPORT_MODEL = "dailyreportfa";

    /**
     * Returns true only when the permission is currently granted. Denied or never-asked both give
     * false.
     */
    private boolean hasPermission(Context context, String permissionName) {
        boolean flag = false;
        if (ActivityCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }
        return flag;
    }

    /**
     * True on API 21 and above.
     */
    private boolean isUpLOLLIPOP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false;
    }

    /**
     * Requests only on API 21+ and only when not already granted, with request code 1. The result
     * is delivered through the activity's permission-result callback, not here.
     */
    private void askDeviceIdPermission() {
        if (isUpLOLLIPOP() && !hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            String[] PERMISSION = new String[]{
                    Manifest.permission.READ_PHONE_STATE
            };
            ActivityCompat.requestPermissions(this, PERMISSION, 1);
        }
    }

    @SuppressLint("CheckResult")
    private void checkPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits true only when every permission in this list is granted. One denial
        // sends the user to the dialog branch.
        rxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // initApp creates appPropManager, which doLogin uses, so it must finish before
                // extraction leads to doLogin. The directories are created first because the
                // extraction writes under CFFileHelper paths.
                if (granted) {
                    // Must run before the extraction below, which writes js.json and unpacks zips
                    // under CFFileHelper paths.
                    CFFileHelper.getInstance().createCFDir();
                    initApp();
                    // zipAssetsH5 works on an IO thread and delivers its result on the main
                    // thread, so these callbacks may touch the UI.
                    zipAssetsH5().subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            // Runs after extraction so that the server versions are compared
                            // against the build ids that were just saved.
                            checkHtmlVersion();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure during extraction is fatal. The toast is shown, and the
                            // app exits one second later so the message can be read.
                            Toast.makeText(LaunchActivity.this, R.string.system_error_toast, Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityManager.getInstance().AppExit();
                                }
                            }, 1000);
                        }

                    });
                } else {
                    // A denial leaves no way forward except the dialog.
                    showPermissionDialog();
                }
            }
        });
    }


    private void showPermissionDialog() {
        // Not cancelable, so the user must pick a button. Both buttons end the app, and only the
        // positive one opens settings first.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.permission_msg))
                .setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The settings screen is started before the exit. It runs in its own task
                        // because of FLAG_ACTIVITY_NEW_TASK, so it stays open after the app exits.
                        goPermissionSetting();
                        ActivityManager.getInstance().AppExit();
                    }
                })
                .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityManager.getInstance().AppExit();
                    }
                })
                .create();
        dialog.show();
    }

    private void goPermissionSetting() {
        Intent localIntent = new Intent();
        // Needed so the settings page opens in a separate task and is not torn down with this one.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(localIntent);//开启该app的权限设置页
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When an existing task is brought back to the front, this instance finishes at once. No
        // layout is set, nothing registers with EventBus, and the startup chain does not run
        // again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_launch);
            // Must come before checkPermissions, because every later step is reached through
            // EventBus codes.
            EventBus.getDefault().register(this);
            checkPermissions();
        }
    }

    /**
     * Builds the recorder parameters from the fixed values below and starts VideoRecorderActivity
     * with request code 2, so the result comes back with that code.
     */
    void selectVideo() {
        // 设置分辨率
        int resolutionMode = 3;
        // 设置画面比例
        int ratioMode = 2;
        // 设置录制模式
        int recordMode = 2;
        // 设置最小录制的视频时长
        int minVideoDuration = 1000;
        // 设置最大录制的视频时长
        int maxVideoDuration = 300000;
        // 设置摄像头为后置
        CameraType cameraType = CameraType.BACK;
        // 设置闪光灯
        FlashType flashType = FlashType.AUTO;
        // 设置视频质量
        VideoQuality videoQuality = VideoQuality.SSD;
        // 设置GOP
        int gop = 5;
        // 设置录制码率
        int videoBitrate = 3000;
        // 设置最小视频时长
        int minDuration = 4000;
        // 设置最大视频时长
        int maxDuration = 301000;
        // 设置录制帧率
        int frameRate = 25;
        // 设置裁剪模式
        ScaleMode cropMode = ScaleMode.PS;

        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(resolutionMode)
                .setRatioMode(ratioMode)
                .setRecordMode(recordMode)
                .setFilterList(null)
                .setBeautyLevel(80)
                .setBeautyStatus(false)
                .setCameraType(cameraType)
                .setFlashType(flashType)
                .setNeedClip(true)
                .setMaxDuration(maxVideoDuration)
                .setMinDuration(minVideoDuration)
                .setVideoQuality(videoQuality)
                .setGop(gop)
                .setVideoBitrate(videoBitrate)
                .setMinVideoDuration(minDuration)
                .setMaxVideoDuration(maxDuration)
                .setFrameRate(frameRate)
                .setCropMode(cropMode)
                .setSortMode(0)
                .build();
        VideoRecorderActivity.startRecordForResult(this, 2, recordParam);
    }

    @Override
    protected void onDestroy() {

        // Unregisters before the superclass teardown so no event arrives at a destroyed activity.
        EventBus.getDefault().unregister(this);//解除订阅
        super.onDestroy();
    }

    private void doLogin() {
        // Waits 1000 ms before choosing the next screen, which keeps the launch screen visible for
        // at least that long.
        $.util.threadDelayed(1000, new SNThreadDelayedListener() {
            @Override
            public void onFinish() {
                // Tries to sign in again only when a user is marked as logged in and the profile
                // is stored. Otherwise it goes to the routing in the else branch.
                if (UserModel.instance($).isLogin() && MeInfoModel.instance($).isExistMeInfo()) {

                    Cache cache = Cache.instance($).getCurrentCache();
                    // A cache without a region flag defaults to true here and is persisted through
                    // appPropManager, so later launches see a value.
                    if (cache.getIsCN() == null) {
                        cache.setIsCN(true);
                        appPropManager.setCurrentCache(cache);
                    }

                    String account = SharePreferenceManager.getAccount();
                    String password = SharePreferenceManager.getPassword();
                    // Both stored credentials must be non-empty. If either is missing, the user is
                    // routed without a login attempt.
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                        String username_type;
                        if (account.contains("@"))
                            username_type = "0";
                        else
                            username_type = "1";

                        UserModel.instance($).logon(username_type, account, password, new AsyncManagerListener() {
                            @Override
                            public void onResult(AsyncManagerResult managerResult) {
                                if (managerResult.isSuccess()) {
                                    // The token request is not awaited. Home starts at once, and
                                    // the badge update and push service start happen later, when
                                    // the token arrives.
                                    UserModel.instance($).reqMessageToken(new AsyncManagerListener() {
                                        @Override
                                        public void onResult(AsyncManagerResult managerResult) {
                                            if (managerResult.isSuccess()) {
                                                updateTabBadge();
                                                Intent intent = new Intent($.getActivity(), PubNubService.class);
                                                // From Oreo on, a service started while the app may
                                                // be in the background must use
                                                // startForegroundService.
                                                if (AppVersionUtils.isUpOreo()) {
                                                    $.getActivity().startForegroundService(intent);
                                                } else {
                                                    $.getActivity().startService(intent);
                                                }
                                            }
                                        }
                                    });
                                    LaunchActivity.this.startActivity(new Intent($.getActivity(), HomeActivity.class));
                                    LaunchActivity.this.finish();
                                } else {
                                    // A failed sign-in drops to the login screen instead of
                                    // retrying.
                                    LaunchActivity.this.startActivity(new Intent($.getActivity(), LoginActivity.class));
                                    $.getActivity().finish();
                                }
                            }
                        });
                    } else {
                        // Here cache is the local read above. A missing region flag leads to the
                        // server-choice screen, and a set flag leads to login.
                        if (cache.getIsCN() == null) {
                            LaunchActivity.this.$.startActivity(SwithServiceActivity.class, 5);
                            LaunchActivity.this.finish();
                        } else {
                            LaunchActivity.this.$.startActivity(LoginActivity.class, 5);
                            LaunchActivity.this.finish();
                        }
                    }
                } else {
                    // Not logged in, or no stored profile: the same region-flag routing decides
                    // between server choice and login.
                    Cache cache = Cache.instance($).getCurrentCache();

                    if (cache.getIsCN() == null) {
                        LaunchActivity.this.$.startActivity(SwithServiceActivity.class, 5);
                        LaunchActivity.this.finish();
                    } else {
                        LaunchActivity.this.$.startActivity(LoginActivity.class, 5);
                        LaunchActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the modules' versions once the bundled ones are unpacked. Each module
     * whose version is newer than its kept build id is to be downloaded: any leads to 1000 with
     * the server's message, none to 1001, and a failed request to 1002.
     */
    private void checkHtmlVersion() {
        // The server's answer is turned into exactly one EventBus code, which receiveEventBus
        // handles on the main thread.
        RetrofitUtils.create(UpdateService.class, AppConfig.getconfigHost()).getHtmlVersion().enqueue(new Callback<AppHtmlVersionResponse>() {
            @Override
            public void onResponse(Call<AppHtmlVersionResponse> call, Response<AppHtmlVersionResponse> response) {
                AppHtmlVersionResponse body = response.body();
                // A missing body, a success flag of false or a null data list all count as an
                // error, the same as a network failure.
                if (body == null || !body.isSuccess || body.data == null) {
                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.JS_ERROR, null));
                    return;
                }
                ArrayList<ZipModel> updateModel = new ArrayList<>();
                for (AppHtmlVersionResponse.Data data : body.data) {
                    // Resources with no known key give null and are skipped, so only the two
                    // bundled modules can be updated.
                    String key = buildIdKey(data.ResourceName);
                    // A module is added only when the server version is strictly greater than the
                    // saved id. For example, server "14" against saved 13 is added, while "13"
                    // against 13 is not. A module never saved counts as 0.
                    if (key != null && Integer.parseInt(data.Version) > SharePrefUtils.getInt(LaunchActivity.this, key, 0)) {
                        ZipModel zipModel = new ZipModel();
                        zipModel.setZipUrl(data.Url);
                        // The download target is the js zip folder plus the resource name, for
                        // example ".../messagefa.zip".
                        zipModel.setZipLocalUrl(CFFileHelper.getInstance().getJsZipPath() + "/" + data.ResourceName + ".zip");
                        zipModel.setZipModel(data.ResourceName);
                        zipModel.setZipModelBuildId(Integer.parseInt(data.Version));
                        updateModel.add(zipModel);
                    }
                }
                if (updateModel.isEmpty()) {
                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.JS_NOT_UPDATE_CODE, null));
                } else {
                    Bundle bundle = new Bundle();
                    // The update screen gets these two keys inside the bundle that receiveEventBus
                    // passes as the "data" extra.
                    bundle.putString("update_msg", body.message);
                    bundle.putSerializable("update_model", updateModel);
                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.JS_UPDATE_CODE, bundle));
                }
            }

            @Override
            public void onFailure(Call<AppHtmlVersionResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.JS_ERROR, null));
            }
        });
    }

    /**
     * The preference that keeps a module's build id, or null for a module the app doesn't hold.
     */
    static String buildIdKey(String model) {
        // For example, "messagefa" gives "FA_MESSAGE_MODEL_BUILDID". These are the same keys
        // zipAssetsH5 writes, so a rename must change both places.
        return "messagefa".equals(model) ? "FA_MESSAGE_MODEL_BUILDID" : "dailyreportfa".equals(model) ? "FA_DAILY_REPORT_BUILDID" : null;
    }

    public void initRaygun() {
        // Crash reporting is set up against the application, so it covers more than this activity.
        // RUM is tied to this activity.
        RaygunClient.init(getApplication());
        RaygunClient.enableCrashReporting();
        RaygunClient.enableRUM(this);
    }

    private void initApp() {
        initRaygun();

        // Read before any switchLanguage call, so it reflects the device locale and not one set by
        // the app.
        Locale curLocale = getResources().getConfiguration().locale;
        appPropManager = ManagerFactory.instance(this.$).createAppPropManager();
        // A saved cache wins over the device locale: its Chinese flag alone picks China or
        // English.
        if (Cache.instance(this.$).isExistCache()) {
            cache = Cache.instance(this.$).getCurrentCache();
            isExistCache = true;

            if (cache.isChinese()) {
                getWindow();
                this.switchLanguage(Locale.CHINA);//设置地区为中国
            } else {
                getWindow();
                this.switchLanguage(Locale.ENGLISH);//设置语言为英文
            }
        } else {
            isExistCache = false;
            cache = new Cache($);

            // Any locale whose language is "zh" counts as Chinese, so zh_TW also gets "zh-Hans".
            // Every other locale gets "en".
            if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)
                    || curLocale.equals(Locale.CHINA)
                    || curLocale.getLanguage().equals("zh")) {
                cache.setLanguage("zh-Hans");
                getWindow();
                this.switchLanguage(Locale.CHINA);//设置地区为中国
            } else {
                cache.setLanguage("en");
                getWindow();
                this.switchLanguage(Locale.ENGLISH);//设置语言为英文
            }

            // Only a newly created cache is saved here. An existing one is left as it was loaded.
            appPropManager.setCurrentCache(cache);
        }

        MainApplication.getApplication().YouDaoTranslate();

        // Registers the dialog class that SNLoadingBuilder uses for its loading indicators.
        SNLoadingBuilder.setCustomerLoadingDialog(CustomerLoadingDialog.class);
    }

    @Override
    void updateTabBadge() {
        // Needs a message token to be present, so this runs only after reqMessageToken has
        // succeeded.
        String channelId = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
        String meId = MeInfoModel.instance($).getCurrentMeInfo().getUserId();
        // Both lists are reset so that a second call does not mix in messages or progress from an
        // earlier walk.
        msgDatas = new ArrayList<>();
        tempChannels = new ArrayList<>();
        UserModel.instance($).reqClassChannel(channelId, meId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult managerResult) {
                if (managerResult.isSuccess()) {
                    classChannels = (List<String>) managerResult.getResult();
                    // Puts the user's own channel first. The walk then starts with it, because the
                    // channelId passed next equals classChannels.get(0).
                    classChannels.add(0, channelId);
                    // If the class-channel request fails, nothing is fetched and no badge event
                    // fires.
                    reqAllMsgData(channelId);
                }
            }
        });
    }

    @Override
    void reqAllMsgData(String channelId) {
        // Channels are fetched one at a time: each callback starts the next request. This keeps
        // msgDatas and tempChannels changing in order.
        UserModel.instance($).reqMessageList(channelId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult managerResult) {
                if (managerResult.isSuccess()) {
                    JSONArray mArray = (JSONArray) managerResult.getResult();
                    for (int i = 0; i < mArray.length(); i++) {
                        try {
                            JSONObject dic = (JSONObject) mArray.get(i);

                            // 判断是否为公告类消息
                            String contentType = dic.getString("message_type");
                            // Only announcement messages count toward the badge, and disabled ones
                            // are dropped.
                            if (contentType.equals("CF_ANNOUNCEMENT")) {
                                MessageModel model = new MessageModel($);
                                model.initMessageModelWithJson(dic);
                                if (!model.getDisable()) {
                                    msgDatas.add(model);
                                }
                            }
                        } catch (Exception e) {
                            // A message that fails to parse is reported in a toast and skipped.
                            // The rest of the page is still read.
                            $.toast(e.getLocalizedMessage(), Toast.LENGTH_LONG);
                        }
                    }
                    tempChannels.add(channelId);
                    // For example, with classChannels [A, B, C], finishing A makes the size 1, so
                    // B is requested next. Finishing C makes it 3, which equals the list size, so
                    // the badge check runs.
                    if (tempChannels.size() == classChannels.size()) {
                        setTabBadge();
                    } else {
                        reqAllMsgData(classChannels.get(tempChannels.size()));
                    }
                } else {
                    // A failed page ends the walk early, and the check runs on the announcements
                    // gathered so far.
                    setTabBadge();
                }
            }
        });
    }

    @Override
    void setTabBadge() {
        // This preference file maps message ids to a stored value. An empty or missing value means
        // the announcement has not been seen.
        SharedPreferences preferences = getSharedPreferences("messagefa", MODE_PRIVATE);
        for (MessageModel _m : msgDatas) {
            String _localMsgId = preferences.getString(_m.getMessage_id(), "");
            // The first unread announcement fires the event once, and the loop stops there. If
            // every announcement has a stored value, nothing fires.
            if ($.util.strIsNullOrEmpty(_localMsgId)) {
                $.fireAppEventListener("update_tab_badge");
                break;
            }
        }
    }

    public void switchLanguage(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Changes the shared resource configuration in place, so later string and layout lookups
        // in this process use the new locale.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the activity's default
        // key handling, including back, does not run.
        return false;
    }

    /**
     * MAIN thread mode lets the Retrofit and extraction results, which are posted from other
     * threads, start activities and show toasts safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle eventBusBundle) {
        int code = eventBusBundle.getCode();
        // The update screen takes over from here. This activity neither finishes nor logs in on
        // this code.
        if (code == EventBusCode.JS_UPDATE_CODE) {
            Intent intent = new Intent(this, UpdateVersionActivity.class);
            intent.putExtra("data", eventBusBundle.getBundle());
            startActivity(intent);
        } else if (code == EventBusCode.JS_NOT_UPDATE_CODE) {
            // Both "no update needed" and "unzip finished" continue to doLogin.
            doLogin();
        } else if (code == EventBusCode.JS_ERROR) {
            // A version-check error or an unzip error shows the same toast and closes the launch
            // screen.
            Toast.makeText(this, getResources().getString(R.string.update_error), Toast.LENGTH_SHORT).show();
            finish();
        } else if (code == EventBusCode.ZIP_UNZIP_FINISH) {
            doLogin();
        } else if (code == EventBusCode.ZIP_UNZIP_ERROR) {
            Toast.makeText(this, getResources().getString(R.string.update_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Copies the bundled js.json to the js zip folder and reads its build ids. Then, for each of
     * the two modules in turn, it unpacks the bundled zip into the html folder when needed. It
     * succeeds with "local", and the subscriber does not use that value.
     */
    private Single<String> zipAssetsH5() {
        return Single.create(
                new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> emitter) throws Exception {
                        try {
                            //拷贝js.json到本地
                            File file = new File(CFFileHelper.getInstance().getJsZipPath().getAbsolutePath() + "/js.json");
                            // Holds the same text that is written to the copy, so the file and the
                            // parsed model match.
                            StringBuilder stringBuilder = new StringBuilder();
                            InputStream is = getAssets().open("zip/js.json");
                            // FileWriter truncates any existing js.json, so each launch replaces
                            // the copy.
                            BufferedWriter bww = new BufferedWriter(new FileWriter(file));
                            try {

                                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                                String line;
                                // readLine drops line breaks, so the copy and the parsed text are
                                // one line. Gson parses the JSON the same way.
                                while ((line = br.readLine()) != null) {
                                    stringBuilder.append(line);
                                    bww.write(line);
                                }
                            } catch (IOException e) {
                                // A read error is printed and not rethrown. Parsing then continues
                                // with whatever text was read before it.
                                e.printStackTrace();
                            } finally {
                                if (null != is) {
                                    is.close();
                                }
                                if (null != bww) {
                                    bww.flush();
                                    bww.close();
                                }
                            }
                            Log.i("stringBuilder", "stringBuilder = " + stringBuilder.toString());
                            Gson gson = new Gson();
                            JsJsonModel jsJsonModel = gson.fromJson(stringBuilder.toString(), JsJsonModel.class);
                            // Any exception from here on, for example malformed JSON, reaches the
                            // outer catch and becomes onError.
                            List<JsJsonModel.ListBean> list = jsJsonModel.getList();

                            int messageBuildId = 0;
                            // If js.json has no message entry, the asset id stays 0. It is then
                            // never newer than a saved id, so extraction depends only on the
                            // folder existing.
                            for (JsJsonModel.ListBean listBean : list) {
                                String model = listBean.getModel();
                                if (MESSAGE_MODEL.equals(model)) {
                                    messageBuildId = listBean.getBuildid();
                                    break;
                                }
                            }
                            // A module never extracted reads 0. With its folder missing, it is
                            // extracted anyway.
                            int savedMessageBuildId = SharePrefUtils.getInt(LaunchActivity.this, "FA_MESSAGE_MODEL_BUILDID", 0);
                            File messageDir = new File(CFFileHelper.getInstance().getHtmlPath() + "/" + MESSAGE_MODEL);
                            // The bundle is extracted again when its folder is missing or the
                            // asset build id is newer than the saved one, which a downloaded update
                            // may have raised. For example, saved 12 and asset 13 means extract,
                            // then store 13. The saved id is written only
                            // after unZipToDir returns, so a failed extraction is retried on the
                            // next launch.
                            if (messageDir == null || !messageDir.exists() || messageBuildId > savedMessageBuildId) {
                                //解压zip文件
                                MGZip.unZipToDir(getAssets().open("zip/" + MESSAGE_MODEL + ".zip"), CFFileHelper.getInstance().getHtmlPath());
                                // Looks the entry up again and saves its id. If no entry exists,
                                // nothing is saved and the saved id stays as it was.
                                for (JsJsonModel.ListBean listBean : list) {
                                    String model = listBean.getModel();
                                    if (MESSAGE_MODEL.equals(model)) {
                                        SharePrefUtils.saveInt(LaunchActivity.this, "FA_MESSAGE_MODEL_BUILDID", listBean.getBuildid());
                                        break;
                                    }
                                }
                            }
                            // Same lookup as for the message module. It defaults to 0 when the
                            // entry is missing.
                            int dailyReportBuildId = 0;
                            for (JsJsonModel.ListBean listBean : list) {
                                String model = listBean.getModel();
                                if (DAILY_REPORT_MODEL.equals(model)) {
                                    dailyReportBuildId = listBean.getBuildid();
                                    break;
                                }
                            }
                            int savedDailyReportBuildId = SharePrefUtils.getInt(LaunchActivity.this, "FA_DAILY_REPORT_BUILDID", 0);
                            File dailyReportDir = new File(CFFileHelper.getInstance().getHtmlPath() + "/" + DAILY_REPORT_MODEL);
                            Log.d("jieya", "dailyReportBuildId!=localDailyReportBuildId:" + dailyReportBuildId + "!=" + savedDailyReportBuildId);
                            // This uses the same rule as the message bundle: extract when the
                            // folder is missing or the asset's build id is newer, and save the new
                            // id only after extraction succeeds.
                            if (dailyReportDir == null || !dailyReportDir.exists() || dailyReportBuildId > savedDailyReportBuildId) {
                                Log.d("jieya", "===========+解压");
                                //解压zip文件
                                MGZip.unZipToDir(getAssets().open("zip/" + DAILY_REPORT_MODEL + ".zip"), CFFileHelper.getInstance().getHtmlPath());
                                // Saves the daily report asset's id once its zip has been
                                // unpacked.
                                for (JsJsonModel.ListBean listBean : list) {
                                    String model = listBean.getModel();
                                    if (DAILY_REPORT_MODEL.equals(model)) {
                                        SharePrefUtils.saveInt(LaunchActivity.this, "FA_DAILY_REPORT_BUILDID", listBean.getBuildid());
                                        break;
                                    }
                                }
                            }

                            // Reached only after both modules are handled. Either extraction
                            // throwing skips this and fails the whole chain.
                            emitter.onSuccess("local");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Wraps the exception so the subscriber's onError runs on the main
                            // thread and leads to the toast and the app exit.
                            emitter.onError(new Throwable(e));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
