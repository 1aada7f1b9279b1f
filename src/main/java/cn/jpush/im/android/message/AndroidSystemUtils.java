/*
 * Wraps Android package-manager and connectivity queries for the IM layer. It relays a broadcast
 * to each matching receiver class in the app's own package, rates the active network as fast or
 * slow, and checks that required manifest components and metadata are declared. Every log tag,
 * message and compared name comes from the static table strings, which the class initializer fills
 * before any method can run; that read-only table is the only state the methods share.
 * dispatchBroadcast relies on queryReceiverNames, and checkComponentsRegistered relies on
 * isComponentRegistered. The package-manager lookups catch their failures and return false, null
 * or an empty list instead of throwing.
 */
package cn.jpush.im.android.message;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.helpers.IMReceiver;
import cn.jpush.im.android.helpers.ipc.IMProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and no instance state exists beyond the shared string table.
 */
public final class AndroidSystemUtils {

    /**
     * 分发广播
     *
     * @param context 上下文
     * @param intent  待分发的中继广播
     */
    public static void dispatchBroadcast(Context context, Intent intent) {
        // The relay is gated on a marker extra: nothing is sent or logged unless the extra named
        // by strings[4] equals strings[1]. A missing extra gives null, which fails the equals
        // check.
        String perm = intent.getStringExtra(strings[4]);
        if (strings[1].equals(perm)) {
            // Receivers are resolved with the incoming intent unchanged, so its action still
            // decides which receivers match.
            List<String> receiverNames = queryReceiverNames(context, intent);
            if (!receiverNames.isEmpty()) {
                for (String receiverName : receiverNames) {
                    try {
                        // Each receiver gets its own copy, so the action and component changes
                        // below never touch the caller's intent or carry over between iterations.
                        Intent receiverIntent = (Intent) intent.clone();
                        // Clearing the action and naming an explicit component in this app's
                        // package turns the copy into a targeted broadcast that only the named
                        // class receives.
                        receiverIntent.setAction(null);
                        receiverIntent.setComponent(new ComponentName(context.getPackageName(), receiverName));
                        Logger.debug(strings[6], strings[5] + receiverName + strings[7] + intent);
                        // the broadcast is always sent without a receiver permission
                        String sendPermission = null;
                        // With sendPermission null, the plain sendBroadcast branch is the one
                        // taken.
                        if (TextUtils.isEmpty(sendPermission)) {
                            context.sendBroadcast(receiverIntent);
                        } else {
                            context.sendBroadcast(receiverIntent, sendPermission);
                        }
                    } catch (Exception e) {
                        // A failure for one receiver is logged with the gate value, and the loop
                        // goes on to the remaining receivers.
                        Logger.warn(strings[6], strings[2] + e.getMessage() + strings[3] + perm);
                    }
                }
            } else {
                // Reached when the gate passed but no receiver in the package matched the intent.
                Logger.warn(strings[6], strings[0] + perm);
            }
        }
    }

    /** Returns a list of fully qualified class names of available receivers
     * registered to receive the provided broadcast.
     */
    private static List<String> queryReceiverNames(Context context, Intent intent) {
        // Never returns null: an exception from the package manager leaves the list as built so
        // far, which may be empty.
        List<String> names = new ArrayList<>();
        try {
            // Flags 0 request plain ResolveInfo entries; for receivers, activityInfo carries the
            // class name and owning package.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            PackageManager pm = context.getPackageManager();

            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo != null) {
                    String name = resolveInfo.activityInfo.name;
                    // Entries without a class name are skipped, because a component cannot be
                    // built from them later.
                    if (!TextUtils.isEmpty(name)) {
                        boolean allowed = true;
                        String permission = null;
                        // permission is null here, so allowed stays true and every named receiver
                        // is added.
                        if (!TextUtils.isEmpty(permission)) {
                            if (pm.checkPermission(permission, resolveInfo.activityInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                                allowed = false;
                            }
                        }
                        if (allowed) {
                            names.add(name);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return names;
    }

    public static boolean isFastNetwork() {
        // Uses the shared application context, so callers need no Context argument; the service
        // name comes from the table and the result is cast to ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) AppContext.context.getSystemService(strings[14]);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isFastNetwork = false;
        // No active network, or one that is not connected yet, counts as slow.
        if (info != null && info.isConnected()) {
            int type = info.getType();
            int subType = info.getSubtype();
            String subTypeName = info.getSubtypeName();
            Logger.verbose(strings[6], strings[20] + type + strings[19] + subType + strings[17] + subTypeName);
            // Wi-Fi is always fast; any type other than Wi-Fi or mobile, such as ethernet, skips
            // both branches and stays false.
            if (type == ConnectivityManager.TYPE_WIFI) {
                isFastNetwork = true;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Mobile links are rated by radio subtype: for example NETWORK_TYPE_LTE or HSPA
                // sets true, while EDGE, GPRS or 1xRTT sets false.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        isFastNetwork = true;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        isFastNetwork = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // Subtypes not listed above, including UNKNOWN, fall back to comparing the
                    // reported subtype name, ignoring case, against three names from the table;
                    // only a match counts as fast.
                    default:
                        Logger.verbose(strings[6], strings[18]);
                        if(subTypeName.equalsIgnoreCase(strings[16])
                                  || subTypeName.equalsIgnoreCase(strings[13])
                                  || subTypeName.equalsIgnoreCase(strings[15])
                                   ) {
                            isFastNetwork = true;
                        } else {
                            isFastNetwork = false;
                        }
                        break;
                }
            }
        }
        return isFastNetwork;
    }

    public static boolean checkComponentsRegistered(Context context) {
        Logger.debug(strings[6], strings[11]);
        // A null context skips both checks and reports false.
        if (context != null) {
            // The provider is checked first and the chain stops at the first missing component, so
            // when both are missing only the provider is logged.
            if (!isComponentRegistered(context, IMProvider.class)) {
                Logger.error(strings[6], strings[10] + IMProvider.class.getCanonicalName());
            } else if (!isComponentRegistered(context, IMReceiver.class)) {
                Logger.error(strings[6], strings[12] + IMReceiver.class.getCanonicalName());
            } else {
                return true;
            }
        }
        return false;
    }

    private static boolean isComponentRegistered(Context context, Class<?> cls) {
        try {
            int flag = 0;
            // The lookup flag follows the class hierarchy; a class that is neither a receiver nor
            // a provider leaves flag at 0 and yields false with no lookup.
            if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                flag = PackageManager.GET_RECEIVERS;
            } else if (ContentProvider.class.isAssignableFrom(cls)) {
                flag = PackageManager.GET_PROVIDERS;
            }
            if (flag != 0) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
                ComponentInfo[] components = null;
                // The default branch covers GET_RECEIVERS, the only other nonzero flag value.
                switch (flag) {
                    case PackageManager.GET_PROVIDERS:
                        components = packageInfo.providers;
                        break;
                    default:
                        components = packageInfo.receivers;
                        break;
                }
                // The array is null when the package declares no component of that kind.
                if (components != null) {
                    for (ComponentInfo component : components) {
                        // Compares the manifest's fully qualified name with Class.getName(), so a
                        // nested class matches only if declared with its binary name, which uses
                        // '$'.
                        if (component.name.equals(cls.getName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Catching Throwable covers NameNotFoundException and any runtime error; it is logged
            // at info level and reported as not registered.
            Logger.info(strings[6], strings[9] + t);
        }
        return false;
    }

    public static boolean isReceiverDeclared(Context context, String cls) {
        try {
            // getReceiverInfo throws NameNotFoundException when no such receiver is declared, so
            // reaching the next line means it exists; the returned info is not used. cls must be
            // the full class name, since it is paired with this app's package.
            context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), cls), PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isServiceDeclared(Context context, String cls) {
        try {
            // Same test as isReceiverDeclared, but for a service component.
            context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), cls), PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static Object getMetaData(Context context, String key) {
        Object value = null;
        // Returns null for a null context or empty key, and also when the application has no
        // metadata bundle, the key is absent or the lookup throws.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // The value keeps the type the manifest parser gave it, such as Integer,
                    // Boolean or String, so callers must check before casting.
                    value = info.metaData.get(key);
                }
            } catch (Throwable t) {
                Logger.warn(strings[6], strings[8] + t);
            }
        }
        return value;
    }

    /**
     * Table of 21 log texts, tags and names; every use site reaches its text only through a fixed
     * index.
     */
    private static final String[] strings;
    static {
        // Decodes the XOR-obfuscated string table.
        String[] tmp = new String[21];
        String key = "";
        // i is the slot filled last; starting at -1 sends the first decoded entry through the
        // default branch into slot 0.
        int i = -1;
        String[] tmp_arr = tmp;
        context:
        while (true) {
            char[] chars = key.toCharArray();
            int key_len = chars.length;
            int j = 0;
            // strings of at most one char are decoded once before the length check
            boolean check_length = key_len > 1;
            while (true) {
                // The transform is finished once j passes the last char; the result is interned
                // and stored in the next slot.
                if (check_length && key_len <= j) {
                    String value = (new String(chars)).intern();
                    // Each case stores into slot i + 1, loads the next encoded literal and
                    // restarts the outer loop. Case 19 fills slot 20, publishes the array to
                    // strings and leaves both loops, so strings is assigned exactly once.
                    switch (i) {
                        case 0:
                            tmp_arr[1] = value;
                            key = "";
                            i = 1;
                            continue context;
                        case 1:
                            tmp_arr[2] = value;
                            key = "";
                            i = 2;
                            continue context;
                        case 2:
                            tmp_arr[3] = value;
                            key = "";
                            i = 3;
                            continue context;
                        case 3:
                            tmp_arr[4] = value;
                            key = "";
                            i = 4;
                            continue context;
                        case 4:
                            tmp_arr[5] = value;
                            key = "";
                            i = 5;
                            continue context;
                        case 5:
                            tmp_arr[6] = value;
                            key = "";
                            i = 6;
                            continue context;
                        case 6:
                            tmp_arr[7] = value;
                            key = "";
                            i = 7;
                            continue context;
                        case 7:
                            tmp_arr[8] = value;
                            key = "";
                            i = 8;
                            continue context;
                        case 8:
                            tmp_arr[9] = value;
                            key = "";
                            i = 9;
                            continue context;
                        case 9:
                            tmp_arr[10] = value;
                            key = "";
                            i = 10;
                            continue context;
                        case 10:
                            tmp_arr[11] = value;
                            key = "";
                            i = 11;
                            continue context;
                        case 11:
                            tmp_arr[12] = value;
                            key = "";
                            i = 12;
                            continue context;
                        case 12:
                            tmp_arr[13] = value;
                            key = "";
                            i = 13;
                            continue context;
                        case 13:
                            tmp_arr[14] = value;
                            key = "";
                            i = 14;
                            continue context;
                        case 14:
                            tmp_arr[15] = value;
                            key = "";
                            i = 15;
                            continue context;
                        case 15:
                            tmp_arr[16] = value;
                            key = "";
                            i = 16;
                            continue context;
                        case 16:
                            tmp_arr[17] = value;
                            key = "";
                            i = 17;
                            continue context;
                        case 17:
                            tmp_arr[18] = value;
                            key = "";
                            i = 18;
                            continue context;
                        case 18:
                            tmp_arr[19] = value;
                            key = "";
                            i = 19;
                            continue context;
                        case 19:
                            tmp_arr[20] = value;
                            strings = tmp_arr;
                            break context;
                        default:
                            tmp_arr[0] = value;
                            key = "";
                            i = 0;
                            continue context;
                    }
                }
                // After the first pass the length check always applies, so short entries are also
                // ended by the j bound.
                check_length = true;
                int xor_key;
                // The key repeats every five positions: for j = 7, 7 % 5 = 2 selects 63, and for j
                // = 9, 9 % 5 = 4 falls to the default and selects 79.
                switch (j%5) {
                    case 0:
                        xor_key = 21;
                        break;
                    case 1:
                        xor_key = 102;
                        break;
                    case 2:
                        xor_key = 63;
                        break;
                    case 3:
                        xor_key = 118;
                        break;
                    default:
                        xor_key = 79;
                        break;
                }
                // XOR is its own inverse, so applying the same key at the same position again
                // would restore the stored char.
                chars[j] = (char) (chars[j] ^ xor_key);
                j = j + 1;
            }
        }
    }
}
