// Stand-in for the JMessage SDK API (the SDK can't be had): chat room messages that reached this user.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class ChatRoomMessageEvent extends MessageBaseEvent {

    /**
     * The messages are dropped; the SDK's ChatRoomMessageEvent returns them from getMessages.
     */
    public ChatRoomMessageEvent(int responseCode, String responseDesc, List<Message> messages) {
        super(responseCode, responseDesc);
    }
}
