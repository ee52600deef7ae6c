/*
 * Keeps a context for the core module; getContext returns null until init is called.
 */
package cn.uc.paysdk.util;

import android.content.Context;
import android.content.Intent;

/**
 * 为内核模块保存的运行环境
 */
public class SdkEnvironment {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void initJsPay(String payInfo, Intent intent) {
    }

    public static Context getContext() {
        return sContext;
    }
}
