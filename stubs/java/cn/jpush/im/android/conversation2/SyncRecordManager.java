// Stand-in for the JMessage SDK internals (the SDK can't be had): remembers which events (per group, or 0) were handled, so that none is handled twice.
package cn.jpush.im.android.conversation2;

import cn.jpush.im.android.protocol.im.event.EventMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SyncRecordManager {

    private static final SyncRecordManager INSTANCE = new SyncRecordManager();

    private final Map<Long, Map<Long, Long>> records = new HashMap<>();

    private SyncRecordManager() {
    }

    public static SyncRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasRecord(long gid, long eventId) {
        Map<Long, Long> events = records.get(gid);
        return events != null && events.containsKey(eventId);
    }

    public synchronized void addRecord(long gid, long eventId, long time) {
        Map<Long, Long> events = records.get(gid);
        if (events == null) {
            events = new HashMap<>();
            records.put(gid, events);
        }
        events.put(eventId, time);
    }

    public synchronized void addRecords(long gid, List<EventMessage> events) {
        for (EventMessage event : events) {
            addRecord(gid, event.getEventId(), event.getCTime());
        }
    }

    public boolean isEventHandled(long gid, long eventId) {
        return hasRecord(gid, eventId);
    }

    public void markEventHandled(long gid, long eventId, long time) {
        addRecord(gid, eventId, time);
    }
}
