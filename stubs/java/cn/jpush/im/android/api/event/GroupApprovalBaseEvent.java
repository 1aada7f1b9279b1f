// Stand-in for the JMessage SDK API (the SDK can't be had): what the group approval events carry, and the builder that fills it.
package cn.jpush.im.android.api.event;

import java.util.List;

public abstract class GroupApprovalBaseEvent {

    protected long cTime;
    protected String desc;
    protected long eventId;
    protected int eventType;
    protected int extra;
    protected long gid;
    protected long fromUid;
    protected List<Long> toUidList;
    protected long fromGid;
    protected int returnCode;

    public long getcTime() {
        return cTime;
    }

    public String getDesc() {
        return desc;
    }

    public long getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getExtra() {
        return extra;
    }

    public long getGid() {
        return gid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public List<Long> getToUidList() {
        return toUidList;
    }

    public long getFromGid() {
        return fromGid;
    }

    public int getReturnCode() {
        return returnCode;
    }

    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B, E>, E extends GroupApprovalBaseEvent> {

        protected final E event;

        protected BaseBuilder(E event) {
            this.event = event;
        }

        public B setcTime(long cTime) {
            event.cTime = cTime;
            return (B) this;
        }

        public B setDesc(String desc) {
            event.desc = desc;
            return (B) this;
        }

        public B setEventId(long eventId) {
            event.eventId = eventId;
            return (B) this;
        }

        public B setEventType(int eventType) {
            event.eventType = eventType;
            return (B) this;
        }

        public B setExtra(int extra) {
            event.extra = extra;
            return (B) this;
        }

        public B setGid(long gid) {
            event.gid = gid;
            return (B) this;
        }

        public B setFromUid(long fromUid) {
            event.fromUid = fromUid;
            return (B) this;
        }

        public B setToUidList(List<Long> toUidList) {
            event.toUidList = toUidList;
            return (B) this;
        }

        public B setFromGid(long fromGid) {
            event.fromGid = fromGid;
            return (B) this;
        }

        public B setReturnCode(int returnCode) {
            event.returnCode = returnCode;
            return (B) this;
        }

        public E build() {
            return event;
        }
    }
}
