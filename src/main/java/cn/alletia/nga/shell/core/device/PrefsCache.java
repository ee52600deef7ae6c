package cn.alletia.nga.shell.core.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import cn.alletia.nga.shell.core.runtime.SdkRuntime;

public final class PrefsCache {
    private static final String PREFS_NAME = "cn.alletia.adpsdk.pref";

    private static final String LEGACY_PREFS_NAME = "cn.uc.gamesdk.pref";

    private static final String MIGRATED_KEY = "is_v1_migrated_to_v2";

    private static volatile boolean migrated = false;

    private static void migrateOldPrefs(SharedPreferences oldPref, SharedPreferences newPref) {
        SharedPreferences.Editor editor = newPref.edit();

        Map<String, ?> oldMap = oldPref.getAll();
        if (oldMap != null && !oldMap.isEmpty()) {
            for (Map.Entry<String, ?> entry : oldMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (newPref.contains(key)) {
                    continue;
                }

                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    int v = 0;
                    try {
                        v = (Integer) value;
                    } catch (Throwable e) {
                    }
                    editor.putInt(key, v);
                } else if (value instanceof Boolean) {
                    boolean v = false;
                    try {
                        v = (Boolean) value;
                    } catch (Throwable e) {
                    }
                    editor.putBoolean(key, v);
                } else if (value instanceof Float) {
                    float v = 0;
                    try {
                        v = (Float) value;
                    } catch (Throwable e) {
                    }
                    editor.putFloat(key, v);
                } else if (value instanceof Long) {
                    long v = 0;
                    try {
                        v = (Long) value;
                    } catch (Throwable e) {
                    }
                    editor.putLong(key, v);
                } else if (value instanceof Set) {
                    try {
                        editor.putStringSet(key, (Set<String>) value);
                    } catch (Throwable e) {
                    }
                }
            }
        }

        editor.putBoolean(MIGRATED_KEY, true);
        editor.commit();
        migrated = true;
    }

    private static SharedPreferences getPrefs() {
        if (!migrated) {
            migrated = getNewPrefs().getBoolean(MIGRATED_KEY, false);

            if (!migrated) {
                SharedPreferences oldPref = getLegacyPrefs();
                SharedPreferences newPref = getNewPrefs();
                migrateOldPrefs(oldPref, newPref);
            }
        }
        return migrated ? getNewPrefs() : getLegacyPrefs();
    }

    private static SharedPreferences getLegacyPrefs() {
        Context context = SdkRuntime.appContext;

        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getNewPrefs() {
        Context context = SdkRuntime.appContext;

        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void incrementIfPresent(String key) {
        final int value = getInt(key, -1);
        if (value != -1) {
            putInt(key, value + 1);
        }
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).commit();
    }

    public static void increment(String key) {
        int v = getInt(key, 0);
        v = v + 1;
        putInt(key, v);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static void clear() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.commit();
    }
}
