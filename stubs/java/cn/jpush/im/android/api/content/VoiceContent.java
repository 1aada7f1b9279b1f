// Stand-in for the JMessage SDK API (the SDK can't be had): a voice message; the recording is fetched when it arrives.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class VoiceContent extends CompoundContent {

    /**
     * This stub has no public constructor, unlike the SDK's VoiceContent(File, int).
     */
    private VoiceContent() {
        super(ContentType.voice);
    }

    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }
}
