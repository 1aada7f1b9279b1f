// Stand-in for the JMessage SDK API (the SDK can't be had): a request to join a group was refused.
package cn.jpush.im.android.api.event;

public class GroupApprovalRefuseEvent extends GroupApprovalBaseEvent {

    public static class Builder extends GroupApprovalBaseEvent.BaseBuilder<Builder, GroupApprovalRefuseEvent> {

        public Builder() {
            super(new GroupApprovalRefuseEvent());
        }
    }
}
