// Stand-in for the JMessage SDK API (the SDK can't be had): the kinds of conversation.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group, chatroom
}
