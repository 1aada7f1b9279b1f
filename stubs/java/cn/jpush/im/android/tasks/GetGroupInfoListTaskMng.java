// Stand-in for the JMessage SDK internals (the SDK can't be had): the bookkeeping of a batch group fetch.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.conversation.GroupInfo2;

public final class GetGroupInfoListTaskMng {

    private GetGroupInfoListTaskMng() {
    }

    /** A group of a batch fetch: its id, and the group once fetched. */
    public static class GroupEntity {
        public final long gid;
        public GroupInfo2 groupInfo;

        public GroupEntity(long gid, GroupInfo2 groupInfo) {
            this.gid = gid;
            this.groupInfo = groupInfo;
        }
    }
}
