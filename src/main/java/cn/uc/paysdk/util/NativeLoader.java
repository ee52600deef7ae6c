/*
 * Loads the SDK's native library once per process and reports the result as an int.
 */
package cn.uc.paysdk.util;

import android.content.Context;
import android.os.Bundle;

/**
 * 加载 SDK 的 Native so
 */
public class NativeLoader {
    private static final String TAG = "NativeLoader";
    private static final String LIB_NAME = "ugpsdk";
    private static final int LOAD_FAILED = 1;

    private static boolean sLoaded;

    /**
     * @return 0 加载成功，非 0 加载失败
     */
    public static synchronized int load(Context context, Bundle bundle) {
        if (!sLoaded) {
            try {
                System.loadLibrary(LIB_NAME);
                sLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                SdkLog.warn(TAG, 5001, "load " + LIB_NAME + " failed: " + e.getMessage());
                // After a failure sLoaded stays false, so the next call tries to load again. Both
                // a fresh success and an earlier load return 0.
                return LOAD_FAILED;
            }
        }
        return 0;
    }
}
