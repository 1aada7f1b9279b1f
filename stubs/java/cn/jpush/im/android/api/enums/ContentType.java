// Stand-in for the JMessage SDK API (the SDK can't be had): the kinds of message content.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, video, file, location, custom, eventNotification, prompt, unknown
}
