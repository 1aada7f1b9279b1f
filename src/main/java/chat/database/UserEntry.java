/*
 * Records in a small SQLite table which chat users have logged in on this device, keyed by user
 * name and app key. getUser looks a pair up and save inserts one. Both go through a lazily created
 * singleton SQLiteOpenHelper built on the application context from JGApplication.$, so the
 * application must have been created first.
 */
package chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import chat.application.JGApplication;

/**
 * A chat user who has logged in on this device, one row per user name and app key.
 */
public class UserEntry {

    private static final String TABLE = "users";

    public String username;
    public String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /**
     * The stored user, null when this user has not been saved.
     */
    public static UserEntry getUser(String username, String appKey) {
        // The user name and app key are passed as bound selection arguments. Only whether a row
        // exists matters, so the result is rebuilt from the arguments rather than read from the
        // cursor.
        Cursor cursor = Helper.get().getReadableDatabase().query(TABLE, null,
                "username = ? AND appkey = ?", new String[]{username, appKey}, null, null, null);
        try {
            return cursor.moveToFirst() ? new UserEntry(username, appKey) : null;
        } finally {
            // Closed in finally, so the cursor is released even if moveToFirst throws.
            cursor.close();
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("appkey", appKey);
        // With the composite primary key, CONFLICT_IGNORE turns saving an already stored pair into
        // a no-op instead of an error.
        Helper.get().getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static class Helper extends SQLiteOpenHelper {

        private static Helper instance;

        /**
         * synchronized so two threads cannot create two helpers. The helper is built on the
         * application context, so it never holds an activity.
         */
        static synchronized Helper get() {
            if (instance == null) {
                instance = new Helper(JGApplication.$.getContext().getApplicationContext());
            }
            return instance;
        }

        Helper(Context context) {
            // Database version 1. onUpgrade is empty, so raising this number would leave the
            // existing table as it is.
            super(context, "chat_users.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key makes each (username, appkey) pair unique, which is what
            // save's CONFLICT_IGNORE relies on.
            db.execSQL("CREATE TABLE " + TABLE + " (username TEXT NOT NULL, appkey TEXT NOT NULL, PRIMARY KEY (username, appkey))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
