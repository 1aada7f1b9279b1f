/*
 * Keeps the callbacks attached to messages in two static tables. The first maps a key built from
 * an id, a target id and a target type to the set of message ids registered under that key. The
 * second maps each message id to a three-slot array holding a progress callback, an extra progress
 * callback and a completion callback. register fills both tables, the per-id getters read one
 * slot, the collection getters walk every message id under a key and gather one slot from each,
 * and unregister drops the key and the message ids it held.
 */
package cn.jpush.im.android.message;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CallbackRegistry {

    /**
     * Log texts that the debug and warn calls read by index; the static initializer below fills
     * them once.
     */
    private static final String[] strings;

    /**
     * Maps a key from buildKey to the message ids registered under it; register never checks other
     * keys, so one message id can appear under several keys.
     */
    private static Map<String, Set<Integer>> callbacksByKey;
    // per message id: [0] progress callback, [1] extra progress callback, [2] completion callback
    private static SparseArray<Object[]> callbacksById;

    public static ProgressUpdateCallback getUpdateCallback(int id) {
        ProgressUpdateCallback updateCallback = null;
        Object[] callbacks = callbacksById.get(id);

        // The instanceof test also rejects an empty slot, so an id registered with only a
        // completion callback returns null here.
        if (callbacks != null && callbacks[0] instanceof ProgressUpdateCallback) {
            Logger.debug(strings[1], new StringBuilder(strings[5]).append(id).append(strings[4]).append(callbacks[0].toString()).toString());
            updateCallback = (ProgressUpdateCallback) callbacks[0];
        }
        return updateCallback;
    }

    public static ProgressUpdateCallback getExtraUpdateCallback(int id) {
        ProgressUpdateCallback updateCallback = null;
        Object[] callbacks = callbacksById.get(id);

        if (callbacks != null && callbacks[1] instanceof ProgressUpdateCallback) {
            updateCallback = (ProgressUpdateCallback) callbacks[1];
        }
        return updateCallback;
    }

    public static BasicCallback getBasicCallback(int id) {
        BasicCallback basicCallback = null;
        Object[] callbacks = callbacksById.get(id);

        // Reads slot 2, which register fills only when it was given a non-null completion
        // callback.
        if (callbacks != null && callbacks[2] instanceof BasicCallback) {
            Logger.debug(strings[1], new StringBuilder(strings[8]).append(id).append(strings[4]).append(callbacks[2].toString()).toString());
            basicCallback = (BasicCallback) callbacks[2];
        }
        return basicCallback;
    }

    /**
     * Returns null when the key has no ids, but returns an empty list when ids exist and none of
     * them holds a progress callback; the order follows HashSet iteration, so it is unspecified.
     */
    public static Collection<ProgressUpdateCallback> getUpdateCallbacks(String id, String targetId, int targetType) {
        Collection<ProgressUpdateCallback> callbacks = null;

        String key = buildKey(id, targetId, targetType);
        Set<Integer> allIds = callbacksByKey.get(key);

        if (allIds != null && !allIds.isEmpty()) {
            callbacks = new ArrayList<ProgressUpdateCallback>();

            for (int msgId : allIds) {
                ProgressUpdateCallback callback = getUpdateCallback(msgId);
                if (callback != null) {
                    callbacks.add(callback);
                }
            }
        }

        return callbacks;
    }

    /**
     * Same shape as getUpdateCallbacks, but it gathers slot 1 from each message id.
     */
    public static Collection<ProgressUpdateCallback> getExtraUpdateCallbacks(String id, String targetId, int targetType) {
        Collection<ProgressUpdateCallback> callbacks = null;

        String key = buildKey(id, targetId, targetType);
        Set<Integer> allIds = callbacksByKey.get(key);

        if (allIds != null && !allIds.isEmpty()) {
            callbacks = new ArrayList<ProgressUpdateCallback>();

            for (int msgId : allIds) {
                ProgressUpdateCallback callback = getExtraUpdateCallback(msgId);
                if (callback != null) {
                    callbacks.add(callback);
                }
            }
        }

        return callbacks;
    }

    /**
     * Same shape as getUpdateCallbacks, but it gathers the completion callbacks in slot 2.
     */
    public static Collection<BasicCallback> getBasicCallbacks(String id, String targetId, int targetType) {
        Collection<BasicCallback> callbacks = null;

        String key = buildKey(id, targetId, targetType);
        Set<Integer> allIds = callbacksByKey.get(key);

        if (allIds != null && !allIds.isEmpty()) {
            callbacks = new ArrayList<BasicCallback>();

            for (int msgId : allIds) {
                BasicCallback callback = getBasicCallback(msgId);
                if (callback != null) {
                    callbacks.add(callback);
                }
            }
        }

        return callbacks;
    }

    public static void register(String id, String targetId, int targetType, int msgId, ProgressUpdateCallback callback, ProgressUpdateCallback extraCallback, BasicCallback basicCallback) {
        Logger.debug(strings[1], new StringBuilder(strings[2]).append(id).append(strings[3]).append(targetType).append(strings[0]).append(msgId).append(strings[4]).append(callback).append(extraCallback).append(basicCallback).toString());
        String key = buildKey(id, targetId, targetType);
        Set<Integer> allIds = callbacksByKey.get(key);
        if (allIds == null) {
            allIds = new HashSet<Integer>();
        }
        // Adding an id that is already in the set changes nothing, so registering one msgId twice
        // under one key keeps a single entry.
        allIds.add(msgId);
        callbacksByKey.put(key, allIds);

        Object[] callbackValue = callbacksById.get(msgId);
        if (callbackValue == null) {
            callbackValue = new Object[3];
        }
        // A null argument leaves its slot as it was, so a later call can add a completion callback
        // without erasing progress callbacks registered earlier.
        if (callback != null) {
            callbackValue[0] = callback;
        }
        if (extraCallback != null) {
            callbackValue[1] = extraCallback;
        }
        if (basicCallback != null) {
            callbackValue[2] = basicCallback;
        }

        callbacksById.put(msgId, callbackValue);
    }

    public static void unregister(String id, String targetId, int targetType) {
        Logger.debug(strings[1], new StringBuilder(strings[7]).append(id).append(strings[3]).append(targetType).toString());
        String key = buildKey(id, targetId, targetType);
        Set<Integer> allIds = callbacksByKey.get(key);
        // The key is removed first; the loop then deletes each listed message id's callback array,
        // including arrays that other keys still list.
        callbacksByKey.remove(key);
        if (allIds == null || allIds.isEmpty()) {
            Logger.warn(strings[1], strings[6]);

        } else {
            for (int msgId : allIds) {
                callbacksById.remove(msgId);
            }
        }
    }

    private static String buildKey(String id, String targetId, int targetType) {
        String result = null;
        // For id "a", targetId "b" and type 3 the key is "ab3". A null targetId, or an id that is
        // null or empty, gives a null key, which HashMap accepts, so all such calls share one
        // entry.
        if (targetId != null && !TextUtils.isEmpty(id)) {
            result = id + "" + targetId + "" + targetType;
        } else {
            Logger.debug(strings[1], new StringBuilder(strings[10]).append(targetId).append(strings[9]).append(id).append(strings[3]).append(targetType).toString());
        }
        return result;
    }
    
    static {
        // log texts are XOR-encoded and decoded once at class load
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                char mask;
                // The mask repeats every five characters by position: position 7 gives 7 % 5 = 2
                // and is XORed with 'M'.
                switch (position % 5) {
                    case 0:
                        mask = '\003';
                        break;

                    case 1:
                        mask = ';';
                        break;

                    case 2:
                        mask = 'M';
                        break;

                    case 3:
                        mask = '&';
                        break;

                    default:
                        mask = '\r';
                        break;
                }
                // XOR with the same mask is its own inverse, so a single pass over the characters
                // turns each stored text into the text that gets logged.
                chars[position] = (char) (mask ^ chars[position]);
            }
            // intern makes each decoded text the canonical instance of that string.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // Both tables exist once class loading ends, so every static method can use them without a
        // null check.
        callbacksByKey = new HashMap<String, Set<Integer>>();
        callbacksById = new SparseArray<Object[]>();
    }
}
