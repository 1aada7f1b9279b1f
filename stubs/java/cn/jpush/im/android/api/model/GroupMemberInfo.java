// Stand-in for the JMessage SDK API (the SDK can't be had): a member of a group and the member's role.
package cn.jpush.im.android.api.model;

public class GroupMemberInfo {

    public enum Type {
        group_member(0), group_owner(1), group_keeper(2);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
