/*
 * Collects contact events into id sets, then writes them to local storage once the server data for
 * those ids has been fetched. applyEvents runs first. In sync mode it only reads a sync type from
 * the slot data. Otherwise it replays the events, oldest first, into the friend/unfriend and
 * block/unblock sets, the contact-info map and syncType. syncEvents then reads that same state: in
 * sync mode it starts one full-list task chosen by syncType, otherwise it fetches user and group
 * info and calls applyContactChanges when the fetches succeed.
 */
package cn.jpush.im.android.helpers.event;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.conversation2.ContactDao;
import cn.jpush.im.android.conversation2.SyncRecordManager;
import cn.jpush.im.android.conversation2.UserInfoManager;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.JsonUtil;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.UserEventNotifier;
import cn.jpush.im.android.protocol.im.event.EventMessage;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTaskMng;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sets, the map and syncType keep their contents between calls, and nothing in this class
 * clears them.
 */
public class ContactSync extends EventHandler<EventMessage> {
    private static final String[] STRINGS;
    private static final String TAG;

    /**
     * updateUidSets adds a uid to one set of the pair and removes it from the other, so a uid is
     * in at most one of friendUids and unfriendUids; insertion order is kept.
     */
    private final Set<Long> friendUids     = new LinkedHashSet<>();
    private final Set<Long> unfriendUids   = new LinkedHashSet<>();
    /**
     * Contact info per uid, merged from extra-7 events and dropped for uids named by extra-6
     * events; applyContactChanges hands it over for sync type 100.
     */
    private final Map<Long, JsonModels.ContactInfoEntity> contactInfoMap = new HashMap<>();

    /**
     * Group-side pair, kept disjoint the same way as the friend pair.
     */
    private final Set<Long> blockUids = new LinkedHashSet<>();
    private final Set<Long> unblockUids = new LinkedHashSet<>();

    /**
     * Decides which branch applyContactChanges and syncEvents take; outside sync mode it holds the
     * type of the last replayed event, so in a mixed batch only the newest event's type counts.
     */
    private int syncType;

    static {
        STRINGS = new String[] {
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59),
                decode("", 102, 20, 103, 36, 59)
        };
        TAG = ContactSync.class.getSimpleName();
    }

    // Stored strings are XOR-encoded with a repeating five-character key.
    private static String decode(String text, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    /**
     * Inclusive range: 100 and 103 return true, 99 and 104 return false.
     */
    static boolean isContactEvent(int eventType) {
        return eventType >= 100 &&
                eventType <= 103;
    }

    /**
     * isContact selects the friend pair or the block pair. isChange moves the targets into the
     * second set of that pair (unfriend/unblock); otherwise they move into the first set
     * (friend/block).
     */
    private void updateUidSets(boolean isContact, boolean isChange, List<Long> targetUids) {
        if (isContact && isChange) {
            friendUids.removeAll(targetUids);
            unfriendUids.addAll(targetUids);
        } else if (isContact) { // Not change
            friendUids.addAll(targetUids);
            unfriendUids.removeAll(targetUids);
        } else if (isChange) { // Not contact
            blockUids.removeAll(targetUids);
            unblockUids.addAll(targetUids);
        } else {
            blockUids.addAll(targetUids);
            unblockUids.removeAll(targetUids);
        }
    }

    /**
     * False only for 103, so extras 1 and 2 route a type-103 event to the block sets and every
     * other type to the friend sets.
     */
    private static boolean isNotBlockGroupType(int type) {
        return 103 != type;
    }

    /**
     * Only records state; nothing is written locally until syncEvents calls applyContactChanges.
     */
    @Override
    protected final void applyEvents(String slotData, List<EventMessage> eventList, int notificationType) {
        if (isSync) {
            Logger.v(TAG, STRINGS[2]);
            if (slotData != null) {
                try {
                    // A NumberFormatException leaves syncType at its previous value.
                    syncType = Integer.parseInt(slotData.split("")[1]);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, STRINGS[7]);
                }
            }
        } else {
            // Sorting a copy leaves the caller's list in its order. Ascending ctime makes later
            // events win: an add at ctime 10 and a remove at ctime 20 leave the uid in
            // unfriendUids.
            final List<EventMessage> collection = new ArrayList<>(eventList);
            Collections.sort(collection, new Comparator<EventMessage>() {
                @Override
                public int compare(EventMessage a, EventMessage b) {
                    return Long.compare(a.getCTime(), b.getCTime());
                }
            });
            for (EventMessage event : collection) {
                // Events sent by the current user are skipped and do not change syncType.
                if (JCoreInterface.getUid() == event.getFromUid()) {
                    Logger.trace(TAG, STRINGS[4]);
                    continue;
                }

                Logger.v(TAG, STRINGS[6] + event.getEventId()
                        + STRINGS[14] + event.getCTime()
                        + STRINGS[12] + event.getEventType()
                        + STRINGS[10] + event.getExtra()
                        + STRINGS[15] + event.getContent().toStringUtf8()
                        + STRINGS[3] + event.getToUidList());

                List<Long> targetUids = event.getToUidList();
                syncType = event.getEventType();

                // Extras 31–34 and 5 fix the pair and direction regardless of type. Extra 6 also
                // drops cached info, 35/36 only set a config flag, 7 merges memo fields. Any other
                // extra changes only syncType.
                switch (event.getExtra()) {
                    case 1:
                        updateUidSets(isNotBlockGroupType(syncType), true, targetUids);
                        break;
                    case 2:
                        updateUidSets(isNotBlockGroupType(syncType), false, targetUids);
                        break;
                    case 31:
                        updateUidSets(true, true, targetUids);
                        break;
                    case 32:
                        updateUidSets(true, false, targetUids);
                        break;
                    case 33:
                        updateUidSets(false, true, targetUids);
                        break;
                    case 34:
                        updateUidSets(false, false, targetUids);
                        break;
                    case 5:
                        updateUidSets(true, true, targetUids);
                        break;
                    case 6:
                        updateUidSets(true, false, targetUids);
                        for (Long uid : targetUids) {
                            contactInfoMap.remove(uid);
                        }
                        break;
                    case 35:
                        IMConfig.setContactFlag(1);
                        break;
                    case 36:
                        IMConfig.setContactFlag(0);
                        break;
                    case 7:
                        updateUidSets(true, true, targetUids);
                        // Only the first target uid is used, so an extra-7 event must carry at
                        // least one.
                        long uid = targetUids.get(0);
                        JsonModels.ContactInfoEntity eventContactInfo = JsonUtil.parseJson(
                                event.getContent().toStringUtf8(), JsonModels.ContactInfoEntity.class);
                        JsonModels.ContactInfoEntity originContactInfo = contactInfoMap.get(uid);
                        // Only non-null memo fields overwrite, so an event carrying just memo_name
                        // keeps the stored memo_others.
                        if (originContactInfo != null) {
                            if (eventContactInfo.memo_name != null) {
                                originContactInfo.memo_name = eventContactInfo.memo_name;
                            }
                            if (eventContactInfo.memo_others != null) {
                                originContactInfo.memo_others = eventContactInfo.memo_others;
                            }
                        } else {
                            contactInfoMap.put(uid, eventContactInfo);
                        }
                        break;
                }
            }
            Logger.v(TAG, STRINGS[0] + notificationType
                    + STRINGS[8] + syncType
                    + STRINGS[1] + unfriendUids
                    + STRINGS[13] + friendUids
                    + STRINGS[11] + unblockUids
                    + STRINGS[5] + blockUids
                    + STRINGS[9]);
        }
    }

    /**
     * Writes the collected sets according to syncType; any type outside 100–103 writes nothing.
     */
    private static void applyContactChanges(ContactSync eventHandler) {
        ContentValues cv = new ContentValues();
        switch (eventHandler.syncType) {
            case 100: {
                UserInfoManager.getInstance().updateContactInfo(eventHandler.contactInfoMap);
                UserInfoManager.getInstance().resetContactNotes(eventHandler.friendUids);
                break;
            }
            case 102: { // 用户免打扰消息群
                UserInfoManager.getInstance().setBlockedBatch(eventHandler.unfriendUids, true);
                UserInfoManager.getInstance().setBlockedBatch(eventHandler.friendUids, false);

                // The same ContentValues is reused, so the second put replaces the value under the
                // same key before the second update.
                cv.put(STRINGS[17], Integer.valueOf(1));
                ContactDao.updateContacts(eventHandler.unblockUids, cv);
                cv.put(STRINGS[17], Integer.valueOf(0));
                ContactDao.updateContacts(eventHandler.blockUids, cv);
                break;
            }
            case 101: { // 用户黑名单
                UserInfoManager.getInstance().setStarredBatch(eventHandler.unfriendUids, true);
                UserInfoManager.getInstance().setStarredBatch(eventHandler.friendUids, false);
                break;
            }
            case 103: { // 群组屏蔽
                cv.put(STRINGS[16], Integer.valueOf(1));
                ContactDao.updateContacts(eventHandler.unblockUids, cv);

                cv.put(STRINGS[16], Integer.valueOf(0));
                ContactDao.updateContacts(eventHandler.blockUids, cv);
                break;
            }
            default:
                break;

        }

    }

    /**
     * Runs after applyEvents and relies on the syncType and sets it left behind.
     */
    @Override
    protected final void syncEvents(List<EventMessage> events, final BasicCallback callback) {
        if (isSync) {
            Logger.v(TAG, STRINGS[18] + syncType);
            switch (syncType) {
                case 100:
                    new GetFriendListTask(null, false).execute();
                    break;
                case 101:
                    new GetBlackListTask(null, false).execute();
                    break;
                case 102:
                    new GetNoDisturbListTask(false).execute();
                    break;
                case 103:
                    new GetBlockedGroupsTask(null, false).execute();
                    break;
                default:
                    break;

            }
            // Success is reported as soon as the task is started, without waiting for it; an
            // unmatched syncType starts no task but still reports success.
            FeatureFlags.notifyResult(callback, 0, STRINGS[19]);
        } else {
            // LinkedHashSet order is kept, so the list holds the unfriend ids first, then the
            // friend ids.
            List<Long> allContactUids = new ArrayList<>(unfriendUids);
            allContactUids.addAll(friendUids);
            List<Long> allGroupId = new ArrayList<>(unblockUids);
            allGroupId.addAll(blockUids);

            // With nothing collected the callback gets success with no fetch, and the early return
            // skips addRecords below.
            if (allContactUids.isEmpty() && allGroupId.isEmpty()) {
                FeatureFlags.notifyResult(callback, 0, STRINGS[19]);
                return;
            }

            // Both fetches may be pending: the changes are applied and the callback told once, when
            // the last fetch succeeds or at the first failure.
            final AtomicInteger pending = new AtomicInteger(allContactUids.isEmpty() || allGroupId.isEmpty() ? 1 : 2);
            if (!allContactUids.isEmpty()) {
                UserEventNotifier.fetchUserInfo(allContactUids, new UserEventNotifier.UserInfoFetchCallback() {
                    @Override
                    public void gotResult(int code, String msg, List<String> missingUsers) {
                        // A success counts down and wins only on reaching zero. A failure takes
                        // the counter to zero and wins only if it was still positive. Example:
                        // pending 2, the contact fetch fails, getAndSet returns 2 and the failure
                        // is reported; the group success then decrements to -1 and is ignored.
                        if (code == 0 ? pending.decrementAndGet() == 0 : pending.getAndSet(0) > 0) {
                            if (code == 0) {
                                applyContactChanges(ContactSync.this);
                            }
                            FeatureFlags.notifyResult(callback, code, msg);
                        }
                    }
                });
            }

            if (!allGroupId.isEmpty()) {
                // One entry per group id, with no preloaded data, in collected order.
                final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groupMap = new LinkedHashMap<Long, GetGroupInfoListTaskMng.GroupEntity>();
                for (long gid : allGroupId) {
                    GetGroupInfoListTaskMng.GroupEntity entity = new GetGroupInfoListTaskMng.GroupEntity(gid, null);
                    groupMap.put(gid, entity);
                }
                new GetGroupInfoListTask(IMConfig.getContext(), groupMap, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
                    @Override
                    public void gotResult(int code, String msg, Map<Long, GetGroupInfoListTaskMng.GroupEntity> missingGroups) {
                        // Same rule as the contact callback, so whichever fetch finishes last
                        // applies the changes.
                        if (code == 0 ? pending.decrementAndGet() == 0 : pending.getAndSet(0) > 0) {
                            if (code == 0) {
                                applyContactChanges(ContactSync.this);
                            }
                            FeatureFlags.notifyResult(callback, code, msg);
                        }
                    }
                }, false).execute();
            }

        }
        // Runs right after the fetches are started, before their callbacks, in sync mode and in
        // the non-empty case.
        SyncRecordManager.getInstance().addRecords(0L, events);
    }

}
