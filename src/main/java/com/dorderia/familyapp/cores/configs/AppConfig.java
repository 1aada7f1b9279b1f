/*
 * Builds every backend address the app uses from one base address, and reads keys, ids and names
 * from a properties asset. initAppConfig loads the asset into the shared settings table, and
 * setting() looks values up with a fallback default, so getters called before initialisation or
 * after a failed load return the built-in defaults. getBaseUrl prefers the system property to the
 * asset value and strips trailing slashes, and url() appends a path that starts with "/", so each
 * endpoint getter is just the base plus a fixed path. The static retry counter is shared state
 * that callers increase and reset around their requests.
 */
package com.dorderia.familyapp.cores.configs;

import android.text.TextUtils;

import com.dorderia.familyapp.MainApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * Addresses, keys and ids of the app's backend. Every host is built from one base address: the
 * setting base_url in the asset app_config.properties, or, when set, the system property
 * familyapp.base_url, which runs and tests use to point the app at the local stand-in server
 * (stubs/server).
 */
public class AppConfig {

    /**
     * getBaseUrl checks this system property first, and any non-empty value overrides base_url
     * from the asset.
     */
    public static final String BASE_URL_PROPERTY = "familyapp.base_url";
    /**
     * Asset name that initAppConfig opens through the application's AssetManager.
     */
    static final String SETTINGS_ASSET = "app_config.properties";
    /**
     * Used when neither the system property nor base_url has a non-empty value.
     */
    static final String DEFAULT_BASE_URL = "http://localhost:8090";

    /**
     * Shared table that setting() reads; it starts empty, so every lookup falls back to its
     * default until initAppConfig replaces it.
     */
    static Properties settings = new Properties();
    /**
     * Automatic retries done after a timeout; the screens allow one before they give up.
     */
    static int requestTimes = 0;

    /**
     * Fills a new Properties from the asset and then assigns it in one step; any exception is
     * printed and leaves the new table empty. It also resets the retry counter to zero.
     */
    public static void initAppConfig() {
        Properties p = new Properties();
        try {
            InputStream in = MainApplication.getApplication().getAssets().open(SETTINGS_ASSET);
            try {
                p.load(in);
            } finally {
                // Closed in finally so the stream is released even when load throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned even after a failure, which replaces any settings loaded earlier with an empty
        // table and sends every setting back to its default.
        settings = p;
        requestTimes = 0;
    }

    /**
     * Returns the trimmed value, or defaultValue when the key is missing or empty; a value of only
     * spaces is not empty to isEmpty, so it comes back as "" after the trim.
     */
    static String setting(String key, String defaultValue) {
        String value = settings.getProperty(key);
        return TextUtils.isEmpty(value) ? defaultValue : value.trim();
    }

    /**
     * The base address without a trailing slash.
     */
    public static String getBaseUrl() {
        // The property is read on every call, so setting it at runtime redirects all URLs built
        // afterwards without reloading the asset.
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            base = setting("base_url", DEFAULT_BASE_URL);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * path must start with "/", because nothing else puts a separator between the base and the
     * path.
     */
    static String url(String path) {
        return getBaseUrl() + path;
    }

    /* -----------------------------
     * Hosts (Retrofit base URLs end with "/")
     * ----------------------------- */

    public static String getconfigHost() {
        // All five host getters resolve to the same root, the base address plus "/".
        return url("/");
    }

    public static String getLSHost() {
        return url("/");
    }

    public static String getCreateMomentHost() {
        return url("/");
    }

    public static String getMomentApiHost() {
        return url("/");
    }

    public static String getShareHost() {
        return url("/");
    }

    /**
     * S3 endpoint for the upload client, used with path-style access.
     */
    public static String getS3Endpoint() {
        // Unlike the hosts, this has no trailing slash, because getBaseUrl strips it.
        return getBaseUrl();
    }

    /**
     * Public URL of an uploaded object is this prefix plus its key.
     */
    public static String getASWResultUrl() {
        return url("/" + getBucketName() + "/");
    }

    /**
     * PubNub origin, host and port without a scheme.
     */
    public static String getPubNubOrigin() {
        return getBaseUrl().replaceFirst("^[a-zA-Z]+://", "");
    }

    /* -----------------------------
     * Keys and ids
     * ----------------------------- */

    public static String getBucketName() {
        // Each key and id getter reads its setting through setting(), so the literal is returned
        // whenever the key is missing or empty in the asset.
        return setting("s3.bucket", "familyapp-media");
    }

    public static String getAWSAccessKey() {
        return setting("s3.access_key", "YOUR_AWS_ACCESS_KEY");
    }

    public static String getAWSSecretKey() {
        return setting("s3.secret_key", "YOUR_AWS_SECRET_KEY");
    }

    public static String getSubscribeKey() {
        return setting("pubnub.subscribe_key", "YOUR_PUBNUB_SUBSCRIBE_KEY");
    }

    public static String getPublishKey() {
        return setting("pubnub.publish_key", "YOUR_PUBNUB_PUBLISH_KEY");
    }

    public static String getChannel() {
        return setting("pubnub.channel", "familyapp-global");
    }

    public static String getTalkingDataId() {
        return setting("talkingdata.id", "YOUR_TALKINGDATA_ID");
    }

    public static int getRequestTimes() {
        return requestTimes;
    }

    public static void addRequestTimes() {
        // Only initAppConfig and resetRequestTimes set it back to zero, and nothing here caps it.
        requestTimes++;
    }

    public static void resetRequestTimes() {
        requestTimes = 0;
    }

    /* -----------------------------
     * App version and registration
     * ----------------------------- */

    public static String getUpdateAppUrl() {
        // Endpoint getters rebuild their string on every call, so they follow any later change to
        // the base address.
        return url("/app/version");
    }

    /**
     * channel and code go into the query as given; the caller encodes them.
     */
    public static String getRegisterInfoUrl(String channel, String code) {
        // With channel "a" and code "b" this gives the base plus
        // "/register/info?channel=a&code=b"; a null argument is concatenated as the text "null".
        return url("/register/info?channel=" + channel + "&code=" + code);
    }

    public static String getSignUpParentUrl() {
        return url("/parent/signup");
    }

    public static String getRegisterParentUrl() {
        return url("/parent/register");
    }

    public static String getGetChildparentsUrl() {
        return url("/child/parents");
    }

    public static String getAddChildUrl() {
        return url("/parent/addchild");
    }

    public static String getAddLinkedChildUrl() {
        return url("/parent/addlinkedchild");
    }

    /* -----------------------------
     * Account
     * ----------------------------- */

    public static String getLogonUrl() {
        return url("/user/logon");
    }

    public static String getLoginUrl() {
        return url("/user/login");
    }

    public static String getLogoutUrl() {
        return url("/user/logout");
    }

    public static String getMeInfoUrl() {
        return url("/user/meinfo");
    }

    public static String getPostUserInfoUrl() {
        return url("/user/edit");
    }

    public static String getPostUserImageUrl() {
        return url("/user/postimage");
    }

    public static String getChangePasswordUrl() {
        return url("/user/changepassword");
    }

    public static String getResetPasswordUrl() {
        return url("/user/resetpassword");
    }

    /**
     * Web page where a user asks for a new password by email.
     */
    public static String getForgotPasswordUrl() {
        return url("/user/forgotpassword");
    }

    public static String getUserImageUrl() {
        return url("/user/image");
    }

    public static String getScanUrl() {
        return url("/qrcode/scan");
    }

    public static String getScanAddChildUrl() {
        return url("/qrcode/scanchild");
    }

    public static String getInvitationCodeStateUrl() {
        return url("/invitation/state");
    }

    public static String getClassConfigUrl() {
        return url("/class/config");
    }

    /* -----------------------------
     * Children
     * ----------------------------- */

    public static String getChildListUrl() {
        return url("/child/list");
    }

    public static String getChildFamilyListUrl() {
        return url("/child/family");
    }

    public static String getChildImageUrl() {
        return url("/child/image");
    }

    public static String getChildInfoUrl() {
        return url("/child/info");
    }

    public static String getChildClassesUrl() {
        return url("/child/classes");
    }

    public static String getRemoveClassUrl() {
        return url("/child/removeclass");
    }

    public static String getRemoveFamilyMemberUrl() {
        return url("/child/removefamily");
    }

    public static String getRemoveChildUrl() {
        return url("/child/remove");
    }

    public static String getPostChildInfoUrl() {
        return url("/child/edit");
    }

    public static String getPostChildImageUrl() {
        return url("/child/postimage");
    }

    public static String getUpdateArchiveStatusUrl() {
        return url("/child/archive");
    }

    /* -----------------------------
     * Moments and notifications
     * ----------------------------- */

    public static String getMomentsUrl() {
        return url("/moment/list");
    }

    public static String getCreateMomentUrl() {
        return url("/moment/create");
    }

    public static String getMomentDetailUrl() {
        return url("/moment/detail");
    }

    public static String getDeleteMomentUrl() {
        return url("/moment/delete");
    }

    public static String getCreateLikeUrl() {
        return url("/moment/like");
    }

    public static String getDeleteLikeUrl() {
        return url("/moment/unlike");
    }

    public static String getCreateCommentUrl() {
        return url("/moment/comment");
    }

    public static String getDeleteCommentUrl() {
        return url("/moment/deletecomment");
    }

    public static String getGetSkillListUrl() {
        return url("/skill/list");
    }

    public static String getGetMsgListUrl() {
        return url("/notification/list");
    }

    public static String getReadAllNotificationUrl() {
        return url("/notification/readall");
    }

    public static String getReadNotificationUrl() {
        return url("/notification/read");
    }

    public static String getMsgCountUrl() {
        return url("/notification/count");
    }

    /* -----------------------------
     * Messages
     * ----------------------------- */

    public static String getMessageTokenUrl() {
        return url("/message/token");
    }

    public static String getClassChannelUrl() {
        return url("/message/classchannels");
    }

    public static String getMessageListUrl() {
        return url("/message/list");
    }

    public static String getDialogHistoryUrl() {
        return url("/message/dialog");
    }

    public static String getConversationHistoryUrl() {
        return url("/message/conversations");
    }

    public static String getSendTextMessageUrl() {
        return url("/message/send");
    }

    public static String getSendPicMessageUrl() {
        return url("/message/sendpicture");
    }

    public static String getContactUrl() {
        return url("/message/contacts");
    }

    public static String getReadAnnouncementUrl() {
        return url("/message/readannouncement");
    }
}
