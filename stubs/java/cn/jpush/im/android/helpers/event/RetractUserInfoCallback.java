// Stand-in for the JMessage SDK internals (the SDK can't be had): takes the conversation partner's profile that a retract event (55) needs, then carries the retract out.
package cn.jpush.im.android.helpers.event;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.protocol.sync.event.EventMessage;

final class RetractUserInfoCallback extends GetUserInfoCallback {

    private final EventMessage event;
    private final UserEntity fromUser;

    RetractUserInfoCallback(EventMessage event, UserEntity fromUser) {
        super(false);
        this.event = event;
        this.fromUser = fromUser;
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, UserInfo info) {
        if (responseCode != 0 || !(info instanceof UserEntity)) {
            Logger.warn("RetractUserInfoCallback", "no partner for retract event " + event.getEventId() + ": " + responseMessage);
            return;
        }
        SystemEventHandler.processMessageRetract(event, fromUser, (UserEntity) info);
    }
}
