// Stand-in for the JMessage SDK API (the SDK can't be had): a message that reached this user (or a receive error, with no message).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent extends MessageBaseEvent {

    /**
     * The message is dropped, while the SDK's MessageEvent returns it from getMessage.
     */
    public MessageEvent(int responseCode, String responseDesc, Message message) {
        super(responseCode, responseDesc);
    }
}
