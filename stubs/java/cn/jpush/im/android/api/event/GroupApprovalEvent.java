// Stand-in for the JMessage SDK API (the SDK can't be had): a user asks to join a group.
package cn.jpush.im.android.api.event;

public class GroupApprovalEvent extends GroupApprovalBaseEvent {

    public static class Builder extends GroupApprovalBaseEvent.BaseBuilder<Builder, GroupApprovalEvent> {

        public Builder() {
            super(new GroupApprovalEvent());
        }
    }
}
