// Stand-in for the JMessage SDK internals (the SDK can't be had): a user's profile with the setters the SDK fills it through.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.message.JsonUtil;

import java.util.Map;

public class UserEntity extends UserInfo {

    private String genderString = "";
    private String extrasString;
    private String alias;

    public UserEntity() {
    }

    public UserEntity(long userID, String userName, String appKey) {
        this.userID = userID;
        this.userName = userName;
        this.appKey = appKey;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** The gender as stored: the ordinal, or blank for none. */
    public String getGenderString() {
        return genderString == null ? "" : genderString;
    }

    public void setGenderString(String genderString) {
        this.genderString = genderString;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getBirthdayString() {
        return birthdayString;
    }

    public void setBirthdayString(String birthdayString) {
        this.birthdayString = birthdayString;
    }

    public void setBirthday(String birthday) {
        setBirthdayString(birthday);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStarred(int starred) {
        setStar(starred);
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public void setBlocked(int blocked) {
        setBlacklist(blocked);
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setMTime(int mTime) {
        this.mTime = mTime;
    }

    public void setFlag(int flag) {
    }

    public void setMobileNumber(String mobileNumber) {
    }

    public String getExtrasString() {
        return extrasString;
    }

    public void setExtrasString(String extrasString) {
        this.extrasString = extrasString;
    }

    public void setUserExtras(Map extras) {
        this.extrasString = extras == null ? null : JsonUtil.toJson(extras);
    }

    /** Takes the profile of a newer copy of this user; the friend, blacklist and no-disturb fields only when asked. */
    public void updateFrom(UserEntity other, boolean friendFields, boolean blacklistField, boolean noDisturbField) {
        nickname = other.nickname;
        signature = other.signature;
        gender = other.gender;
        genderString = other.genderString;
        birthdayString = other.birthdayString;
        region = other.region;
        address = other.address;
        avatar = other.avatar;
        if (other.avatarPath != null) {
            avatarPath = other.avatarPath;
        }
        star = other.star;
        mTime = other.mTime;
        extrasString = other.extrasString;
        if (friendFields) {
            friend = other.friend;
            notename = other.notename;
            noteText = other.noteText;
        }
        if (blacklistField) {
            blacklist = other.blacklist;
        }
        if (noDisturbField) {
            noDisturb = other.noDisturb;
        }
    }
}
