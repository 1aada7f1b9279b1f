// Stand-in for the JMessage SDK API (the SDK can't be had): the content of a message, read from its JSON form by type.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.message.JsonUtil;

import com.google.gson.jpush.JsonElement;

public abstract class MessageContent {

    protected transient ContentType contentType;

    protected MessageContent(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /** Whether a received message of this content fetches its media at once. */
    public boolean needAutoDownloadWhenRecv() {
        return false;
    }

    /** The content that the JSON describes for the type; null for a type without a content class here. */
    public static MessageContent fromJson(JsonElement json, ContentType type) {
        if (json == null || type == null) {
            return null;
        }
        Class<? extends MessageContent> cls;
        switch (type) {
            case text:
                cls = TextContent.class;
                break;
            case prompt:
                cls = PromptContent.class;
                break;
            case image:
                cls = ImageContent.class;
                break;
            case voice:
                cls = VoiceContent.class;
                break;
            case eventNotification:
                cls = EventNotificationContent.class;
                break;
            default:
                return null;
        }
        MessageContent content = JsonUtil.fromJson(json.unwrap(), cls);
        if (content != null) {
            content.contentType = type;
        }
        return content;
    }
}
