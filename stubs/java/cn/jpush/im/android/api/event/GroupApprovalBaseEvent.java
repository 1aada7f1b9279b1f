// Stand-in for the JMessage SDK API (the SDK can't be had): the group approval events and the builder that makes them (the app reads none of the values it is given).
package cn.jpush.im.android.api.event;

import java.util.List;

public abstract class GroupApprovalBaseEvent {

    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B, E>, E extends GroupApprovalBaseEvent> {

        protected final E event;

        protected BaseBuilder(E event) {
            this.event = event;
        }

        public B setcTime(long cTime) {
            return (B) this;
        }

        public B setDesc(String desc) {
            return (B) this;
        }

        public B setEventId(long eventId) {
            return (B) this;
        }

        public B setEventType(int eventType) {
            return (B) this;
        }

        public B setExtra(int extra) {
            return (B) this;
        }

        public B setGid(long gid) {
            return (B) this;
        }

        public B setFromUid(long fromUid) {
            return (B) this;
        }

        public B setToUidList(List<Long> toUidList) {
            return (B) this;
        }

        public B setFromGid(long fromGid) {
            return (B) this;
        }

        public B setReturnCode(int returnCode) {
            return (B) this;
        }

        public E build() {
            return event;
        }
    }
}
