// Stand-in for the JMessage SDK internals (the SDK can't be had): the contact flags kept per user or group id, in memory.
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContactDao {

    private static final Map<Long, ContentValues> rows = new HashMap<>();

    /** The int value of the column for the id, 0 when none is stored. */
    public static synchronized int queryInt(long id, String column) {
        ContentValues row = rows.get(id);
        Integer value = row == null ? null : row.getAsInteger(column);
        return value == null ? 0 : value;
    }

    /** Stores the values for each id; true when there was any. */
    public static synchronized boolean updateContacts(Set<Long> ids, ContentValues values) {
        for (Long id : ids) {
            ContentValues row = rows.get(id);
            if (row == null) {
                row = new ContentValues();
                rows.put(id, row);
            }
            row.putAll(values);
        }
        return !ids.isEmpty();
    }
}
