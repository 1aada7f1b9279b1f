// Stand-in for the JMessage SDK internals (the SDK can't be had): a member of a group as the SDK keeps it.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.model.GroupMemberInfo;

public class GroupMemberEntity extends GroupMemberInfo {

    public GroupMemberEntity(long uid, long joinTime) {
    }
}
