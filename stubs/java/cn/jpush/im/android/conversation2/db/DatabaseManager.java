// Stand-in for the JMessage SDK internals (the SDK can't be had): opens the SDK's SQLite database.
package cn.jpush.im.android.conversation2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.api.exceptions.JMessageException;

public final class DatabaseManager {

    private static final String NAME = "im_stand_in.db";
    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private Database database;

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // the tables are made by the code that uses them (TableSchema)
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DatabaseManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized Database getDatabase() throws JMessageException {
        if (database == null) {
            try {
                database = new Database(helper.getWritableDatabase());
            } catch (RuntimeException e) {
                throw new JMessageException("cannot open the database: " + e.getMessage());
            }
        }
        return database;
    }
}
