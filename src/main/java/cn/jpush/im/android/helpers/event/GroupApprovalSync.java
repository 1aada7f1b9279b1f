/*
 * Handles group-approval events (types 56–58). applyEvents gathers every sender and receiver uid.
 * syncEvents fetches user info for them all at once, then turns each event into a public event
 * posted on the EventBus and reports success. Handling of each event is gated by a feature flag
 * and skips event ids that SyncRecordManager has already recorded. Each id that passes both checks
 * is recorded afterward, so a later batch with the same id is skipped.
 */
package cn.jpush.im.android.helpers.event;

import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation2.SyncRecordManager;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.JsonUtil;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.UserEventNotifier;
import cn.jpush.im.android.protocol.im.event.EventMessage;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.JsonObject;
import com.google.gson.jpush.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupApprovalSync extends EventHandler<EventMessage> {
    private static final String[] STRINGS;
    private static final String TAG;
    private static final String CALLBACK_MESSAGE;

    /**
     * Deduplicated and insertion-ordered. It grows across applyEvents calls, and nothing in this
     * class clears it.
     */
    private final Set<Long> involvedUids = new LinkedHashSet<>();

    static {
        STRINGS = new String[] {
                decode("", 113, 95, 88, 120, 38),
                decode("", 113, 95, 88, 120, 38),
                decode("", 113, 95, 88, 120, 38),
                decode("", 113, 95, 88, 120, 38),
                decode("", 113, 95, 88, 120, 38),
                decode("", 113, 95, 88, 120, 38)
        };
        TAG = GroupApprovalSync.class.getSimpleName();
        // Used only as the message of the success callback in syncEvents.
        CALLBACK_MESSAGE = decode("", 14, 6, 116, 50, 7);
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
     * Exactly three types; 55 and 59 return false.
     */
    static boolean isApprovalEvent(int eventType) {
        return eventType == 56 || eventType == 57 || eventType == 58;
    }

    /**
     * Called once per event, after the bulk user-info fetch, so the per-event fetches below can
     * often be served without another round trip.
     */
    private static void handleApprovalEvent(GroupApprovalSync eventHandler, EventMessage eventMessage) {
        // When the flag is off the event is neither posted nor recorded, so it can be handled in a
        // later batch.
        if (!FeatureFlags.isEnabled(STRINGS[5])) {
            Logger.w(TAG, STRINGS[2]);
            return;
        }
        Logger.i(TAG, STRINGS[3] + eventMessage.getEventId());

        long eventId = eventMessage.getEventId();
        // Deduplication is by event id alone, within record scope 0.
        if (SyncRecordManager.getInstance().hasRecord(0L, eventId)) {
            Logger.d(TAG, STRINGS[1] + eventMessage.getEventId());
            return;
        }

        switch (eventMessage.getEventType()) {
            case 56: {
                GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
                List<Long> toUids = eventMessage.getToUidList();
                // An approval with no target uids posts nothing, but its id is still recorded
                // below.
                if (toUids == null || toUids.isEmpty()) {
                    break;
                }
                builder.setcTime(eventMessage.getCTime())
                        .setDesc(eventMessage.getContent().toStringUtf8())
                        .setEventId(eventMessage.getEventId())
                        .setEventType(eventMessage.getEventType())
                        .setExtra(eventMessage.getExtra())
                        .setGid(eventMessage.getGid())
                        .setFromUid(eventMessage.getFromUid())
                        .setToUidList(eventMessage.getToUidList())
                        .setFromGid(eventMessage.getFromGid())
                        .setReturnCode(eventMessage.getReturnCode());
                // The event is posted inside the callback whatever responseCode is, so a failed
                // fetch still posts it, after a delay.
                UserEventNotifier.fetchUserInfo(eventMessage.getFromUid(), new UserEventNotifier.UserInfoFetchCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage, List<String> missingUsers) {
                        GroupApprovalEvent event = builder.build();
                        EventBus.getDefault().post(event);
                    }
                });
                break;
            }
            case 57: {
                final GroupApprovalRefuseEvent.Builder builder = new GroupApprovalRefuseEvent.Builder();
                builder.setcTime(eventMessage.getCTime())
                        .setDesc(eventMessage.getContent().toStringUtf8())
                        .setEventId(eventMessage.getEventId())
                        .setEventType(eventMessage.getEventType())
                        .setExtra(eventMessage.getExtra())
                        .setGid(eventMessage.getGid())
                        .setFromUid(eventMessage.getFromUid())
                        .setToUidList(eventMessage.getToUidList())
                        .setFromGid(eventMessage.getFromGid())
                        .setReturnCode(eventMessage.getReturnCode());
                UserEventNotifier.fetchUserInfo(eventMessage.getFromUid(), new UserEventNotifier.UserInfoFetchCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage, List<String> missingUsers) {
                        GroupApprovalRefuseEvent event = builder.build();
                        EventBus.getDefault().post(event);
                    }
                });
                break;
            }
            case 58: {
                String content = eventMessage.getContent().toStringUtf8();
                // Stays 0 when the content is empty or lacks the key.
                long uid = 0;
                if (!TextUtils.isEmpty(content)) {
                    JsonObject jsonObject = JsonUtil.fromJson(content, JsonObject.class);
                    if (jsonObject.has(STRINGS[4])) {
                        JsonPrimitive jsonPrimitive = jsonObject.getAsJsonPrimitive(STRINGS[4]);
                        uid = jsonPrimitive.getAsLong();
                    }
                }
                long groupId = eventMessage.getFromGid();
                long appliedUid = eventMessage.getFromUid();
                List<Long> toUidList = eventMessage.getToUidList();
                // Built and posted at once, without a user-info fetch, unlike types 56 and 57.
                GroupApprovedNotificationEvent event = new GroupApprovedNotificationEvent(false, uid, groupId, appliedUid, toUidList);
                EventBus.getDefault().post(event);
                break;
            }
            default:
                Logger.w(TAG, STRINGS[0] + eventMessage.getEventType());
                break;
        }

        // Reached for every type, including unknown ones and the empty-target case. For 56 and 57
        // it runs before the asynchronous post.
        SyncRecordManager.getInstance().addRecord(0L, eventId, eventMessage.getCTime());
    }

    /**
     * Ignores slotData and notificationType. addAll needs a non-null target list on each event.
     */
    @Override
    protected final void applyEvents(String slotData, List<EventMessage> eventList, int notificationType) {
        for (EventMessage eventMessage : eventList) {
            involvedUids.add(eventMessage.getFromUid());
            involvedUids.addAll(eventMessage.getToUidList());
        }
    }

    @Override
    protected final void syncEvents(final List<EventMessage> events, final BasicCallback callback) {
        // responseCode is ignored: every event is handled and success is reported whatever the
        // bulk fetch returned.
        UserEventNotifier.fetchUserInfo(involvedUids, new GetUserInfoListCallback(false) {
            @Override
            public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList) {
                for (EventMessage eventMessage : events) {
                    handleApprovalEvent(GroupApprovalSync.this, eventMessage);
                }
                FeatureFlags.notifyResult(callback, 0, CALLBACK_MESSAGE);
            }
        });
    }
}
