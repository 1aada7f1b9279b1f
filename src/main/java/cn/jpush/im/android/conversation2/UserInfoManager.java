/*
 * Keeps user records in an SQLite-backed store and an in-memory cache of UserEntity objects keyed
 * by user id, behind a lazily created singleton. Reads check the cache first and fall back to
 * UserDao, and cache whatever the database returns. Each write builds a ContentValues row, sends
 * it to the database through UserDao or DbOperations, and then patches the matching cached object
 * if one exists. Users that are not already cached are never added by a write, so the cache only
 * changes on reads or on flushCache. Column and table keys come from a string table that is built
 * once in the static initializer.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.conversation2.db.Database;
import cn.jpush.im.android.helpers.cache.memory.MemoryCache;
import cn.jpush.im.android.helpers.cache.memory.impl.DefaultMemoryCache;
import cn.jpush.im.android.message.JsonUtil;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.UserEventNotifier;
import cn.jpush.im.android.tasks.JsonModels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserInfoManager {
    /**
     * Filled once in the static initializer and then only read; the other members use fixed
     * indices into it as ContentValues keys, table names and where clauses.
     */
    private static final String[] stringTable;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserInfoManager sInstance = null;
    // In-memory cache of users keyed by user id, kept in step with the database rows
    private MemoryCache<Long, UserEntity> userCache = new DefaultMemoryCache<>();

    static {
        // Each entry is decoded with the same five-value key, and the result is stored at the same
        // index in stringTable.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        stringTable = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            stringTable[i] = decode(encoded[i], 126, 111, 96, 78, 80);
        }
    }

    // Strings are stored masked: each char is XORed with the key value at its position modulo 5
    private static String decode(String encoded, int... key) {
        // The key must hold at least five values, or indexing key[i % 5] throws. For example, the
        // char at index 7 is masked with key[2].
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key[i % 5] ^ chars[i]);
        }
        // Interning returns the canonical String instance, so equal decoded keys share one object.
        return new String(chars).intern();
    }

    private UserInfoManager() {
    }

    /**
     * The instance is checked and created while holding the class monitor, so concurrent first
     * calls get one shared manager.
     */
    public static synchronized UserInfoManager getInstance() {
        synchronized (UserInfoManager.class) {
            if (sInstance == null) {
                sInstance = new UserInfoManager();
            }
            return sInstance;
        }
    }

    /**
     * Returns false for null and stores nothing. Otherwise it replaces any entry already held
     * under the same user id.
     */
    private boolean cacheUser(UserEntity user) {
        if (user == null) {
            return false;
        }
        this.userCache.put(user.getUserID(), user);
        return true;
    }

    /**
     * Entries with a null key or a null value are skipped, so database misses never enter the
     * cache. The result is always true.
     */
    private boolean cacheUsers(Map<Long, UserEntity> users) {
        for (Map.Entry<Long, UserEntity> entry : users.entrySet()) {
            if (!(entry.getKey() == null || entry.getValue() == null)) {
                this.userCache.put(entry.getKey(), entry.getValue());
            }
        }
        return true;
    }

    private UserEntity getCachedUser(long userId) {
        return this.userCache.get(Long.valueOf(userId));
    }

    public static long queryUserId(SQLiteDatabase db, String username) {
        return UserDao.getUserIdByName(db, username);
    }

    /**
     * On a cache miss the user is read through UserDao.queryUser and cached. A null result is not
     * cached, so every later lookup of a missing id queries the database again.
     */
    public final UserEntity getUser(long userId) {
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            return user;
        }
        user = UserDao.queryUser(userId);
        if (user == null) {
            return user;
        }
        cacheUser(user);
        return user;
    }

    /**
     * The name and app key are first resolved to an id through UserEventNotifier, and then the
     * same cache-then-database path as getUser is followed.
     */
    public final UserEntity getUserByName(String username, String appKey) {
        long userId = UserEventNotifier.getUserId(username, appKey);
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            return user;
        }
        user = UserDao.queryUser(userId);
        if (user == null) {
            return user;
        }
        cacheUser(user);
        return user;
    }

    /**
     * The LinkedHashMap keeps the first-seen order of the ids and collapses duplicates. A null
     * value marks a cache miss. For ids [5, 7, 5] with only 5 cached, the map is {5: u5, 7: null},
     * the database is consulted, and the result holds at most two users.
     */
    public final List<UserEntity> getUsers(Collection<Long> uids) {
        if (uids == null) {
            return null;
        }
        Map<Long, UserEntity> map = new LinkedHashMap<>();
        List<UserEntity> outList = new ArrayList<>();
        for (Long longValue : uids) {
            long uid = longValue;
            map.put(uid, getCachedUser(uid));
        }
        // The map is handed to UserDao.loadUsersByIds only when at least one id missed the cache,
        // so a fully cached request never reaches the database.
        if (map.containsValue(null)) {
            UserDao.loadUsersByIds(map);
            cacheUsers(map);
        }
        outList.addAll(map.values());
        // Any id still without a user after the load is dropped, so the list can be shorter than
        // the number of distinct ids requested.
        outList.removeAll(Collections.singleton(null));
        return outList;
    }

    /**
     * Only memory is cleared. Database rows are untouched, and later reads repopulate the cache
     * from them.
     */
    public final void flushCache() {
        this.userCache.clear();
    }

    /**
     * Returns false for a null list. Otherwise the database write is queued through
     * DbOperations.executeAsync, and cached copies are patched right away with the same three
     * flags, so the cache can show the new values before the queued write runs.
     */
    public final boolean updateUsers(List<UserEntity> users, boolean ignoreExisted, boolean updateFriendFlag, boolean updateBlockedFlag, boolean isAsync) {
        if (users == null) {
            return false;
        }
        DbOperations.executeAsync(new UserDao.UpdateUsersTransaction(users, ignoreExisted, updateFriendFlag, updateBlockedFlag, isAsync));
        for (UserEntity updatedUser : users) {
            UserEntity existedUser = getCachedUser(updatedUser.getUserID());
            if (existedUser != null) {
                existedUser.updateFrom(updatedUser, updateFriendFlag, updateBlockedFlag, isAsync);
            }
        }
        return true;
    }

    /**
     * The row is written synchronously through UserDao.updateUser. A cached copy is then patched
     * with all three update flags set to false.
     */
    public final boolean updateUser(UserEntity updateUser) {
        if (updateUser == null) {
            return false;
        }
        UserDao.updateUser(updateUser);
        UserEntity existedUser = getCachedUser(updateUser.getUserID());
        if (existedUser != null) {
            existedUser.updateFrom(updateUser, false, false, false);
        }
        return true;
    }

    /**
     * Each map key is used directly as a column key. The extras value is stored as JSON, and every
     * other value goes through String.valueOf, so a null value is stored as the text "null".
     */
    public final void updateUserInfo(long uid, Map<String, Object> info) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            if (UserInfo.Field.extras.toString().equals(entry.getKey())) {
                values.put(entry.getKey(), JsonUtil.toJson(entry.getValue()));
            } else {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        UserDao.updateById(values, uid);
        // Only the seven listed fields are copied into a cached user, and gender is expected as an
        // Integer that UserInfo.Gender.get converts. Keys outside this list change only the
        // database row.
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            if (info.containsKey(UserInfo.Field.address.toString())) {
                user.setAddress((String) info.get(UserInfo.Field.address.toString()));
            }
            if (info.containsKey(UserInfo.Field.birthday.toString())) {
                user.setBirthday((String) info.get(UserInfo.Field.birthday.toString()));
            }
            if (info.containsKey(UserInfo.Field.gender.toString())) {
                user.setGender(UserInfo.Gender.get((Integer) info.get(UserInfo.Field.gender.toString())));
            }
            if (info.containsKey(UserInfo.Field.region.toString())) {
                user.setRegion((String) info.get(UserInfo.Field.region.toString()));
            }
            if (info.containsKey(UserInfo.Field.nickname.toString())) {
                user.setNickname((String) info.get(UserInfo.Field.nickname.toString()));
            }
            if (info.containsKey(UserInfo.Field.signature.toString())) {
                user.setSignature((String) info.get(UserInfo.Field.signature.toString()));
            }
            if (info.containsKey(UserInfo.Field.extras.toString())) {
                user.setUserExtras((Map) info.get(UserInfo.Field.extras.toString()));
            }
        }
    }

    /**
     * This is the shared setter pattern used below: write the single column by id, then update the
     * cached object if one exists. The result is always true.
     */
    public final boolean setAlias(long uid, String alias) {
        ContentValues values = new ContentValues();
        values.put(stringTable[4], alias);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setAlias(alias);
        }
        return true;
    }

    public final boolean setAvatar(long uid, String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(stringTable[11], avatarPath);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setAvatarPath(avatarPath);
        }
        return true;
    }

    public final boolean setMobile(long uid, String mobile) {
        ContentValues values = new ContentValues();
        values.put(stringTable[2], mobile);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setMobileNumber(mobile);
        }
        return true;
    }

    public final boolean setAddress(long uid, String address) {
        ContentValues values = new ContentValues();
        values.put(stringTable[8], address);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setAddress(address);
        }
        return true;
    }

    public final boolean setGender(long uid, UserInfo.Gender gender) {
        ContentValues values = new ContentValues();
        // Gender is stored as the string form of its enum ordinal, not as its name.
        values.put(stringTable[3], String.valueOf(gender.ordinal()));
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setGender(gender);
        }
        return true;
    }

    public final boolean setNickname(long uid, String nickname) {
        ContentValues values = new ContentValues();
        values.put(stringTable[17], nickname);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setNickname(nickname);
        }
        return true;
    }

    public final boolean setRegion(long uid, String region) {
        ContentValues values = new ContentValues();
        values.put(stringTable[16], region);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setRegion(region);
        }
        return true;
    }

    public final boolean setSignature(long uid, String signature) {
        ContentValues values = new ContentValues();
        values.put(stringTable[15], signature);
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setSignature(signature);
        }
        return true;
    }

    public final boolean setStarred(long userId, boolean starred) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0. The cached object receives the same integer.
        values.put(stringTable[1], Integer.valueOf(starred ? 1 : 0));
        UserDao.updateById(values, userId);
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            user.setStarred(starred ? 1 : 0);
        }
        return true;
    }

    /**
     * All ids are updated with one UserDao.updateUsers call, and each cached user is then updated
     * in turn. Ids that are not cached change only in the database.
     */
    public final boolean setStarredBatch(Collection<Long> userIdList, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(stringTable[1], Integer.valueOf(starred ? 1 : 0));
        UserDao.updateUsers(userIdList, values);
        for (Long userId : userIdList) {
            UserEntity user = getCachedUser(userId.longValue());
            if (user != null) {
                user.setStarred(starred ? 1 : 0);
            }
        }
        return true;
    }

    public final boolean clearAllStarred() {
        ContentValues values = new ContentValues();
        values.put(stringTable[1], Integer.valueOf(0));
        // Rows are selected by the where clause held at stringTable[12] with no arguments.
        // Afterwards every cached user is reset, whatever that clause matched.
        DbOperations.updateRows(stringTable[7], values, stringTable[12], null);
        for (UserEntity userEntity : this.userCache.values()) {
            if (userEntity != null) {
                userEntity.setStarred(0);
            }
        }
        return true;
    }

    public final boolean setBlocked(long userId, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put(stringTable[6], Integer.valueOf(blocked ? 1 : 0));
        UserDao.updateById(values, userId);
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            user.setBlocked(blocked ? 1 : 0);
        }
        return true;
    }

    /**
     * Same batch pattern as setStarredBatch, but applied to the key at stringTable[6].
     */
    public final boolean setBlockedBatch(Collection<Long> userIdList, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put(stringTable[6], Integer.valueOf(blocked ? 1 : 0));
        UserDao.updateUsers(userIdList, values);
        for (Long userId : userIdList) {
            UserEntity user = getCachedUser(userId.longValue());
            if (user != null) {
                user.setBlocked(blocked ? 1 : 0);
            }
        }
        return true;
    }

    public final boolean clearAllBlocked() {
        ContentValues values = new ContentValues();
        values.put(stringTable[6], Integer.valueOf(0));
        // Uses the table key at stringTable[7] with the where clause at stringTable[5], then
        // clears the flag on every cached user.
        DbOperations.updateRows(stringTable[7], values, stringTable[5], null);
        for (UserEntity userEntity : this.userCache.values()) {
            if (userEntity != null) {
                userEntity.setBlocked(0);
            }
        }
        return true;
    }

    /**
     * Returns false for a null map. Otherwise it returns true as soon as the transaction is
     * queued, before any row is written. Every row gets the stringTable[9] key set to 1.
     */
    public final boolean updateContactInfo(Map<Long, JsonModels.ContactInfoEntity> entitys) {
        if (entitys == null) {
            return false;
        }
        final ContentValues values = new ContentValues();
        values.put(stringTable[9], Integer.valueOf(1));
        DbOperations.executeAsync(new DbOperations.Transaction() {
            // This anonymous class has its own table decoded with a different key. It shadows the
            // outer stringTable, so indices 0 to 4 inside execInTransaction refer to this array.
            private final String[] stringTable = {
                    decode("", 40, 125, 122, 4, 49),
                    decode("", 40, 125, 122, 4, 49),
                    decode("", 40, 125, 122, 4, 49),
                    decode("", 40, 125, 122, 4, 49),
                    decode("", 40, 125, 122, 4, 49)
            };

            @Override
            public final Object execInTransaction(Database db) throws JMessageException {
                long userId = 0;
                for (Map.Entry<Long, JsonModels.ContactInfoEntity> entry : entitys.entrySet()) {
                    userId = entry.getKey();
                    JsonModels.ContactInfoEntity contactInfo = entry.getValue();
                    // A fresh copy of the shared base values is made for each row, so memo fields
                    // put for one user do not carry over to the next.
                    ContentValues rowValues = new ContentValues(values);
                    if (!(contactInfo == null || contactInfo.memo_name == null)) {
                        rowValues.put(stringTable[1], contactInfo.memo_name);
                    }
                    if (!(contactInfo == null || contactInfo.memo_others == null)) {
                        rowValues.put(stringTable[0], contactInfo.memo_others);
                    }
                    UserDao.updateById(rowValues, userId);
                    // The cache is patched inside the queued transaction, after the row update, so
                    // cached users change only when the transaction runs.
                    UserEntity user = UserInfoManager.this.getCachedUser(userId);
                    if (user != null) {
                        user.setFriend(true);
                        if (!(contactInfo == null || contactInfo.memo_name == null)) {
                            user.setNotename(contactInfo.memo_name);
                        }
                        if (!(contactInfo == null || contactInfo.memo_others == null)) {
                            user.setNoteText(contactInfo.memo_others);
                        }
                    }
                    // One log line is written per user, giving the id and the exact values
                    // written.
                    Logger.log(stringTable[3], new StringBuilder(stringTable[2]).append(userId).append(stringTable[4]).append(rowValues).toString());
                }
                return null;
            }
        });
        return true;
    }

    public final boolean setNoteName(long userId, String notename) {
        ContentValues values = new ContentValues();
        values.put(stringTable[10], notename);
        UserDao.updateById(values, userId);
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            user.setNotename(notename);
        }
        return true;
    }

    public final boolean setNoteText(long userId, String notetext) {
        ContentValues values = new ContentValues();
        values.put(stringTable[0], notetext);
        UserDao.updateById(values, userId);
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            user.setNoteText(notetext);
        }
        return true;
    }

    /**
     * Writes 1 or 0 under the stringTable[9] key, the same key that updateContactInfo sets to 1
     * and clearAllNotes resets to 0.
     */
    public final boolean setFriendFlag(long userId, boolean isFriend) {
        ContentValues values = new ContentValues();
        values.put(stringTable[9], Integer.valueOf(isFriend ? 1 : 0));
        UserDao.updateById(values, userId);
        UserEntity user = getCachedUser(userId);
        if (user != null) {
            user.setFriend(isFriend);
        }
        return true;
    }

    /**
     * Three columns are reset together: stringTable[9] is set to 0, and the two note columns are
     * set to empty strings. Rows are selected by the stringTable[14] clause, while every cached
     * user is reset.
     */
    public final boolean clearAllNotes() {
        ContentValues values = new ContentValues();
        values.put(stringTable[9], Integer.valueOf(0));
        values.put(stringTable[10], "");
        values.put(stringTable[0], "");
        DbOperations.updateRows(stringTable[7], values, stringTable[14], null);
        for (UserEntity userEntity : this.userCache.values()) {
            if (userEntity != null) {
                userEntity.setFriend(false);
                userEntity.setNotename("");
                userEntity.setNoteText("");
            }
        }
        return true;
    }

    /**
     * Same reset as clearAllNotes, but limited to the given ids through UserDao.updateUsers.
     * Cached users outside the list keep their notes.
     */
    public final boolean resetContactNotes(Collection<Long> userIdList) {
        ContentValues values = new ContentValues();
        values.put(stringTable[9], Integer.valueOf(0));
        values.put(stringTable[10], "");
        values.put(stringTable[0], "");
        UserDao.updateUsers(userIdList, values);
        for (Long userId : userIdList) {
            UserEntity user = getCachedUser(userId.longValue());
            if (user != null) {
                user.setFriend(false);
                user.setNotename("");
                user.setNoteText("");
            }
        }
        return true;
    }

    /**
     * The flag is stored as given, with no range check.
     */
    public final boolean setUserFlag(long uid, int flag) {
        ContentValues values = new ContentValues();
        values.put(stringTable[13], Integer.valueOf(flag));
        UserDao.updateById(values, uid);
        UserEntity user = getCachedUser(uid);
        if (user != null) {
            user.setFlag(flag);
        }
        return true;
    }

    /**
     * This and the static lookups below go straight to UserDao and neither read nor fill the
     * cache.
     */
    public static int getBlacklist(long userId) {
        return UserDao.getBlacklist(userId);
    }

    public static int getNoDisturb(long userId) {
        return UserDao.getNoDisturb(userId);
    }

    public static int isFriend(long userId) {
        return UserDao.isFriend(userId);
    }

    /**
     * Index 0 of the UserDao result is used as the username. A null result gives null.
     */
    public static String getUsername(long userId) {
        String[] tags = UserDao.getUserNameAndAppKey(userId);
        return tags == null ? null : tags[0];
    }

    /**
     * Index 1 of the same UserDao result is used as the app key. A null result gives null.
     */
    public static String getAppKey(long userId) {
        String[] tags = UserDao.getUserNameAndAppKey(userId);
        return tags == null ? null : tags[1];
    }

    public static String[] getUserTags(long userId) {
        return UserDao.getUserNameAndAppKey(userId);
    }

    public static long getUserIdByName(String username, String appKey) {
        return UserDao.getUserIdByNameAndAppKey(username, appKey);
    }

    /**
     * All users are read from the database as UserInfo objects. The cache is neither read nor
     * filled.
     */
    public static List<UserInfo> getAllUsers() {
        return UserDao.getAllUsers();
    }
}
