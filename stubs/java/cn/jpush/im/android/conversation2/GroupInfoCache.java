// Stand-in for the JMessage SDK internals (the SDK can't be had): the groups known to this device, in memory, and the changes group events make to them.
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;

import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation.GroupMemberEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupInfoCache {

    private static final GroupInfoCache INSTANCE = new GroupInfoCache();

    private final Map<Long, GroupInfo2> groups = new HashMap<>();

    private GroupInfoCache() {
    }

    public static GroupInfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized GroupInfo2 getGroupInfo(long groupId) {
        return groups.get(groupId);
    }

    public synchronized void addMembers(long groupId, Map<Long, GroupMemberEntity> members) {
        GroupInfo2 group = groups.get(groupId);
        if (group != null) {
            group.putMembers(members);
        }
    }

    public synchronized void updateMemberMap(long groupId, Map<Long, GroupMemberEntity> members) {
        GroupInfo2 group = groups.get(groupId);
        if (group != null) {
            group.setMembers(members);
        }
    }

    public synchronized void removeMembers(long groupId, List<Long> uids) {
        GroupInfo2 group = groups.get(groupId);
        if (group != null) {
            for (Long uid : uids) {
                group.removeMember(uid);
            }
        }
    }

    public synchronized void updateOwner(long groupId, long ownerUid) {
    }

    public synchronized void updateGroupInfo(long groupId, ContentValues values) {
    }

    public synchronized void updateMembersType(long groupId, List<Long> uids, int type) {
    }

    public synchronized void updateMembersKeepSilence(long groupId, List<Long> uids, boolean keepSilence) {
    }
}
