// Stand-in for the JMessage SDK internals (the SDK can't be had): the bookkeeping of a batch group fetch.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.conversation.GroupInfo2;

public final class GetGroupInfoListTaskMng {

    /** A group of a batch fetch. */
    public static class GroupEntity {
        public GroupEntity(long gid, GroupInfo2 groupInfo) {
        }
    }
}
