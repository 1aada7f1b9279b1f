// Stand-in for the JMessage SDK internals (the SDK can't be had): takes the refreshed friend list after a friend event (type 7) and marks those users as friends.
package cn.jpush.im.android.helpers.event;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.protocol.sync.event.EventMessage;

import java.util.List;

final class FriendListSyncCallback extends GetUserInfoListCallback {

    private final EventMessage event;

    FriendListSyncCallback(SystemEventHandler handler, EventMessage event) {
        super(false);
        this.event = event;
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, List<UserInfo> friends) {
        if (responseCode != 0 || friends == null) {
            Logger.warn("FriendListSyncCallback", "friend list of event " + event.getEventId() + " failed: " + responseMessage);
            return;
        }
        for (UserInfo friend : friends) {
            if (friend instanceof UserEntity) {
                ((UserEntity) friend).setFriend(true);
            }
        }
    }
}
