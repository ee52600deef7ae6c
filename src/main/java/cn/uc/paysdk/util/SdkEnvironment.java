package cn.uc.paysdk.util;

import android.content.Context;
import android.content.Intent;

/**
 * 为内核模块保存的运行环境
 */
public class SdkEnvironment {
    private static Context sContext;
    private static String sPayInfo;

    public static void init(Context context) {
        sContext = context;
    }

    public static void initJsPay(String payInfo, Intent intent) {
        sPayInfo = payInfo;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPayInfo() {
        return sPayInfo;
    }
}
