/*
 * Static gateway from conversation code to the shared Database obtained from DatabaseManager for
 * the application context. Each single-statement helper first checks a FeatureFlags key, built
 * from a fixed prefix plus the table name for table operations. When the flag is off or a
 * JMessageException is thrown, the helper returns a neutral value (0, false, null or an
 * already-completed Task) instead of throwing. The Task variants delegate to the async methods of
 * the database, and executeAsync runs a Transaction on Database.DB_EXECUTOR through
 * executeInTransaction, which wraps it in begin, mark-successful and end calls.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;

import bolts.Continuation;
import bolts.Task;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.conversation2.db.Database;
import cn.jpush.im.android.conversation2.db.DatabaseManager;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.Logger;

import java.util.concurrent.Callable;

/**
 * Internal implementation class of database operations.
 */
 public final class DbOperations {

	private static final String[] STRINGS;

	private static final String[] EXECUTOR_STRINGS;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}

		String[] executorEncoded = { "", "" };
		EXECUTOR_STRINGS = new String[executorEncoded.length];
		for (int index = 0; index < executorEncoded.length; index++) {
			EXECUTOR_STRINGS[index] = decodeExecutorString(executorEncoded[index]);
		}
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 112;
				break;
			}
			chars[pos] = (char) (key ^ chars[pos]);
		}
		return new String(chars).intern();
	}

	// Reverses the XOR obfuscation of the executor log strings.
	private static String decodeExecutorString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 72;
				break;
			default:
				key = 30;
				break;
			}
			chars[pos] = (char) (key ^ chars[pos]);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns the database's insert result, or 0 when the flag for this table is off or the insert
	 * throws JMessageException.
	 */
	protected static long insert(String table, ContentValues values) {
		if (!FeatureFlags.isEnabled(STRINGS[3] + table)) {
			return 0L;
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().insert(table, values);
		} catch (JMessageException e) {
		}
		return 0L;
	}

	/**
	 * The already-completed Task.forResult(null) is passed as the task the database operation
	 * follows; a disabled flag or a JMessageException gives a completed Task holding 0.
	 */
	protected static Task<Long> insertRow(final String table, final ContentValues values) {
		if (!FeatureFlags.isEnabled(STRINGS[5] + table)) {
			return Task.forResult(0L);
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().insertAsync(Task.forResult(null), table, values);
		} catch (JMessageException e) {
		}
		return Task.forResult(0L);
	}

	/**
	 * Returns false both when the flag is off and when the update throws JMessageException, so a
	 * false result does not tell the caller which case occurred.
	 */
	public static boolean update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		if (!FeatureFlags.isEnabled(STRINGS[15] + table)) {
			return false;
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().update(table, values, whereClause, whereArgs);
		} catch (JMessageException e) {
		}
		return false;
	}

	/**
	 * Gated by its own flag prefix, separate from the one update uses; failures surface as a
	 * completed Task holding false.
	 */
	protected static Task<Boolean> updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (!FeatureFlags.isEnabled(STRINGS[4] + table)) {
			return Task.forResult(false);
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().updateAsync(Task.forResult(null), table, values, whereClause, whereArgs);
		} catch (JMessageException e) {
		}
		return Task.forResult(false);
	}

	protected static boolean delete(String table, String whereClause, String[] whereArgs) {
		// The flag key uses the same prefix as deleteRows, so one flag per table controls both
		// delete forms.
		if (!FeatureFlags.isEnabled(STRINGS[1] + table)) {
			return false;
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().delete(table, whereClause, whereArgs);
		} catch (JMessageException e) {
		}
		return false;
	}

	protected static Task<Boolean> deleteRows(String table, String whereClause, String[] whereArgs) {
		if (!FeatureFlags.isEnabled(STRINGS[1] + table)) {
			return Task.forResult(false);
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().deleteAsync(Task.forResult(null), table, whereClause, whereArgs);
		} catch (JMessageException e) {
		}
		return Task.forResult(false);
	}

	/**
	 * Returns null when the flag is off or on JMessageException, so callers must null-check the
	 * result; a returned cursor is not closed here and belongs to the caller.
	 */
	protected static Cursor query(String tableName, String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String orderBy) {
		if (!FeatureFlags.isEnabled(STRINGS[14] + tableName)) {
			return null;
		}
		
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().query(tableName, columns, selection, selectionArgs, groupBy, orderBy);
		} catch (JMessageException e) {
		}
		
		return null;
	}

	protected static Task<Cursor> rawQuery(final String sql, final String[] selectionArgs) {
		// Raw SQL is gated by a single flag that does not depend on a table, shared with
		// rawQueryCursor, so the resulting Task may hold null.
		if (!FeatureFlags.isEnabled(STRINGS[2])) {
			return Task.forResult(null);
		}
		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().rawQueryAsync(Task.forResult(null), sql, selectionArgs);
		} catch (JMessageException e) {
		}
		return Task.forResult(null);
	}

	protected static Cursor rawQueryCursor(String sql, String[] selectionArgs) {
		if (!FeatureFlags.isEnabled(STRINGS[2])) {
			return null;
		}

		try {
			return DatabaseManager.getInstance(AppContext.context).getDatabase().rawQuery(sql, selectionArgs);
		} catch (JMessageException e) {
		}
        return null;
	}

    protected static void execSql(String sql) {
        // Failures are swallowed, so the caller gets no signal that the statement did not run.
        if (!FeatureFlags.isEnabled(STRINGS[0])) {
            return;
        }
        try {
            DatabaseManager.getInstance(AppContext.context).getDatabase().execSQL(sql);
        } catch (JMessageException e) {
        }
    }

	/**
	 * Runs the transaction on DB_EXECUTOR instead of the calling thread; the continuation just
	 * returns the finished task, so the returned Task carries the same result or error but
	 * completes only after passing through CALLBACK_EXECUTOR.
	 */
	public static <T> Task<T> executeAsync(final Transaction<T> trans) {
		return Task.call(new Callable<T>() {

			@Override
			public final T call() {
				Logger.verbose(
						EXECUTOR_STRINGS[1],
						EXECUTOR_STRINGS[0] + Thread.currentThread()
								.getName());

				return executeInTransaction(trans);
			}
		}, Database.DB_EXECUTOR).continueWithTask(new Continuation() {

			@Override
			public Object then(Task task) throws Exception {
				return task;
			}
		}, Database.CALLBACK_EXECUTOR);
	}

	/**
	 * Returns the transaction's result, or null when the flag is off or a JMessageException comes
	 * from getDatabase, beginTransaction or the transaction body.
	 */
	public static <T> T executeInTransaction(Transaction<T> trans) {
		T result = null;

		if (!FeatureFlags.isEnabled(STRINGS[11])) {
			return null;
		}

		// Declared outside the try so that the finally block ends the transaction only once a
		// database was obtained; if getDatabase throws, db stays null and endTransaction is
		// skipped.
		Database db = null;
		try {
			DatabaseManager instance = DatabaseManager.getInstance(AppContext.context);
			db = instance.getDatabase();

			Logger.debug(STRINGS[10], STRINGS[6] + Thread.currentThread().getName() + STRINGS[8] + db.inTransaction());
			db.beginTransaction();
			Logger.debug(STRINGS[10], STRINGS[13] + Thread.currentThread().getName() + STRINGS[8] + db.inTransaction());
			result = trans.execInTransaction(db);
			Logger.debug(STRINGS[10], STRINGS[9] + Thread.currentThread().getName() + STRINGS[8] + db.inTransaction());
			// Reached only when the body completed without throwing, so endTransaction after a
			// JMessageException runs without this mark.
			db.setTransactionSuccessful();
		} catch (JMessageException e) {
			Logger.debug(STRINGS[10], STRINGS[12] + e.getMessage());
		} finally {
			if (db != null) {
				Logger.debug(STRINGS[10], STRINGS[7] + Thread.currentThread().getName() + STRINGS[8] + db.inTransaction());
				// Runs on every exit once db is set, including when the body throws an unchecked
				// exception, which then propagates to the caller after this call.
				db.endTransaction();
			}
		}

		return result;
	}

	/**
	 * Unit of work that executeInTransaction runs between beginTransaction and
	 * setTransactionSuccessful; throwing JMessageException from it makes executeInTransaction
	 * return null instead of propagating.
	 */
	public interface Transaction<T> {

		T execInTransaction(Database db) throws JMessageException;
	}
}
