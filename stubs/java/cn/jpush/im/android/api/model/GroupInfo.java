// Stand-in for the JMessage SDK API (the SDK can't be had): a group and its members (the fields are filled by the SDK's GroupInfo2).
package cn.jpush.im.android.api.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupInfo {

    protected long groupID;
    protected String groupName;
    protected String avatarPath;
    protected int noDisturb;
    protected final Map<Long, GroupMemberInfo> members = new LinkedHashMap<>();

    public String getGroupName() {
        return groupName;
    }

    public File getAvatarFile() {
        if (avatarPath == null) {
            return null;
        }
        File file = new File(avatarPath);
        return file.exists() ? file : null;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public synchronized List<GroupMemberInfo> getMemberList() {
        return new ArrayList<>(members.values());
    }
}
