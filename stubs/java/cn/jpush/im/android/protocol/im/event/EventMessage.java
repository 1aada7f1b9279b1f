// Stand-in for the JMessage SDK internals (the SDK can't be had): an event of the IM protocol (contact and group approval changes), as received from the service.
package cn.jpush.im.android.protocol.im.event;

import cn.jpush.im.android.protocol.ByteString;

import java.util.List;

public final class EventMessage {

    private long eventId;
    private int eventType;
    private long cTime;
    private int extra;
    private int returnCode;
    private long gid;
    private long fromGid;
    private long fromUid;
    private List<Long> toUidList;
    private ByteString content;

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
