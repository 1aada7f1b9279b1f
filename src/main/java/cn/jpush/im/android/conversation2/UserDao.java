/*
 * Reads and writes user rows in a local SQLite table and, after each successful write, pushes the
 * changed fields to single-chat conversations and user listeners. Lookups go through synchronous
 * cursor helpers that read the first or last matching row and close the cursor in every branch.
 * Writes run either directly or as bolts Tasks whose continuations call syncUserConversations only
 * when the database reports success. Each entry point first checks FeatureFlags.isReady with its
 * own key and returns a neutral result or does nothing when not ready. Rows are matched by user ID
 * or by the pair of user name and app key; buildValues and readUser share one column-to-field
 * mapping.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SelectionBuilder;
import cn.jpush.im.android.message.UserEventNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserDao {
	/**
	 * Table name, column names, flag keys, log tags and SQL fragments, filled once by the static
	 * block; each method indexes it by fixed position, so reordering entries changes which column
	 * or query a method uses.
	 */
	private static final String[] STRINGS;

	// Decodes the XOR-obfuscated string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// Each character is XORed with one of five keys chosen by its position modulo
				// five, so the key sequence repeats every five characters.
				switch (pos % 5) {
					case 0:
						key = 92;
						break;
					case 1:
						key = 108;
						break;
					case 2:
						key = 57;
						break;
					case 3:
						key = 62;
						break;
					default:
						key = 124;
						break;
				}
				chars[pos] = (char) (key ^ chars[pos]);
			}
			// intern() makes equal strings share one instance.
			decoded[index] = new String(chars).intern();
		}
		STRINGS = decoded;
	}

	/**
	 * Looks up the ID by user name alone, using the given database handle instead of DbOperations.
	 * Returns 0 when the flag is off, no row matches or the cursor is null; with several matches
	 * the first row is used.
	 */
	static long getUserIdByName(SQLiteDatabase db, String userName) {
		if (!FeatureFlags.isReady(STRINGS[30])) {
			return 0;
		}
		Cursor cursor = db.query(STRINGS[18], new String[] { STRINGS[1] },
				SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3] }), new String[] { userName }, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if(!cursor.moveToNext()){
					return 0;
				}
				return cursor.getLong(cursor.getColumnIndex(STRINGS[1]));
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return 0;
	}

	/**
	 * Same lookup keyed on user name and app key through DbOperations; a result of 0 means not
	 * found or not ready, which UpdateUsersTransaction uses to detect an existing user.
	 */
	static long getUserIdByNameAndAppKey(String userName, String appKey) {
		return !FeatureFlags.isReady(STRINGS[33]) ? 0 : readUserId(DbOperations.query(STRINGS[18],
				new String[] { STRINGS[1] }, SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3], STRINGS[2] }),
				new String[] { userName, appKey }, null,null));
	}

	/**
	 * Returns 0 when no row matches, so a missing user reads the same as a stored 0.
	 */
	static int getNoDisturb(long userId){
		return queryIntColumn(STRINGS[1], new String[] { String.valueOf(userId) }, STRINGS[4]);
	}

	static int getBlacklist(long userId) {
		return queryIntColumn(STRINGS[1], new String[] { String.valueOf(userId) }, STRINGS[7]);
	}
	/**
	 * Synchronous upsert keyed on user name and app key, where a count query picks update or
	 * insert. An update writes only the optional column groups chosen by the flags and syncs
	 * conversations only when notifyConversation is set; an insert writes every column and always
	 * syncs. An insert returning row id 5 gives true, while 0 or -1 gives false.
	 */
	static boolean saveUser(UserEntity user, boolean notifyConversation, boolean updateBlacklist, boolean updateNoDisturb, boolean updateFriendFields) {
		String[] params;
		String whereClause;
		if (user == null) {
			Logger.error(STRINGS[23], STRINGS[22]);
			return false;
		}
		// Sets the gender enum before the values are built; the user's gender string must not be
		// null.
		applyGender(user);
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		// When the read flag is off, the condition is false and control falls through to the
		// insert path rather than the update.
		if (!FeatureFlags.isReady(STRINGS[19]) ? false
				: hasPositiveValue(DbOperations.rawQueryCursor(STRINGS[21]
						+ SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3], STRINGS[2] }), new String[] {
						userName, appKey }))) {
			// The write flag is checked separately; when it is off, nothing is written and false
			// is returned.
			if (!FeatureFlags.isReady(STRINGS[20]) || user == null) {
				return false;
			}
			ContentValues values = buildValues(user, updateBlacklist, updateNoDisturb, updateFriendFields);
			whereClause = SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3], STRINGS[2] });
			params = new String[] { user.getUserName(), user.getAppKey() };
			boolean updated = DbOperations.update(STRINGS[18], values, whereClause, params);
			if (updated && notifyConversation) {
				syncUserConversations(user, values);
			}
			return updated;
		}
		// Insert path: all three optional groups are written so the new row is complete.
		ContentValues values = buildValues(user, true, true, true);
		long rowId = DbOperations.insert(STRINGS[18],values);
		if (rowId > 0) {
			syncUserConversations(user, values);
		}
		return rowId <= 0 ? false : true;
	}

	/**
	 * Applies one ContentValues to every row whose ID is in userIds with a single IN selection,
	 * then syncs each user on success. Null or empty ids or an off flag give an already-finished
	 * false task.
	 */
	static Task<Boolean> updateUsers(final Collection<Long> userIds, final ContentValues values) {
		if (!FeatureFlags.isReady(STRINGS[20]) || userIds == null || userIds.isEmpty()) {
			return Task.forResult(Boolean.valueOf(false));
		}
		String whereClause = SelectionBuilder.buildInSelection(STRINGS[1], userIds);
		return DbOperations.updateRows(STRINGS[18], values, whereClause, null).continueWith(new Continuation<Boolean, Boolean>() {
			@Override
			public Boolean then(Task<Boolean> task) throws Exception {
				if (task.getResult().booleanValue()) {
					for (Long userId:userIds) {
						// The entity comes from UserInfoManager after the write; if it returns
						// null, syncUserConversations returns without doing anything.
						UserEntity user = UserInfoManager.getInstance().getUser(userId.longValue());
						syncUserConversations(user, values);
					}
				}
				return task.getResult();
			}
		});
	}

	/**
	 * Loads the full row for a user ID; null means not found or not ready.
	 */
	protected static UserEntity queryUser(long userId) {
		return FeatureFlags.isReady(STRINGS[19]) ? readLastUser(DbOperations.query(STRINGS[18], null,
				SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[1] }), new String[] { String.valueOf(userId) }, null, null)) : null;
	}

	/**
	 * Overwrites the result on each row, so with several matches the last row wins; a null or
	 * empty cursor gives null.
	 */
	private static UserEntity readLastUser(Cursor cursor) {
		UserEntity userEntity = null;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (true) {
					if (!cursor.moveToNext()) {
						break;
					}
					userEntity = readUser(cursor);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return userEntity;
	}

	/**
	 * Async upsert: an existence count query runs first, then the continuation calls
	 * updateUserAsync with every group and notification on, or insertUserAsync. When the read flag
	 * is off the check yields false, so the user is inserted.
	 */
	public static Task<Boolean> updateUser(final UserEntity user) {
		if (user == null) {
			Logger.error(STRINGS[23], STRINGS[24]);
			return Task.forResult(Boolean.valueOf(false));
		}
		applyGender(user);
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		boolean ready = FeatureFlags.isReady(STRINGS[19]);
		Task<Boolean> existsTask = !ready ? Task.forResult(Boolean.valueOf(false))
				: DbOperations.rawQuery(STRINGS[21]+SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3], STRINGS[2] }),
						new String[] { userName, appKey }).continueWith(
								new Continuation<Cursor, Boolean>() {
									@Override
									public Boolean then(Task<Cursor> task) throws Exception {
										return hasPositiveValue(task.getResult());
									}
								});
		return existsTask
				.continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
					@Override
					public Task<Boolean> then(Task<Boolean> task) throws Exception {
						// Update the existing row, otherwise insert a new one.
						if (task.getResult().booleanValue()) {
							return updateUserAsync(user, true, true, true, true);
						}
						// An insert counts as success only when the row id is above 0.
						return insertUserAsync(user).continueWith(new Continuation<Long, Boolean>() {
							@Override
							public Boolean then(Task<Long> insertTask) throws Exception {
								return insertTask.getResult() > 0L;
							}
						});
					}
				});
	}
	/**
	 * Builds the selection by appending a fixed fragment to the key column and binding value to
	 * it, then reads one int column.
	 */
	private static int queryIntColumn(String key, String[] value, String columnName) {
		return readIntColumn(DbOperations.query(STRINGS[18], new String[] { columnName }, key + STRINGS[25], value, null, null), columnName);
	}

	/**
	 * Reads the first row only; no row or a null cursor gives 0.
	 */
	private static int readIntColumn(Cursor cursor, String columnName) {
		int res = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if(!cursor.moveToNext()){
					return 0;
				}
				res = cursor.getInt(cursor.getColumnIndex(columnName));
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return res;
	}
	/**
	 * Pushes a written user's changes outward: conversation title, avatar path, stored user info,
	 * the no-disturb callback and a user-changed event. Title precedence: a non-empty note name in
	 * values wins; otherwise a non-empty nickname is used only when the stored note name is empty;
	 * otherwise a note name present but empty falls back to the stored nickname. Example: values
	 * with nickname "Ann" and no note name, stored note name empty, gives the title "Ann".
	 */
	private static void syncUserConversations(UserEntity user, ContentValues values){
		if (user == null) {
			return;
		}
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		long userID = user.getUserID();
		boolean hasChanged = false;
		String notename = values.getAsString(STRINGS[11]);
		String nickname = values.getAsString(STRINGS[6]);
		String displayName = null;
		if (!TextUtils.isEmpty(notename)) {
			hasChanged = true;
			Logger.debug(STRINGS[23],STRINGS[41]);
			displayName = notename;
		} else if (!TextUtils.isEmpty(nickname)) {
			// This read happens after the write, so it sees current data; a stored note name keeps
			// priority over a new nickname and leaves the title unchanged.
			String notenameInDBStr = queryStringColumn(STRINGS[1], new String[]{String.valueOf(userID)}, STRINGS[11]);
			if (TextUtils.isEmpty(notenameInDBStr)) {
				hasChanged = true;
				Logger.debug(STRINGS[23],STRINGS[38]);
				displayName = nickname;
			}
		} else if (notename != null) {
			String nickNameInDBStr = queryStringColumn(STRINGS[1], new String[]{String.valueOf(userID)}, STRINGS[6]);
			if (!TextUtils.isEmpty(nickNameInDBStr)) {
				hasChanged = true;
				Logger.debug(STRINGS[23],STRINGS[40]);
				displayName = nickNameInDBStr;
			}
		}
		if (hasChanged) {
			Logger.debug(STRINGS[23],STRINGS[37]+displayName);
			ConversationManager.getInstance().updateTitle(ConversationType.single, userName, appKey, displayName);
		}
		// The avatar path comes from the entity, not from values, and is pushed whenever a file is
		// set.
		if (user.getAvatarFile() != null) {
			Logger.debug(STRINGS[23],STRINGS[39]+user.getAvatarFile());
			ConversationManager.getInstance().updateAvatarPath(ConversationType.single, userName, appKey, user.getAvatarFile().getAbsolutePath());
		}
		ConversationManager.getInstance().updateUserInfo(userName, appKey, values);
		// Only values that carry the no-disturb column trigger the app-wide callback; buildValues
		// adds that column only when updateNoDisturb is set.
		if (values.containsKey(STRINGS[4])) {
			AppContext.onNoDisturbChanged();
		}
		UserEventNotifier.notifyUserInfoChanged(userName, appKey, userID);
	}
	/**
	 * Updates one row by user ID with the caller's values and syncs on success; the entity is
	 * fetched from UserInfoManager, so a missing entity skips the sync.
	 */
	static Task<Boolean> updateById(final ContentValues values,final long userId) {
		boolean ready = FeatureFlags.isReady(STRINGS[20]);
		if (!ready) {
			return Task.forResult(Boolean.valueOf(false));
		}
		return DbOperations.updateRows(STRINGS[18], values,SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[1] }),
				new String[]{String.valueOf(userId)}).continueWith(new Continuation<Boolean,Boolean>(){
					@Override
					public Boolean then(Task<Boolean> task)throws Exception {
						boolean hasChanged = task.getResult();
						if(hasChanged){
							UserEntity user = UserInfoManager.getInstance().getUser(userId);
							syncUserConversations(user, values);
						}
						return hasChanged;
					}
		});

	}
	/**
	 * Inserts a full row with no flag check; the user must be non-null because buildValues
	 * dereferences it.
	 */
	protected static Task<Long> insertUserAsync(final UserEntity user) {
		final ContentValues values = buildValues(user, true, true, true);
		return DbOperations.insertRow(STRINGS[18], values).continueWithTask(new Continuation<Long, Task<Long>>() {
			@Override
			public Task<Long> then(Task<Long> task) throws Exception {
				if (task.getResult() > 0L) {
					syncUserConversations(user, values);
				}
				// Returning the original task passes its row id or fault straight to the caller.
				return task;
			}
		});
	}
	/**
	 * Async form of saveUser's update branch, matching on user name and app key and syncing only
	 * when notifyConversation is set.
	 */
	protected static Task<Boolean> updateUserAsync(final UserEntity user,
			final boolean notifyConversation,
			boolean updateBlacklist,
			boolean updateNoDisturb,
			boolean updateFriendFields) {
		if (!FeatureFlags.isReady(STRINGS[20]) || user == null) {
			return Task.forResult(Boolean.valueOf(false));
		}
		final ContentValues values = buildValues(user, updateBlacklist, updateNoDisturb, updateFriendFields);
		return DbOperations.updateRows(STRINGS[18], values, SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3], STRINGS[2] }),
				new String[] { user.getUserName(), user.getAppKey() }).continueWith(new Continuation<Boolean, Boolean>() {
					@Override
					public Boolean then(Task<Boolean> task) throws Exception {
						boolean isUpdate = task.getResult().booleanValue();
						if (isUpdate && notifyConversation) {
							syncUserConversations(user, values);
						}
						return Boolean.valueOf(isUpdate);
					}
				});
	}
	/**
	 * Compares the gender string with fixed values in order and sets the enum for the first match;
	 * a string matching none leaves the gender unchanged.
	 */
	private static void applyGender(UserEntity userEntity) {
		String gender = userEntity.getGenderString();
		if (gender.equals("")) {
			userEntity.setGender(UserInfo.Gender.unknown);
		} else if (gender.equals("")) {
			userEntity.setGender(UserInfo.Gender.male);
		} else if (gender.equals("")) {
			userEntity.setGender(UserInfo.Gender.female);
		}
	}
	// True when the value read from the last row is positive.
	private static boolean hasPositiveValue(Cursor cursor) {
		// Reads the named count-style column; a null or empty cursor leaves 0 and gives false.
		int rowsNum = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					rowsNum = cursor.getInt(cursor.getColumnIndex(STRINGS[42]));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		if (rowsNum > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Base columns are always set, and each flag adds one group: blacklist, no-disturb, or friend
	 * fields (friend stored as 1 or 0, note name, note text). A group left out means an update
	 * keeps its stored values.
	 */
	private static ContentValues buildValues(UserEntity user, boolean updateBlacklist,
			boolean updateNoDisturb, boolean updateFriendFields) {
		ContentValues values = new ContentValues();
		values.put(STRINGS[1], Long.valueOf(user.getUserID()));
		values.put(STRINGS[3], user.getUserName());
		values.put(STRINGS[6], user.getNickname());
		values.put(STRINGS[5], user.getSignature());
		values.put(STRINGS[10], user.getGenderString());
		values.put(STRINGS[15], user.getBirthdayString());
		values.put(STRINGS[12], user.getRegion());
		values.put(STRINGS[8], user.getAvatar());
		values.put(STRINGS[2], user.getAppKey());
		values.put(STRINGS[14], Integer.valueOf(user.getStar()));
		values.put(STRINGS[17], user.getAddress());
		values.put(STRINGS[9], Integer.valueOf(user.getmTime()));
		values.put(STRINGS[13], user.getExtrasString());
		if (updateBlacklist) {
			values.put(STRINGS[7], Integer.valueOf(user.getBlacklist()));
		}
		if (updateNoDisturb) {
			values.put(STRINGS[4], Integer.valueOf(user.getNoDisturb()));
		}
		if (updateFriendFields) {
			values.put(STRINGS[16], Integer.valueOf(!user.isFriend() ? 0 : 1));
			values.put(STRINGS[11], user.getNotename());
			values.put(STRINGS[0], user.getNoteText());
		}
		return values;
	}

	/**
	 * Loads every row with a fixed selection; returns null when not ready but an empty list when
	 * no row exists.
	 */
	static List<UserInfo> getAllUsers() {
		return FeatureFlags.isReady(STRINGS[32]) ? readUsers(DbOperations.query(STRINGS[18],
				null, STRINGS[31], null, null, null)) : null;
	}
	/**
	 * Returns an empty string when no row matches; a stored SQL NULL comes back as null.
	 */
	static String getNotename(long userId) {
		return queryStringColumn(STRINGS[1], new String[] { String.valueOf(userId) }, STRINGS[11]);
	}
	static String getNoteText(long userId) {
		return queryStringColumn(STRINGS[1], new String[] { String.valueOf(userId) }, STRINGS[0]);
	}
	/**
	 * Same selection scheme as queryIntColumn, reading one text column.
	 */
	private static String queryStringColumn(String key, String[] value, String columnName) {
		return readStringColumn(DbOperations.query(STRINGS[18],
				new String[] { columnName }, key + STRINGS[25],
				value, null, null), columnName);
	}
	/**
	 * An empty string marks no row or a null cursor.
	 */
	private static String readStringColumn(Cursor cursor, String columnName) {
		String res = "";
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if(!cursor.moveToNext()){
					return "";
				}
				res = cursor.getString(cursor.getColumnIndex(columnName));
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return res;
	}
	/**
	 * Fills the map in place from the database for its key set; keys with no row keep their
	 * current value. An empty IN clause logs and returns without a query.
	 */
	static void loadUsersByIds(Map<Long, UserEntity> map) {
		if (FeatureFlags.isReady(STRINGS[29])) {
			Set<Long> userIds = map.keySet();
			String querySql;
			String sqlWhereClause = SelectionBuilder.buildInSelection(STRINGS[1], userIds);
			if (TextUtils.isEmpty(sqlWhereClause)) {
				Logger.debug(STRINGS[23],STRINGS[28]);
				querySql = null;
			} else {
				querySql = STRINGS[27] + sqlWhereClause;
			}
			if (querySql == null) {
				Logger.info(STRINGS[23],STRINGS[26]);
				return;
			}
			fillUserMap(DbOperations.rawQueryCursor(querySql, null), map);
		}
	}
	/**
	 * Puts each read entity under its own ID, replacing any value the caller placed there.
	 */
	private static void fillUserMap(Cursor cursor, Map<Long, UserEntity> map) {
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (true) {
					if (!cursor.moveToNext()) {
						break;
					}
					UserEntity user = readUser(cursor);
					map.put(Long.valueOf(user.getUserID()), user);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
	}
	/**
	 * Builds an entity from the current row, so the cursor must be positioned and its projection
	 * must hold every column read here. The gender string is set first so applyGender can derive
	 * the enum from it.
	 */
	private static UserEntity readUser(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		UserEntity user = new UserEntity();
		user.setUserID(cursor.getLong(cursor.getColumnIndex(STRINGS[1])));
		user.setUserName(cursor.getString(cursor.getColumnIndex(STRINGS[3])));
		user.setNickname(cursor.getString(cursor.getColumnIndex(STRINGS[6])));
		user.setNotename(cursor.getString(cursor.getColumnIndex(STRINGS[11])));
		user.setNoteText(cursor.getString(cursor.getColumnIndex(STRINGS[0])));
		user.setSignature(cursor.getString(cursor.getColumnIndex(STRINGS[5])));
		user.setBirthdayString(cursor.getString(cursor.getColumnIndex(STRINGS[15])));
		user.setRegion(cursor.getString(cursor.getColumnIndex(STRINGS[12])));
		user.setAddress(cursor.getString(cursor.getColumnIndex(STRINGS[17])));
		user.setStar(cursor.getInt(cursor.getColumnIndex(STRINGS[14])));
		user.setBlacklist(cursor.getInt(cursor.getColumnIndex(STRINGS[7])));
		user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(STRINGS[4])));
		String genderString = cursor.getString(cursor.getColumnIndex(STRINGS[10]));
		user.setFriend(cursor.getInt(cursor.getColumnIndex(STRINGS[16])) == 1);
		user.setExtrasString(cursor.getString(cursor.getColumnIndex(STRINGS[13])));
		user.setGenderString(genderString);
		applyGender(user);
		user.setAvatar(cursor.getString(cursor.getColumnIndex(STRINGS[8])));
		user.setMTime(cursor.getInt(cursor.getColumnIndex(STRINGS[9])));
		String appKey = cursor.getString(cursor.getColumnIndex(STRINGS[2]));
		if (TextUtils.isEmpty(appKey)) {
			// Rows stored without an app key get the current one, in memory and in the database.
			user.setAppKey(JCoreInterface.getAppKey());
			String userName = user.getUserName();
			// When the write flag is off or the user name is null, only the in-memory app key is
			// set and the row stays as it is.
			if (!FeatureFlags.isReady(STRINGS[35])) {
				Task.forResult(Boolean.valueOf(false));
			} else if (userName == null) {
				Logger.warn(STRINGS[23], STRINGS[36]);
				Task.forResult(Boolean.valueOf(false));
			} else {
				ContentValues values = new ContentValues();
				values.put(STRINGS[2], JCoreInterface.getAppKey());
				String sqlWhereClause = SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[3] });
				String[] params = new String[] { userName };
				// The repair matches on user name alone, so every row with that name gets the
				// current app key.
				DbOperations.update(STRINGS[18], values, sqlWhereClause, params);
			}
		} else {
			user.setAppKey(appKey);
		}
		return user;
	}
	/**
	 * Collects every row in cursor order; a null or empty cursor gives an empty list.
	 */
	private static List<UserInfo> readUsers(Cursor cursor) {
		List<UserInfo> users = new ArrayList<UserInfo>();
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					users.add(readUser(cursor));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return users;

	}
	/**
	 * Returns a two-slot array of user name then app key; both slots stay null when no row
	 * matches, and the whole result is null when not ready.
	 */
	static String[] getUserNameAndAppKey(long userId) {
		return !FeatureFlags.isReady(STRINGS[34]) ? null : readNameAndAppKey(DbOperations.query(STRINGS[18],
						new String[] { STRINGS[3], STRINGS[2] }, SelectionBuilder.buildEqualsSelection(new String[] { STRINGS[1] }),
						new String[] { String.valueOf(userId) }, null, null));
	}
	private static String[] readNameAndAppKey(Cursor cursor) {
		String[] res = new String[2];
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if(!cursor.moveToNext()){
					return res;
				}
				res[0] = cursor.getString(cursor.getColumnIndex(STRINGS[3]));
				res[1] = cursor.getString(cursor.getColumnIndex(STRINGS[2]));
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return res;
	}
	/**
	 * Returns the first row's ID, or 0 for no row or a null cursor.
	 */
	private static long readUserId(Cursor cursor) {
		long res = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if(!cursor.moveToNext()){
					return res;
				}
				res = cursor.getLong(cursor.getColumnIndex(STRINGS[1]));
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return res;
	}

	/**
	 * Returns the stored friend flag, written as 1 or 0 by buildValues, and 0 when no row matches.
	 */
	static int isFriend(long userId) {
		return queryIntColumn(STRINGS[1], new String[] { String.valueOf(userId) }, STRINGS[16]);
	}

	// Saves users in one transaction; with ignoreExisted, users already stored are left as they are.
	static final class UpdateUsersTransaction implements DbOperations.Transaction<Boolean> {
		private final List<UserEntity> users;
		private final boolean ignoreExisted;
		/**
		 * These three flags are passed straight to saveUser and choose which optional column
		 * groups an update writes.
		 */
		private final boolean updateFriendFields;
		private final boolean updateBlacklist;
		private final boolean updateNoDisturb;

		UpdateUsersTransaction(List<UserEntity> users, boolean ignoreExisted, boolean updateFriendFields,
				boolean updateBlacklist, boolean updateNoDisturb) {
			this.users = users;
			this.ignoreExisted = ignoreExisted;
			this.updateFriendFields = updateFriendFields;
			this.updateBlacklist = updateBlacklist;
			this.updateNoDisturb = updateNoDisturb;
		}

		/**
		 * Keeps going after a failed save and returns false if any save failed; an empty list
		 * gives true. Each save syncs conversations because notifyConversation is passed as true.
		 */
		@Override
		public Boolean execInTransaction(cn.jpush.im.android.conversation2.db.Database db) {
			boolean saved = true;
			for (UserEntity user : users) {
				// Existence is checked on user name and app key, the same key saveUser matches on.
				if (ignoreExisted && getUserIdByNameAndAppKey(user.getUserName(), user.getAppKey()) != 0) {
					continue;
				}
				saved &= saveUser(user, true, updateBlacklist, updateNoDisturb, updateFriendFields);
			}
			return saved;
		}
	}
}
