// Stand-in for the JMessage SDK API (the SDK can't be had): an image message; the thumbnail is fetched when it arrives.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class ImageContent extends CompoundContent {

    private int width;
    private int height;
    private String localThumbnailPath;

    public ImageContent(String mediaID, int width, int height) {
        super(ContentType.image);
        this.mediaID = mediaID;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }
}
