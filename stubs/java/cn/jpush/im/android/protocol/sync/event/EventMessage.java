// Stand-in for the JMessage SDK internals (the SDK can't be had): an event of the sync protocol (login state, group and retract events), as received from the service.
package cn.jpush.im.android.protocol.sync.event;

import java.util.List;

public final class EventMessage {

    private long eventId;
    private int eventType;
    private long ctime;
    private int extra;
    private long gid;
    private long targetGid;
    private long msgId;
    private long fromUid;
    private List<Long> toUidList;
    private String description;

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
