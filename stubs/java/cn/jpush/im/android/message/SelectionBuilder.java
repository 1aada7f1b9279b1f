// Stand-in for the JMessage SDK's SQL selection helper (the SDK can't be had): WHERE clauses whose values are
// bound as arguments, and the numeric IN list its callers pass without arguments.
package cn.jpush.im.android.message;

import java.util.Collection;

public final class SelectionBuilder {

    /** "a=? AND b=?" for the given columns. */
    public static String build(String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append("=?");
        }
        return sb.toString();
    }

    public static String buildEqualsSelection(String[] columns) {
        return build(columns);
    }

    /** "col IN (1,2,3)"; the ids are numbers, written as such. Empty when there are none. */
    public static String buildInSelection(String column, Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        boolean first = true;
        for (Long id : ids) {
            if (id == null) {
                continue;
            }
            if (!first) {
                sb.append(',');
            }
            sb.append(id.longValue());
            first = false;
        }
        return sb.append(')').toString();
    }

    /** The uid an event's extra text carries, 0 when it carries none. */
    public static long parseUid(String extra) {
        if (extra == null) {
            return 0L;
        }
        try {
            return Long.parseLong(extra.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
