/*
 * A started, unbindable service that only logs its start; START_NOT_STICKY means the system won't
 * recreate it after killing it.
 */
package cn.uc.paysdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.uc.paysdk.util.SdkLog;

/**
 * SDK 服务，初始化成功后启动，退出 SDK 时停止
 */
public class SDKService extends Service {
    private static final String TAG = "SDKService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLog.info(TAG, "SDKService started");
        return START_NOT_STICKY;
    }
}
