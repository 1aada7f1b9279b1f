// Stand-in for the JMessage SDK API (the SDK can't be had): the states of a message.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created, send_going, send_success, send_fail, receive_going, receive_success, receive_fail
}
