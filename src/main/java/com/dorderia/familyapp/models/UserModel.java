/*
 * Every request method builds a body of its own fields and hands it to post or postOk, or for
 * logout to $.post directly; getPostBody then adds AccessCode, userId and language from the stored
 * session. post reads the answer's isSuccess flag and passes a successful response to an OnData
 * callback, which extracts the payload and reports to the listener. The session and the cached
 * MeInfoModel, MessageTokenModel and ClassConfigList live both in static fields and in app props,
 * so saveSession, clearSession and the fetch methods update both together.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.cores.utils.PermissonUtils;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's session (access code and user id, kept in app props under
 * APP_PROP_CURRENT_USER) plus the account, child, message and comment requests. Each request
 * answers through the listener once: a server error message as sent, the raw body on HTTP failure,
 * or the exception's message when the response cannot be read.
 */
public class UserModel extends BaseModel {

    /**
     * Set only on the object built in saveSession. Objects made by instance leave these fields
     * null and read the session through getCurrentUser.
     */
    String accessCode;
    String userId;

    /**
     * Transient, so a UserModel restored from serialization has none, and isLogin checks for that
     * before using it.
     */
    transient IAppPropManager appPropManager;

    public UserModel(SNManager $) {
        super($);
        appPropManager = ManagerFactory.instance($).createAppPropManager();
    }

    /**
     * Returns a new object on every call; the session itself lives in app props.
     */
    public static UserModel instance(SNManager $) {
        return new UserModel($);
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reads the stored user from app props on each call. Callers here treat a null result as
     * signed out.
     */
    public UserModel getCurrentUser() {
        return appPropManager.getCurrentUser();
    }

    /**
     * True when this object, or else the stored current user, holds an access code.
     */
    public boolean isLogin() {
        // The object's own access code wins, so a session object reports signed in without reading
        // app props.
        if (isNotNullStr(accessCode)) {
            return true;
        }
        if (appPropManager == null) {
            return false;
        }
        UserModel user = getCurrentUser();
        return user != null && isNotNullStr(user.getAccessCode());
    }

    /* -----------------------------
     *
     * Requests
     *
     * ----------------------------- */

    /**
     * Reads a response whose isSuccess is true.
     */
    interface OnData {
        /**
         * Any exception thrown here, such as one for a missing key, is caught by post and reported
         * as an error carrying its message.
         */
        void onData(JSONObject result) throws Exception;
    }

    void post(String url, HashMap<String, String> bodys, final AsyncManagerListener listener, final OnData onData) {
        // getPostBody runs now, when the request is made, so the body carries the session as it
        // stands at call time.
        $.post(url, getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                try {
                    // The parse, the isSuccess read and onData share one try. An exception from
                    // any of them, such as a missing isSuccess, errMsg or payload key, ends in
                    // callBackError with the exception's message.
                    JSONObject result = $.util.jsonParse(body);
                    if (result.getBoolean("isSuccess")) {
                        onData.onData(result);
                    } else {
                        callBackError(listener, result.getString("errMsg"));
                    }
                } catch (Exception e) {
                    callBackError(listener, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                // A null body reads as "" through AsyncManagerResult.getMessage.
                callBackError(listener, body);
            }
        });
    }

    /**
     * Posts and reports success with no payload.
     */
    void postOk(String url, HashMap<String, String> bodys, final AsyncManagerListener listener) {
        // Used for requests whose response carries nothing the caller needs; only isSuccess is
        // checked.
        post(url, bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) {
                callBackSuccess(listener);
            }
        });
    }

    /**
     * Stores the session from data {accessCode, userId}. The message token of an earlier user is
     * dropped, so the next reqMessageToken fetches this user's.
     */
    void saveSession(JSONObject data) throws Exception {
        // A fresh object carries just the two fields into app props, and this object's own fields
        // stay unset.
        UserModel user = new UserModel($);
        // getString throws when either key is missing, and post reports that as an error with
        // nothing stored.
        user.accessCode = data.getString("accessCode");
        user.userId = data.getString("userId");
        appPropManager.setCurrentUser(user);
        // Nulling the static copy matters as much as removing the stored one. While the static
        // copy is set, getCurrentMessageTokenModel returns it without looking at app props.
        MessageTokenModel.currentMessageTokenModel = null;
        appPropManager.removeCurrentMessageTokenModel();
    }

    /**
     * Clears the user, the MeInfoModel and the message token, each in both its static copy and app
     * props. A class config stored by reqClassConfig is left in place.
     */
    void clearSession() {
        appPropManager.removeCurrentUser();
        MeInfoModel.currentMeInfo = null;
        appPropManager.removeCurrentMeInfo();
        MessageTokenModel.currentMessageTokenModel = null;
        appPropManager.removeCurrentMessageTokenModel();
    }

    /**
     * type is "0" for an email account and "1" for a phone account ("<country code>-<number>").
     */
    public void logon(String type, String account, String pwd, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("LogonType", type);
        bodys.put("Account", account);
        bodys.put("Password", pwd);
        // saveSession stores the new session before the listener hears of it, so the listener can
        // already send signed-in requests.
        post(AppConfig.getLogonUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                saveSession(result.getJSONObject("data"));
                callBackSuccess(listener);
            }
        });
    }

    /**
     * Logs on with a parent's logon name while registering through the scanned child.
     */
    public void login(String logonName, String pwd, String childId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("LogonName", logonName);
        bodys.put("Password", pwd);
        bodys.put("ChildId", childId);
        // Handles the answer the same way as logon, against the login endpoint and with the child
        // id sent along.
        post(AppConfig.getLoginUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                saveSession(result.getJSONObject("data"));
                callBackSuccess(listener);
            }
        });
    }

    /**
     * The local session is cleared whatever the server answers.
     */
    public void logout(final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        // Calls $.post directly instead of post, so the body's isSuccess is never read and any
        // successful HTTP answer counts as logged out. The body is built before the callback runs,
        // so it still carries the AccessCode being ended.
        $.post(AppConfig.getLogoutUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                clearSession();
                callBackSuccess(listener);
            }

            @Override
            public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                // The failure path clears the session too, then passes the raw body as the error.
                clearSession();
                callBackError(listener, body);
            }
        });
    }

    /**
     * Parses data into a new MeInfoModel through fromJson and stores it as both the static current
     * info and the app-props copy before calling back. withResult only decides whether the
     * listener also receives the model.
     */
    void reqMeInfo(final AsyncManagerListener listener, final boolean withResult) {
        post(AppConfig.getMeInfoUrl(), new HashMap<String, String>(), listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                MeInfoModel meInfo = new MeInfoModel($);
                meInfo.fromJson(result.getJSONObject("data"));
                MeInfoModel.currentMeInfo = meInfo;
                appPropManager.setCurrentMeInfo(meInfo);
                if (withResult) {
                    callBackSuccessResult(listener, meInfo);
                } else {
                    callBackSuccess(listener);
                }
            }
        });
    }

    /**
     * Loads the profile into MeInfoModel's current info.
     */
    public void reqMeInfo(AsyncManagerListener listener) {
        reqMeInfo(listener, false);
    }

    /**
     * As reqMeInfo, and hands the MeInfoModel to the listener.
     */
    public void reqMeInfoAgain(AsyncManagerListener listener) {
        reqMeInfo(listener, true);
    }

    public void reqPostUserInfo(String firstName, String lastName, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("FirstName", firstName);
        bodys.put("LastName", lastName);
        postOk(AppConfig.getPostUserInfoUrl(), bodys, listener);
    }

    public void reqPostUserImage(String base64Image, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("Image", base64Image);
        // The base64 text is sent as a plain form value under "Image", the same key the
        // child-image and picture-message uploads use.
        postOk(AppConfig.getPostUserImageUrl(), bodys, listener);
    }

    public void reqChangePasswordPassword(String oldPwd, String newPwd, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("OldPassword", oldPwd);
        bodys.put("NewPassword", newPwd);
        // Both passwords go as plain body fields, and the answer is checked only for isSuccess.
        postOk(AppConfig.getChangePasswordUrl(), bodys, listener);
    }

    public void resetPassword(String email, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("Email", email);
        // With no one signed in, getPostBody adds no AccessCode or userId here, only the language
        // when cached.
        postOk(AppConfig.getResetPasswordUrl(), bodys, listener);
    }

    /**
     * Stores every customer's class settings for PermissonUtils, and the current customer's as
     * the current class config.
     */
    public void reqClassConfig(final AsyncManagerListener listener) {
        post(AppConfig.getClassConfigUrl(), new HashMap<String, String>(), listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // getJSONArray throws when data is missing or is not an array, and post reports
                // that as an error with nothing saved.
                JSONArray data = result.getJSONArray("data");
                List<ClassConfigList> configs = new ArrayList<ClassConfigList>();
                // Read once before the loop. When it is null no config can match, and the first
                // one is chosen.
                MeInfoModel meInfo = MeInfoModel.instance($).getCurrentMeInfo();
                ClassConfigList current = null;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dic = data.getJSONObject(i);
                    ClassConfigList config = new ClassConfigList($);
                    config.setCustomerId(dic.getString("customerId"));
                    config.setModel(dic.getJSONArray("model"));
                    configs.add(config);
                    // The first config is taken at once, and a later one replaces it whenever its
                    // customerId equals the current MeInfo's. For configs A, B and C with MeInfo
                    // customer B, current ends as B; with no match it stays A. An empty array
                    // leaves current null.
                    if (current == null || (meInfo != null && config.getCustomerId().equals(meInfo.getCustomerId()))) {
                        current = config;
                    }
                }
                // All configs are handed to PermissonUtils, even when none matches.
                PermissonUtils.saveClassConfigList(configs);
                // With an empty array the previous current class config is kept, yet the listener
                // still gets success with an empty list.
                if (current != null) {
                    ClassConfigList.currentClassConfigList = current;
                    appPropManager.setCurrentClassConfigList(current);
                }
                callBackSuccessResult(listener, configs);
            }
        });
    }

    /* -----------------------------
     * QR codes and invitations
     * ----------------------------- */

    /**
     * Success carries the child id of the code in getMessage().
     */
    public void scan(String qrText, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("QrCode", qrText);
        post(AppConfig.getScanUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // The id travels in getMessage, and getResult stays null.
                callBackSuccess(listener, result.getJSONObject("data").getString("childId"));
            }
        });
    }

    public void scanAddChild(String qrText, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("QrCode", qrText);
        post(AppConfig.getScanAddChildUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // All four keys are required; a missing one throws and is reported as an error.
                JSONObject data = result.getJSONObject("data");
                ScanChild scanChild = new ScanChild($);
                scanChild.setChildId(data.getString("childId"));
                scanChild.setFirstName(data.getString("firstName"));
                scanChild.setLastName(data.getString("lastName"));
                scanChild.setHeaderImage(data.getString("headerImage"));
                callBackSuccessResult(listener, scanChild);
            }
        });
    }

    /**
     * channel is the invitation's email or "<country code>-<phone>", or the user's logon name.
     */
    public void updateInvitationCodeState(String channel, String childId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("Channel", channel);
        bodys.put("ChildId", childId);
        postOk(AppConfig.getInvitationCodeStateUrl(), bodys, listener);
    }

    /* -----------------------------
     * Children
     * ----------------------------- */

    public void reqUserInfo(String childRequestId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        post(AppConfig.getChildInfoUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                JSONObject data = result.getJSONObject("data");
                Child child = new Child($);
                // optString yields "" for a missing nickName. follows and classes use getInt,
                // which throws when a value is absent or not numeric and turns the answer into an
                // error.
                child.setNickName(data.optString("nickName"));
                child.setFollows(data.getInt("follows"));
                child.setClasses(data.getInt("classes"));
                callBackSuccessResult(listener, child);
            }
        });
    }

    public void reqClassesList(String childRequestId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        post(AppConfig.getChildClassesUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                JSONArray data = result.getJSONArray("data");
                List<ChildClassList> list = new ArrayList<ChildClassList>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dic = data.getJSONObject(i);
                    ChildClassList classList = new ChildClassList($);
                    // Each element must carry paChildId and classLists, and the list keeps the
                    // server's order.
                    classList.setPaChildId(dic.getString("paChildId"));
                    classList.setClassLists(dic.getJSONArray("classLists"));
                    list.add(classList);
                }
                callBackSuccessResult(listener, list);
            }
        });
    }

    public void reqRemoveClass(String paChildId, String childId, String customerId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", paChildId);
        bodys.put("ChildId", childId);
        bodys.put("CustomerId", customerId);
        postOk(AppConfig.getRemoveClassUrl(), bodys, listener);
    }

    public void reqRemoveFamilyMember(String childRequestId, String userId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        bodys.put("MemberUserId", userId);
        postOk(AppConfig.getRemoveFamilyMemberUrl(), bodys, listener);
    }

    public void reqRemoveChild(String childRequestId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        postOk(AppConfig.getRemoveChildUrl(), bodys, listener);
    }

    /**
     * dob is "yyyy-MM-dd" and gender "F" or "M".
     */
    public void reqPostChildInfo(String childRequestId, String firstName, String lastName, String dob, String gender,
                                 String headerImage, AsyncManagerListener listener) {
        // Sends every profile field on each call, to the same URL that reqPostChildNickName uses
        // with only a nickname.
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        bodys.put("FirstName", firstName);
        bodys.put("LastName", lastName);
        bodys.put("Dob", dob);
        bodys.put("Gender", gender);
        bodys.put("HeaderImage", headerImage);
        postOk(AppConfig.getPostChildInfoUrl(), bodys, listener);
    }

    /**
     * Sets only the child's nickname, through the same edit request.
     */
    public void reqPostChildNickName(String childRequestId, String nickName, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        bodys.put("NickName", nickName);
        // Only PaChildId and NickName are sent, so the other profile keys are absent from this
        // body.
        postOk(AppConfig.getPostChildInfoUrl(), bodys, listener);
    }

    /**
     * Success carries the child's new headerImage in getMessage().
     */
    public void reqPostChildImage(String childRequestId, String base64Image, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", childRequestId);
        bodys.put("Image", base64Image);
        post(AppConfig.getPostChildImageUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // The new headerImage string comes back through getMessage, with getResult null.
                callBackSuccess(listener, result.getJSONObject("data").getString("headerImage"));
            }
        });
    }

    /**
     * status "1" makes the family member active, "0" archives it.
     */
    public void reqUpdateArchiveStatus(String familyRequestId, String userId, String status, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId", familyRequestId);
        bodys.put("MemberUserId", userId);
        bodys.put("Status", status);
        // status is sent as the string given; nothing here checks that it is "0" or "1".
        postOk(AppConfig.getUpdateArchiveStatusUrl(), bodys, listener);
    }

    /* -----------------------------
     * Notifications and comments
     * ----------------------------- */

    public void readNotification(String notificationId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("NotificationId", notificationId);
        postOk(AppConfig.getReadNotificationUrl(), bodys, listener);
    }

    /**
     * Success carries the number of unread notifications in getMessage(), e.g. "0".
     */
    public void reqMsgCount(final AsyncManagerListener listener) {
        post(AppConfig.getMsgCountUrl(), new HashMap<String, String>(), listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // The int count is turned into text to fit the message slot, so a count of 12
                // arrives as "12". getInt throws when count is absent, which ends in an error.
                callBackSuccess(listener, String.valueOf(result.getJSONObject("data").getInt("count")));
            }
        });
    }

    /**
     * replyCommentId is "" for a comment on the moment itself; one of comment and audioUrl is "".
     */
    public void sendReplyComment(String momentId, String replyCommentId, String comment, String audioUrl,
                                 AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("MomentId", momentId);
        // Every key is always sent, even when its value is "", so the server sees an empty
        // ReplyCommentId for a top-level comment.
        bodys.put("ReplyCommentId", replyCommentId);
        bodys.put("Comment", comment);
        bodys.put("AudioCommentURL", audioUrl);
        postOk(AppConfig.getCreateCommentUrl(), bodys, listener);
    }

    public void deleteReplyComment(String momentCommentId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("MomentCommentId", momentCommentId);
        postOk(AppConfig.getDeleteCommentUrl(), bodys, listener);
    }

    /* -----------------------------
     * Messages
     * ----------------------------- */

    /**
     * Stores the user's channel_id and user_id as the current MessageTokenModel.
     */
    public void reqMessageToken(final AsyncManagerListener listener) {
        post(AppConfig.getMessageTokenUrl(), new HashMap<String, String>(), listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // The parsed token replaces the static copy and the app-props copy together, so
                // later getCurrentMessageTokenModel calls return it on any instance.
                JSONObject data = result.getJSONObject("data");
                MessageTokenModel token = new MessageTokenModel($);
                token.setChannel_id(data.getString("channel_id"));
                token.setUser_id(data.getString("user_id"));
                MessageTokenModel.currentMessageTokenModel = token;
                appPropManager.setCurrentMessageTokenModel(token);
                callBackSuccess(listener);
            }
        });
    }

    /**
     * The result is a modifiable List<String> of the user's class channel ids.
     */
    public void reqClassChannel(String channelId, String userId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("ChannelId", channelId);
        bodys.put("UserId", userId);
        post(AppConfig.getClassChannelUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                JSONArray data = result.getJSONArray("data");
                // Built fresh for each answer, so the caller may change it. A data value that is
                // not an array throws and becomes an error.
                List<String> channels = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    channels.add(data.getString(i));
                }
                callBackSuccessResult(listener, channels);
            }
        });
    }

    /**
     * The result is the JSONArray of the channel's messages.
     */
    public void reqMessageList(String channelId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("ChannelId", channelId);
        post(AppConfig.getMessageListUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // The array is passed on without parsing, so callers read the message fields
                // themselves.
                callBackSuccessResult(listener, result.getJSONArray("data"));
            }
        });
    }

    /**
     * dialogId joins the two channel ids with "_"; the result is the JSONArray of their messages.
     */
    public void reqDialogHistory(String dialogId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("DialogId", dialogId);
        post(AppConfig.getDialogHistoryUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                callBackSuccessResult(listener, result.getJSONArray("data"));
            }
        });
    }

    public void reqConversationHistory(final AsyncManagerListener listener) {
        post(AppConfig.getConversationHistoryUrl(), new HashMap<String, String>(), listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                callBackSuccessResult(listener, result.getJSONArray("data"));
            }
        });
    }

    public void reqSendTextMessage(String toChannelId, String text, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("ToChannelId", toChannelId);
        bodys.put("Text", text);
        postOk(AppConfig.getSendTextMessageUrl(), bodys, listener);
    }

    public void reqSendPicMessage(String toChannelId, String base64Image, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("ToChannelId", toChannelId);
        // Image data goes under the same "Image" key that reqPostUserImage uses.
        bodys.put("Image", base64Image);
        postOk(AppConfig.getSendPicMessageUrl(), bodys, listener);
    }

    /**
     * The result is the JSONObject {family, classes, subscriber}.
     */
    public void reqContactToken(String channelId, String userId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("ChannelId", channelId);
        bodys.put("UserId", userId);
        post(AppConfig.getContactUrl(), bodys, listener, new OnData() {
            @Override
            public void onData(JSONObject result) throws Exception {
                // The object is passed on without parsing; a data value that is not an object
                // throws and becomes an error.
                callBackSuccessResult(listener, result.getJSONObject("data"));
            }
        });
    }

    public void readAnnounceMent(String announcementId, AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("AnnouncementId", announcementId);
        postOk(AppConfig.getReadAnnouncementUrl(), bodys, listener);
    }
}
