/*
 * Sets up the process-wide application object: at startup it configures networking, analytics,
 * push, sharing, native libraries, TLS defaults and screen casting, then offers shared helpers to
 * the rest of the app. onCreate runs these steps in a fixed sequence and returns early in the
 * LeakCanary analyzer process, so the later steps are skipped there. A static instance and a
 * lazily made Handler give other code access to the application and to a thread's message queue. A
 * floating music player joins a MediaPlayer, a CountDownTimer and a floating window through shared
 * fields: initFloatPlay creates or reuses them, and the window's close button tears them down.
 */
package com.dorderia.familyapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.application.JGApplication;

import cn.jpush.android.api.JPushInterface;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.Cache;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkSetting;
import com.squareup.leakcanary.LeakCanary;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.utils.ComUtils;
import com.utils.MyLifecycleHandler;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydonlinetranslate.Translator;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.NetConfig;
import net.RetrofitUtils;
import net.TokenInterceptor;

public class MainApplication extends JGApplication implements IAdobeAuthClientCredentials {
    /**
     * Set in onCreate; getApplication returns null until onCreate has run.
     */
    private static MainApplication mApplication;

    private static Handler sHandler;

    private static final String CREATIVE_SDK_CLIENT_ID = "YOUR_CREATIVE_SDK_CLIENT_ID";
    private static final String CREATIVE_SDK_CLIENT_SECRET = "YOUR_CREATIVE_SDK_CLIENT_SECRET";

    private static final String FLOAT_MUSIC = "float_music";

    /**
     * Creates the Handler on the first call, bound to the calling thread's Looper, so whichever
     * thread calls first decides where posted work runs; later calls reuse that Handler.
     */
    public static Handler getHandler() {
        if (null == sHandler) {
            sHandler = new Handler();
        }
        return sHandler;
    }

    private Translator translator;

    @Override
    public void onCreate() {
        super.onCreate();

        mApplication = this;

        // AppConfig is set up before anything else because TCAgent.init below reads the
        // TalkingData id from it.
        AppConfig.initAppConfig();
        initNetwork(this);

        // These steps run before the analyzer-process check, so they also run in LeakCanary's
        // heap-analysis process.
        AdobeCSDKFoundation.initializeCSDKFoundation(this);
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);

        // Native libraries are loaded before the video SDK's HTTP clients and the remaining
        // services are set up.
        loadLibs();

        QupaiHttpFinal qupaiHttpFinal = QupaiHttpFinal.getInstance();
        qupaiHttpFinal.initOkHttpFinal();

        com.aliyun.vod.common.httpfinal.QupaiHttpFinal.getInstance().initOkHttpFinal();

        //初始化TD
        TCAgent.LOG_ON = true;
        TCAgent.init(this, AppConfig.getTalkingDataId(), "TalkingData");
        TCAgent.setReportUncaughtExceptions(true);

        //监听activity的生命周期
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        UmengShare();

        setJPush();

        preInitX5Core();

        handleSSLHandshake();

        //初始化乐播投屏
        initLeBo();
    }

    public void initLeBo() {
        //你的appId和appSecrt。Initialize your appId and appSecrt.
        LelinkSetting lelinkSetting = new LelinkSetting.LelinkSettingBuilder("YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET").build();
        ILelinkServiceManager lelinkServiceManager = LelinkServiceManager.getInstance(this);
        //初始化sdk。Initialization sdk.
        lelinkServiceManager.setLelinkSetting(lelinkSetting);
    }

    private void preInitX5Core() {
    }

    private void setJPush() {
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
    }

    /*
     * Provide the application instance.
     *
     * */
    public static MainApplication getApplication() {
        return mApplication;
    }

    /**
     * Initialises the translation SDK and builds a Translator whose direction follows the cached
     * language: when it is "zh-Hans", text goes from English to Chinese; otherwise it goes from
     * Chinese to English.
     */
    public void YouDaoTranslate() {
        try {
            YouDaoApplication.init(this, "YOUR_YOUDAO_APP_KEY");
            Cache cache = Cache.instance($).getCurrentCache();
            boolean toChinese = cache.getlanguage().equals("zh-Hans");
            Language from = LanguageUtils.getLangByName(!toChinese ? "中文" : "英文");
            Language to = LanguageUtils.getLangByName(toChinese ? "中文" : "英文");
            TranslateParameters tps = new TranslateParameters.Builder()
                    .source("安卓 时光迹 家庭版")
                    .from(from)
                    .to(to)
                    .build();
            translator = Translator.getInstance(tps);
        } catch (RuntimeException e) {
            // Any RuntimeException, including one from a null cached language, is swallowed here
            // and leaves translator as it was.
            e.fillInStackTrace();
        }
    }

    /**
     * Returns null until YouDaoTranslate has completed without an exception.
     */
    public Translator getTranslator() {
        return translator;
    }

    private void UmengShare() {
        String umeng_share_appkey = "YOUR_UMENG_APP_KEY";
        String umeng_share_appSecret = "umeng";
        // Initialises Umeng for phone devices with an empty push secret, then registers the keys
        // for the share platform.
        UMConfigure.init(this, umeng_share_appkey, umeng_share_appSecret, UMConfigure.DEVICE_TYPE_PHONE, "");
        // 微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /*
     * Provide your Creative SDK OAuth Client ID.
     */
    @Override
    public String getClientID() {
        return CREATIVE_SDK_CLIENT_ID;
    }

    /*
     * Provide your Creative SDK OAuth Cleint Secret.
     */
    @Override
    public String getClientSecret() {
        return CREATIVE_SDK_CLIENT_SECRET;
    }

    /*
     * Provide the additional scopes required by your application.
     */
    @Override
    public String[] getAdditionalScopesList() {
        return new String[0];
    }

    @Override
    public String getRedirectURI() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs and before any classes they contain are used.
        MultiDex.install(this);
    }

    /**
     * Each call throws UnsatisfiedLinkError if the library cannot be found, which would end
     * onCreate before push, sharing, TLS and casting are set up.
     */
    private void loadLibs() {
        System.loadLibrary("live-openh264");
        System.loadLibrary("QuCore-ThirdParty");
        System.loadLibrary("QuCore");

        System.loadLibrary("FaceAREngine");
        System.loadLibrary("AliFaceAREngine");
    }

    /**
     * 初始化retrofit
     */
    public void initNetwork(Context mContext) {
        //关闭log日志
        NetConfig.SHOW_NET_LOG = false;
        TokenInterceptor mTokenInterceptor = new TokenInterceptor(mContext);
        // Registers the token interceptor on the shared Retrofit builder before building, so the
        // built client includes it.
        RetrofitUtils.getInstance(mContext).addInterceptor(mTokenInterceptor).build();
    }

    /**
     * Builds a TLS context from the trust managers of the platform's default trust store (a null
     * KeyStore selects it) and installs its socket factory as the default for later
     * HttpsURLConnection instances; any failure is ignored and the previous default stays.
     */
    public static void handleSSLHandshake() {
        try {
            // Use the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    /**
     * Views of the floating player, looked up once when initFloatPlay first inflates the layout.
     */
    private CheckBox mCheckStartStop;
    private RelativeLayout mRltClose;
    private TextView mTextName;
    private TextView mTextTime;

    /**
     * Shared by initFloatPlay, setTimer and the view listeners; replaced for each new track and
     * released by the close button.
     */
    private MediaPlayer mMediaPlayer;
    private CountDownTimer mTimer;

    private IFloatWindow mFloatWindow;
    private View mMusicView;

    /**
     * Counts down the rest of the track and refreshes the time label every 100 ms. For example,
     * for a 180000 ms track at position 30000 the timer lasts 150000 ms, and each tick shows the
     * current second against 180 seconds via ComUtils.getTime.
     */
    private void setTimer(final int timeMax) {
        mTimer = new CountDownTimer(timeMax - mMediaPlayer.getCurrentPosition(), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mMediaPlayer != null) {
                    mTextTime.setText(ComUtils.getTime(mMediaPlayer.getCurrentPosition() / 1000) + "/" + ComUtils.getTime(timeMax / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Drops the finished timer so the field no longer points at it.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }.start();
    }

    /**
     * Shows the floating player and starts streaming the given url. The inflated view and the
     * tagged window are reused across calls, but a fresh MediaPlayer is created each time.
     */
    public void initFloatPlay(String url, final String name) throws IOException {
        if (mMusicView == null) {
            mMusicView = View.inflate(getApplicationContext(), R.layout.view_play_music, null);
            mCheckStartStop = mMusicView.findViewById(R.id.mCheckStartStop);
            mRltClose = mMusicView.findViewById(R.id.mRltClose);
            mTextName = mMusicView.findViewById(R.id.mTextName);
            mTextTime = mMusicView.findViewById(R.id.mTextTime);

            mCheckStartStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // A checked box means paused: checking pauses a playing track and unchecking
                    // resumes it.
                    if (isChecked) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                    } else {
                        mMediaPlayer.start();
                    }
                }
            });

            mRltClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing releases the player, removes the tagged window, clears mFloatWindow
                    // so updateFloatPlay does nothing, and stops the countdown.
                    mMediaPlayer.release();
                    FloatWindow.destroy(FLOAT_MUSIC);
                    mFloatWindow = null;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                }
            });
        }

        // The window is built only when none exists under FLOAT_MUSIC, for example on the first
        // call or after the close button destroyed it.
        if (FloatWindow.get(FLOAT_MUSIC) == null) {
            FloatWindow.with(getApplicationContext())
                    .setView(mMusicView)
                    .setX(0)
                    .setY(1, 1f)
                    .setWidth(0, 1f)
                    .setMoveType(1)
                    .setTag(FLOAT_MUSIC)
                    .setDesktopShow(true)
                    .build();
        }
        mFloatWindow = FloatWindow.get(FLOAT_MUSIC);
        mFloatWindow.show();

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            // The earlier track's countdown ends with it; the new track starts its own.
            if (mTimer != null) {
                mTimer.cancel();
            }
        }

        // Preparation is asynchronous, so the name label, the countdown and playback all start
        // only in onPrepared; the countdown length is taken from the prepared track's duration.
        mMediaPlayer.setDataSource(url);
        mMediaPlayer.prepareAsync();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mTextName.setText(name);
                setTimer(mediaPlayer.getDuration());
                mMediaPlayer.start();
            }
        });
    }

    /**
     * Moves the floating window vertically; does nothing before the window is shown or after it
     * has been closed.
     */
    public void updateFloatPlay(float y) {
        if (mFloatWindow != null) {
            mFloatWindow.updateY(1, y);
        }
    }
}
