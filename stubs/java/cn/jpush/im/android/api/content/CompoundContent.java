// Stand-in for the JMessage SDK API (the SDK can't be had): content whose media is kept apart from the message and fetched by its media id.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.message.download.TaskDispatcher;

public abstract class CompoundContent extends MessageContent {

    protected String mediaID;

    protected CompoundContent(ContentType contentType) {
        super(contentType);
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setLocalPath(String localPath) {
    }

    /** Fetches the media of a received message, then reports to the callback. */
    public void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback) {
        new TaskDispatcher().downloadMedia(this, callback);
    }
}
