// Stand-in for the JMessage SDK internals (the SDK can't be had): fetches the media of received messages. With the in-process service a media id is the path of the
// file the sender attached, so fetching finds that file.
package cn.jpush.im.android.message.download;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.conversation.MessageEntity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDispatcher {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public void downloadThumbnail(MessageEntity message, int width, int height, String mediaId, DownloadCompletionCallback callback, boolean sync) {
        fetch(mediaId, callback, sync);
    }

    public void downloadVoice(MessageEntity message, String mediaId, DownloadCompletionCallback callback, boolean sync) {
        fetch(mediaId, callback, sync);
    }

    /** Fetches the media of the content. */
    public void downloadMedia(CompoundContent content, DownloadCompletionCallback callback) {
        fetch(content.getMediaID(), callback, false);
    }

    private static void fetch(final String mediaId, final DownloadCompletionCallback callback, boolean sync) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                File file = mediaId == null ? null : new File(mediaId);
                if (callback == null) {
                    return;
                }
                if (file != null && file.isFile()) {
                    callback.deliverResult(0, "", file);
                } else {
                    callback.deliverResult(LocalIMService.MEDIA_NOT_FOUND, "no media " + mediaId, null);
                }
            }
        };
        if (sync) {
            job.run();
        } else {
            WORKER.execute(job);
        }
    }
}
