// Stand-in for the JMessage SDK internals (the SDK can't be had): an event of the sync protocol (login state, group and retract events), as received from the service.
package cn.jpush.im.android.protocol.sync.event;

import java.util.List;

public final class EventMessage {

    private final long eventId;
    private final int eventType;
    private final long ctime;
    private final int extra;
    private final long gid;
    private final long targetGid;
    private final long msgId;
    private final long fromUid;
    private final List<Long> toUidList;
    private final String description;

    public EventMessage(long eventId, int eventType, long ctime, int extra, long gid, long targetGid, long msgId,
                        long fromUid, List<Long> toUidList, String description) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.ctime = ctime;
        this.extra = extra;
        this.gid = gid;
        this.targetGid = targetGid;
        this.msgId = msgId;
        this.fromUid = fromUid;
        this.toUidList = toUidList;
        this.description = description;
    }

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public long getCtime() {
        return ctime;
    }

    public int getExtra() {
        return extra;
    }

    public long getGid() {
        return gid;
    }

    public long getTargetGid() {
        return targetGid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public List<Long> getToUidList() {
        return toUidList;
    }

    public String getDescription() {
        return description;
    }
}
