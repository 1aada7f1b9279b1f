// Stand-in for the JMessage SDK API (the SDK can't be had): a user's profile as this user sees it (the fields are filled by the SDK's UserEntity).
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class UserInfo {

    public enum Gender {
        unknown, male, female;

        /** The gender stored as its ordinal; unknown for none. */
        public static Gender get(Integer ordinal) {
            if (ordinal == null || ordinal < 0 || ordinal >= values().length) {
                return unknown;
            }
            return values()[ordinal];
        }
    }

    /** The profile fields that can be updated by name. */
    public enum Field {
        nickname, birthday, signature, gender, region, address, extras
    }

    protected long userID;
    protected String userName;
    protected String appKey;
    protected String nickname;
    protected String notename;
    protected String noteText;
    protected String signature;
    protected Gender gender = Gender.unknown;
    protected String birthdayString;
    protected String region;
    protected String address;
    protected String avatar;
    protected String avatarPath;
    protected int star;
    protected int blacklist;
    protected int noDisturb;
    protected boolean friend;
    protected int mTime;

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return notename;
    }

    public String getNoteText() {
        return noteText;
    }

    public String getSignature() {
        return signature;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    /** The avatar's media id. */
    public String getAvatar() {
        return avatar;
    }

    /** The local avatar file, null when there is none. */
    public File getAvatarFile() {
        if (avatarPath == null) {
            return null;
        }
        File file = new File(avatarPath);
        return file.exists() ? file : null;
    }

    public int getStar() {
        return star;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public boolean isFriend() {
        return friend;
    }

    public int getmTime() {
        return mTime;
    }

    /** The note name (when asked for and set), else the nickname, else the user name. */
    public String getDisplayName(boolean withNotename) {
        if (withNotename && notename != null && notename.length() > 0) {
            return notename;
        }
        if (nickname != null && nickname.length() > 0) {
            return nickname;
        }
        return userName;
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + "/" + appKey + ", uid " + userID + "}";
    }
}
