// Stand-in for the JMessage SDK internals (the SDK can't be had): a group as the SDK keeps it, with its member map.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GroupInfo2 extends GroupInfo {

    /** The group name, else the names given (the members' names), else the group id. */
    public String getDisplayName(String names) {
        if (groupName != null && groupName.length() > 0) {
            return groupName;
        }
        if (names != null && names.length() > 0) {
            return names;
        }
        return String.valueOf(groupID);
    }

    /** The ids of the members; a copy the caller may change. */
    public synchronized Set<Long> getMemberIds() {
        return new LinkedHashSet<>(members.keySet());
    }

    public synchronized void putMembers(Map<Long, GroupMemberEntity> added) {
        members.putAll(added);
    }

    public synchronized void setMembers(Map<Long, GroupMemberEntity> newMembers) {
        members.clear();
        members.putAll(newMembers);
    }

    public synchronized void removeMember(long uid) {
        members.remove(uid);
    }
}
