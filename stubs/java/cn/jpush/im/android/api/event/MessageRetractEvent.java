// Stand-in for the JMessage SDK API (the SDK can't be had): a message of a conversation was taken back by its sender.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

public class MessageRetractEvent {

    /**
     * Both arguments are dropped, while the SDK's event returns them from getConversation and
     * getRetractedMessage.
     */
    public MessageRetractEvent(Conversation conversation, Message retractedMessage) {
    }
}
