// Stand-in for the JMessage SDK internals (the SDK can't be had): the SDK's SQLite database, with plain calls and calls that run after a task on the database thread.
package cn.jpush.im.android.conversation2.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Database {

    /** The one thread that runs the database work of tasks. */
    public static final Executor DB_EXECUTOR = Executors.newSingleThreadExecutor();

    /** Where the results of database tasks are handed on: the thread that completes them. */
    public static final Executor CALLBACK_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final SQLiteDatabase db;

    Database(SQLiteDatabase db) {
        this.db = db;
    }

    @SuppressWarnings("unchecked")
    private static <T> Task<T> after(Task<?> previous, final Callable<T> work) {
        return ((Task<Object>) previous).continueWithTask(new Continuation<Object, Task<T>>() {
            @Override
            public Task<T> then(Task<Object> task) throws Exception {
                return Task.forResult(work.call());
            }
        }, DB_EXECUTOR);
    }

    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public Task<Long> insertAsync(Task<?> previous, final String table, final ContentValues values) {
        return after(previous, new Callable<Long>() {
            @Override
            public Long call() {
                return insert(table, values);
            }
        });
    }

    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs) > 0;
    }

    public Task<Boolean> updateAsync(Task<?> previous, final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        return after(previous, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update(table, values, whereClause, whereArgs);
            }
        });
    }

    public boolean delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs) > 0;
    }

    public Task<Boolean> deleteAsync(Task<?> previous, final String table, final String whereClause, final String[] whereArgs) {
        return after(previous, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delete(table, whereClause, whereArgs);
            }
        });
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Task<Cursor> rawQueryAsync(Task<?> previous, final String sql, final String[] selectionArgs) {
        return after(previous, new Callable<Cursor>() {
            @Override
            public Cursor call() {
                return rawQuery(sql, selectionArgs);
            }
        });
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
