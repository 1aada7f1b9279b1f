/*
 * Static access to the private "chat" SharedPreferences file, plus two pass-throughs to the
 * signed-in UserModel. Every read and write opens the preferences through the application context
 * of JGApplication.$, so it works from any screen, but only after the application has been
 * created. Writes use apply: a read right after sees the new value, and the disk write happens
 * later.
 */
package chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import chat.application.JGApplication;

import com.dorderia.familyapp.models.UserModel;

/**
 * What the chat keeps between starts: the account and password of the last login (the launch
 * screen logs on with them again) and the chat password and avatar of the chat user. The token
 * and user id are those of the signed-in session.
 */
public class SharePreferenceManager {

    private static final String PREFS_NAME = "chat";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_CACHED_PSW = "cached_psw";
    private static final String KEY_CACHED_AVATAR_PATH = "cached_avatar_path";

    /**
     * Looked up on every call. Android caches SharedPreferences per file name, so repeated lookups
     * return the same instance.
     */
    private static SharedPreferences prefs() {
        Context context = JGApplication.$.getContext().getApplicationContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        // Each put is its own apply, so saving the account and the password is two separate
        // asynchronous commits.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The signed-in user's access code, null when nobody is signed in.
     */
    public static String getToken() {
        // Read from the current user on each call rather than stored here, so the value follows
        // sign-in and sign-out.
        UserModel user = UserModel.instance(JGApplication.$).getCurrentUser();
        return user == null ? null : user.getAccessCode();
    }

    /**
     * The signed-in user's id, null when nobody is signed in.
     */
    public static String getUserId() {
        UserModel user = UserModel.instance(JGApplication.$).getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    public static void setAccount(String account) {
        put(KEY_ACCOUNT, account);
    }

    public static String getAccount() {
        // null when no account has been saved yet.
        return prefs().getString(KEY_ACCOUNT, null);
    }

    public static void setPassword(String password) {
        put(KEY_PASSWORD, password);
    }

    public static String getPassword() {
        return prefs().getString(KEY_PASSWORD, null);
    }

    public static void setCachedPsw(String psw) {
        put(KEY_CACHED_PSW, psw);
    }

    public static void setCachedAvatarPath(String path) {
        put(KEY_CACHED_AVATAR_PATH, path);
    }
}
