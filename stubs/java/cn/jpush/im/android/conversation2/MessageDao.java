// Stand-in for the JMessage SDK internals (the SDK can't be had): the per-conversation message tables.
package cn.jpush.im.android.conversation2;

public final class MessageDao {

    /** Drops a conversation's message table. */
    public static void delete(String table) {
        DbOperations.execSql("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
    }
}
