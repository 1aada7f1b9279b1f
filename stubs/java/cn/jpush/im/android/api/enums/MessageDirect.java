// Stand-in for the JMessage SDK API (the SDK can't be had): whether a message was sent or received by this user.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
