// Stand-in for the JMessage SDK internals (the SDK can't be had): takes the sender's profile for a contact event (types 5 and 6) of the sync protocol.
package cn.jpush.im.android.helpers.event;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.protocol.sync.event.EventMessage;

final class EventUserInfoCallback extends GetUserInfoCallback {

    private final EventMessage event;

    EventUserInfoCallback(EventMessage event) {
        super(false);
        this.event = event;
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, UserInfo info) {
        Logger.info("EventUserInfoCallback", "event " + event.getEventId() + " type " + event.getEventType()
                + " from " + (info != null ? info.getUserName() : String.valueOf(event.getFromUid())) + ": " + event.getDescription());
    }
}
