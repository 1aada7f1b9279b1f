// Stand-in for the JMessage SDK internals (the SDK can't be had): a member of a group as the SDK keeps it.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.model.GroupMemberInfo;

public class GroupMemberEntity extends GroupMemberInfo {

    public GroupMemberEntity(long uid, long joinTime) {
        this.uid = uid;
        this.joinTime = joinTime;
        this.type = Type.group_member.getValue();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKeepSilence(boolean keepSilence) {
        this.keepSilence = keepSilence;
    }
}
