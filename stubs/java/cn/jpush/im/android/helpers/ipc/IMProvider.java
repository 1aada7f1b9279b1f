// Stand-in for the JMessage SDK internals (the SDK can't be had): the SDK's content provider. It holds no data; being started before the application, it hands the SDK
// the application context early.
package cn.jpush.im.android.helpers.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.jpush.im.android.AppContext;

public class IMProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        if (AppContext.context == null && getContext() != null) {
            AppContext.context = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
