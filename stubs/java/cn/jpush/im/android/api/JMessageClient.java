// Stand-in for the JMessage SDK's client API (the SDK and its chat service can't be had). It works against the
// in-process service (LocalIMService): users register and log in there, conversations and their messages are
// kept in memory per user, and a sent message is delivered to its receiver, whose registered event receivers
// get a MessageEvent through the SDK's EventBus when that receiver is the user logged in here.
package cn.jpush.im.android.api;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetGroupInfoListCallback;
import cn.jpush.im.android.api.callback.GetNoDisturbListCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.conversation2.ConversationManager;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.SessionHelper;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

public final class JMessageClient {

    public static void register(String username, String password, BasicCallback callback) {
        int code = LocalIMService.register(username, password, null);
        FeatureFlags.notifyResult(callback, code, code == 0 ? "Success" : "register failed");
    }

    public static void login(String username, String password, BasicCallback callback) {
        int code = LocalIMService.checkPassword(username, password, null);
        if (code == 0) {
            UserEntity user = LocalIMService.findUser(username, null);
            IMConfig.setSession(user.getUserID(), user.getUserName());
        }
        FeatureFlags.notifyResult(callback, code, code == 0 ? "Success" : "login failed");
    }

    public static void logout() {
        exitConversation();
        SessionHelper.clearLoginState();
    }

    /** The logged-in user, null when nobody is. */
    public static UserInfo getMyInfo() {
        long uid = IMConfig.getUid();
        return uid == 0L ? null : LocalIMService.findUser(uid);
    }

    public static void getUserInfo(String username, GetUserInfoCallback callback) {
        getUserInfo(username, null, callback);
    }

    public static void getUserInfo(String username, String appKey, GetUserInfoCallback callback) {
        new GetUserInfoTask(username, appKey, callback, true, false, false).execute();
    }

    public static Conversation getSingleConversation(String username, String appKey) {
        return ConversationManager.getInstance().getSingleConversation(username, appKey);
    }

    /** The logged-in user's conversations, the latest first. */
    public static List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(ConversationManager.getInstance().getConversationList());
    }

    /**
     * Sends a message made by Conversation.createSendMessage: it is delivered through the in-process service,
     * gets its send status, and its send-complete callback is told the result.
     */
    public static void sendMessage(Message message) {
        MessageEntity entity = (MessageEntity) message;
        int code;
        if (!FeatureFlags.isEnabled("sendMessage")) {
            code = LocalIMService.NOT_LOGGED_IN;
        } else {
            entity.setStatus(MessageStatus.send_going);
            code = LocalIMService.deliver(entity);
        }
        entity.setStatus(code == 0 ? MessageStatus.send_success : MessageStatus.send_fail);
        FeatureFlags.notifyResult(entity.getOnSendCompleteCallback(), code, code == 0 ? "Success" : "send failed");
    }

    /** Messages of this conversation raise no notification while it is on screen. */
    public static void enterSingleConversation(String username, String appKey) {
        AppContext.currentConversationKey = username + LocalIMService.appKeyOrDefault(appKey);
        Conversation conversation = getSingleConversation(username, appKey);
        if (conversation != null) {
            conversation.resetUnreadCount();
        }
    }

    public static void exitConversation() {
        AppContext.currentConversationKey = null;
    }

    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    public static void getBlacklist(GetUserInfoListCallback callback) {
        new GetBlackListTask(callback, true).execute();
    }

    public static void getNoDisturblist(GetNoDisturbListCallback callback) {
        new GetNoDisturbListTask(callback, true).execute();
    }

    public static void getBlockedGroupsList(GetGroupInfoListCallback callback) {
        new GetBlockedGroupsTask(callback, true).execute();
    }
}
