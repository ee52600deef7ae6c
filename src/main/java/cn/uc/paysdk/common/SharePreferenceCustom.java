/*
 * Reads and writes string values in the SDK's private prefs file.
 */
package cn.uc.paysdk.common;

import android.content.Context;

/**
 * SDK 自己的 SharedPreferences
 */
public class SharePreferenceCustom {
    private static final String PREFS_NAME = "cn.uc.gamesdk.pref";

    public static String getUserdata(Context context, String key) {
        // A null context reads as the empty string, and so does a missing key, so callers can't
        // tell the two apart.
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveUserdata(Context context, String key, String value) {
        if (context != null) {
            // commit writes synchronously; with a null context nothing is saved.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }
}
