// Stand-in for the JMessage SDK API (the SDK can't be had): an image message; the thumbnail is fetched when it arrives.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class ImageContent extends CompoundContent {

    private int width;
    private int height;

    private ImageContent() {
        super(ContentType.image);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Stores nothing, unlike JMessage, which keeps the path for getLocalThumbnailPath.
     */
    public void setLocalThumbnailPath(String localThumbnailPath) {
    }

    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }
}
