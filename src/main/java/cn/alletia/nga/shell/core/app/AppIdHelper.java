/*
 * Returns a per-install id, making a random one when the package prefs hold none and storing it
 * for later calls.
 */
package cn.alletia.nga.shell.core.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import cn.alletia.nga.shell.storage.SharedPrefs;

public final class AppIdHelper {
    private static final String ID_KEY = "adp_install_id";

    /**
     * The id of this install, made once and kept in the package prefs
     */
    public static synchronized String getId(Context context) {
        SharedPreferences prefs = SharedPrefs.getPackagePrefs(context);
        String id = prefs.getString(ID_KEY, "");
        // synchronized together with commit() means a second caller waits, then reads the stored
        // id instead of making another. A random UUID without its 4 hyphens gives 32 hex
        // characters.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(ID_KEY, id).commit();
        }
        return id;
    }
}
