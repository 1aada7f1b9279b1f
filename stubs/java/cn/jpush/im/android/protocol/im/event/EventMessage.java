// Stand-in for the JMessage SDK internals (the SDK can't be had): an event of the IM protocol (contact and group approval changes), as received from the service.
package cn.jpush.im.android.protocol.im.event;

import cn.jpush.im.android.protocol.ByteString;

import java.util.List;

public final class EventMessage {

    private final long eventId;
    private final int eventType;
    private final long cTime;
    private final int extra;
    private final int returnCode;
    private final long gid;
    private final long fromGid;
    private final long fromUid;
    private final List<Long> toUidList;
    private final ByteString content;

    public EventMessage(long eventId, int eventType, long cTime, int extra, int returnCode, long gid, long fromGid,
                        long fromUid, List<Long> toUidList, String content) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.cTime = cTime;
        this.extra = extra;
        this.returnCode = returnCode;
        this.gid = gid;
        this.fromGid = fromGid;
        this.fromUid = fromUid;
        this.toUidList = toUidList;
        this.content = ByteString.copyFromUtf8(content);
    }

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getCTime() {
        return cTime;
    }

    public int getExtra() {
        return extra;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public long getGid() {
        return gid;
    }

    public long getFromGid() {
        return fromGid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public List<Long> getToUidList() {
        return toUidList;
    }

    public ByteString getContent() {
        return content;
    }
}
