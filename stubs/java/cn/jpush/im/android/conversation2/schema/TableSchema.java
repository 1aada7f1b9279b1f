// Stand-in for the JMessage SDK internals (the SDK can't be had): the message table that each conversation gets.
package cn.jpush.im.android.conversation2.schema;

public final class TableSchema {

    public static String createSql(String table) {
        return "CREATE TABLE IF NOT EXISTS \"" + table.replace("\"", "\"\"") + "\" ("
                + "local_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, direct TEXT, status TEXT, "
                + "content_type TEXT, body TEXT, create_time INTEGER)";
    }
}
