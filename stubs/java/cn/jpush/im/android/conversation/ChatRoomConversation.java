// Stand-in for the JMessage SDK internals (the SDK can't be had): a chat room conversation.
package cn.jpush.im.android.conversation;

public class ChatRoomConversation extends ConversationImpl {

    public ChatRoomConversation() {
        super();
    }
}
