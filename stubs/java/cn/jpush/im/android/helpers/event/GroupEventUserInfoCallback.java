// Stand-in for the JMessage SDK internals (the SDK can't be had): takes the profiles of the members a group event names, then hands the event to SystemEventHandler.
// The service is in-process, so the numbers of the group event types are the stand-in's own: 8 members added,
// 9 a member left, 10 members removed, 11 keepers changed and 12 members silenced (the event's extra is then
// 1 for on and 2 for off); 65, 80, 82 and 85 carry group changes that need no member names.
package cn.jpush.im.android.helpers.event;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.protocol.sync.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

final class GroupEventUserInfoCallback extends GetUserInfoListCallback {

    private final SystemEventHandler handler;
    private final EventMessage event;

    GroupEventUserInfoCallback(SystemEventHandler handler, EventMessage event) {
        super(false);
        this.handler = handler;
        this.event = event;
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, List<UserInfo> users) {
        List<Long> memberIds = event.getToUidList() != null ? event.getToUidList() : new ArrayList<Long>();
        List<String> memberNames = new ArrayList<>();
        if (users != null) {
            for (UserInfo user : users) {
                memberNames.add(user.getDisplayName(true));
            }
        }
        long operator = event.getFromUid();
        long gid = event.getGid();
        long msgId = event.getMsgId();
        long time = event.getCtime();
        switch (event.getEventType()) {
            case 8:
                handler.addGroupMembers(operator, gid, msgId, memberIds, memberNames, time, event.getDescription());
                break;
            case 9:
                SystemEventHandler.dispatchMemberExit(handler, operator, gid, msgId, memberIds, memberNames, time, event.getDescription());
                break;
            case 10:
                SystemEventHandler.dispatchMemberRemoved(handler, operator, gid, msgId, memberIds, memberNames, time, event.getDescription());
                break;
            case 11:
                SystemEventHandler.dispatchKeeperChange(handler, operator, gid, msgId, memberIds, memberNames, time, event.getExtra());
                break;
            case 12:
                SystemEventHandler.dispatchKeepSilence(handler, operator, gid, msgId, memberIds, memberNames, time, event.getExtra());
                break;
            default:
                Logger.debug("GroupEventUserInfoCallback", "group event " + event.getEventType() + " of group " + gid);
                break;
        }
    }
}
