/*
 * Provides static helpers over SharedPreferences files. A main file backs the plain get, put,
 * remove, contains and increment calls. Every "RedDot" get, put, increment, remove and contains
 * call goes through getRandomPrefs, while the REDDOT_PREF_NAME file is opened only by
 * getRedDotPrefs. setContext must run before any helper except getPackagePrefs, since each reaches
 * the static context. Writes use commit and so finish on the calling thread.
 */
package cn.alletia.nga.shell.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

public class SharedPrefs {
	
	private static final String PREF_NAME = "cn.alletia.adpsdk.pref";
	private static final String RANDOM_PREF_NAME = "cn.alletia.adpsdk.random.pref";

	public static final String REDDOT_PREF_NAME = "cn.alletia.adpsdk.reddot.pref";
    /**
     * The only context the three file getters use; it is null until setContext is called.
     */
    public static Context context;
	
	public static int getInt(String key, int defValue) {
		SharedPreferences prefs = getPrefs();
		return prefs.getInt(key, defValue);
	}

	public static void setContext(Context c){
		context = c;
	}

	public static void putInt(String key, int value) {
		Editor editor = getPrefs().edit();
		editor.putInt(key, value).commit();
	}

	/**
	 * -1 marks an absent key, so only a present value is bumped, for example 4 becomes 5; a stored
	 * value of -1 is left unchanged.
	 */
	public static void incrementIfExists(String key) {
		int size = getInt(key, -1);
		if (size != -1) {
			size++;
			putInt(key, size);
		}
	}

	/**
	 * A missing key starts from 0, so the first call stores 1.
	 */
	public static void incrementRedDot(String key) {
		int val = getRedDotInt(key, 0);
		val++;
		putRedDotInt(key, val);
	}

	public static void incrementRedDotIfExists(String key) {
		int size = getRedDotInt(key, -1);
		if (size != -1) {
			size++;
			putRedDotInt(key, size);
		}
	}

	public static void remove(String key) {
		Editor editor = getPrefs().edit();
		editor.remove(key).commit();
	}

	public static void removeRedDot(String key) {
		Editor editor = getRandomPrefs().edit();
		editor.remove(key).commit();
	}

	
	public static long getLong(String key, long defValue) {
		SharedPreferences prefs = getPrefs();
		return prefs.getLong(key, defValue);
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static SharedPreferences getPrefs() {
		// From Honeycomb on, MODE_MULTI_PROCESS asks Android to reload the file on open when
		// another process has changed it; below that the file opens in private mode only.
		int mode = Context.MODE_PRIVATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mode = Context.MODE_MULTI_PROCESS;
		}

		return context.getSharedPreferences(PREF_NAME, mode);
	}
	
	public static void putLong(String key, long value) {
		Editor editor = getPrefs().edit();
		editor.putLong(key, value).commit();
	}
	
	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences prefs = getPrefs();
		return prefs.getBoolean(key, defValue);
	}
	
	public static void putBoolean(String key, boolean value) {
		Editor editor = getPrefs().edit();
		editor.putBoolean(key, value).commit();
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static SharedPreferences getRedDotPrefs() {
		int mode = Context.MODE_PRIVATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mode = Context.MODE_MULTI_PROCESS;
		}
		
		return context.getSharedPreferences(REDDOT_PREF_NAME, mode);
	}
	
	/**
	 * Returns defValue when the key is absent.
	 */
	public static String getString(String key, String defValue) {
		SharedPreferences prefs = getPrefs();
		return prefs.getString(key, defValue);
	}

	public static void putFloat(String key, float value) {
		Editor editor = getPrefs().edit();
		editor.putFloat(key, value).commit();
	}

	public static void putString(String key, String value) {
		Editor editor = getPrefs().edit();
		editor.putString(key, value).commit();
	}
	
	public static float getFloat(String key, float defValue) {
		SharedPreferences prefs = getPrefs();
		return prefs.getFloat(key, defValue);
	}
	
	public static int getRedDotInt(String key, int defValue) {
		SharedPreferences prefs = getRandomPrefs();
		return prefs.getInt(key, defValue);
	}

	/**
	 * A missing key counts from 0, so a fresh key becomes 1 and then 2.
	 */
	public static void increment(String key) {
		int size = getInt(key, 0);
		size++;
		putInt(key, size);
	}

	public static void putRedDotInt(String key, int value) {
		Editor editor = getRandomPrefs().edit();
		editor.putInt(key, value).commit();
	}

	public static boolean contains(String key) {
		SharedPreferences prefs = getPrefs();
		return prefs.contains(key);
	}

	public static long getRedDotLong(String key, long defValue) {
		SharedPreferences prefs = getRandomPrefs();
		return prefs.getLong(key, defValue);
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static SharedPreferences getRandomPrefs() {
		int mode = Context.MODE_PRIVATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mode = Context.MODE_MULTI_PROCESS;
		}

		return context.getSharedPreferences(RANDOM_PREF_NAME, mode);
	}

	public static void putRedDotLong(String key, long value) {
		Editor editor = getRandomPrefs().edit();
		editor.putLong(key, value).commit();
	}

	/**
	 * Clears the main file and the file used by the RedDot methods, each with its own commit; the
	 * REDDOT_PREF_NAME file and the package file are left as they are.
	 */
	public static void clearAll() {
		Editor editor = getPrefs().edit();
		editor.clear().commit();
		editor = getRandomPrefs().edit();
		editor.clear().commit();
	}
	
	public static boolean getRedDotBoolean(String key, boolean defValue) {
		SharedPreferences prefs = getRandomPrefs();
		return prefs.getBoolean(key, defValue);
	}
	
	public static void putRedDotBoolean(String key, boolean value) {
		Editor editor = getRandomPrefs().edit();
		editor.putBoolean(key, value).commit();
	}
	
	public static String getRedDotString(String key, String defValue) {
		SharedPreferences prefs = getRandomPrefs();
		return prefs.getString(key, defValue);
	}
	
	public static void putRedDotString(String key, String value) {
		Editor editor = getRandomPrefs().edit();
		editor.putString(key, value).commit();
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static SharedPreferences getPackagePrefs(Context context) {
		int mode = Context.MODE_PRIVATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mode = Context.MODE_MULTI_PROCESS;
		}

		String prefsName = context.getApplicationContext().getPackageName();
		return context.getSharedPreferences(prefsName, mode);
	}

	public static boolean containsRedDot(String key) {
		SharedPreferences prefs = getRandomPrefs();
		return prefs.contains(key);
	}
}
