/*
 * Logs through Android Log: info only when CommonVars.debugMode is set, warnings and errors
 * always, each prefixed by its code, so warn(tag, 5006, "x") logs "5006 x".
 */
package cn.uc.paysdk.util;

import android.util.Log;

import cn.uc.paysdk.common.CommonVars;

public class SdkLog {

    /**
     * 只在调试模式下输出
     */
    public static void info(String tag, String msg) {
        if (CommonVars.debugMode) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, int code, String msg) {
        Log.w(tag, code + " " + msg);
    }

    public static void error(String tag, int code, String msg) {
        Log.e(tag, code + " " + msg);
    }
}
