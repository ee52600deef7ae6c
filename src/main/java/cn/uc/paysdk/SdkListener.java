/*
 * Logs every lifecycle change of each Activity in the app through SdkLog.info, as the Activity's
 * simple class name plus a state word, for example "DemoActivity resumed". One shared instance
 * exists, and callbacks only start once init has registered it with the Application.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.uc.paysdk.util.SdkLog;

/**
 * 监听游戏 Activity 的生命周期
 */
public class SdkListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SdkListener";
    private static final SdkListener INSTANCE = new SdkListener();

    private Application application;

    public static SdkListener getSdkListener() {
        return INSTANCE;
    }

    /**
     * 只注册一次
     */
    public synchronized void init(Application app) {
        // Only the first non-null Application is kept and registered, so repeated init calls never
        // add duplicate callbacks. A null app leaves it unregistered, ready for a later call.
        if (application == null && app != null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    private void log(Activity activity, String state) {
        // SdkLog.info prints only when CommonVars.debugMode is true; otherwise these lines produce
        // nothing.
        SdkLog.info(TAG, activity.getClass().getSimpleName() + " " + state);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "saving state");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
