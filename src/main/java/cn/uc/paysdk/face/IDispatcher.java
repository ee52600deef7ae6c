/*
 * Entry point of a core module: it runs a command with its bundle and activity and reports back
 * through the listener.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 内核模块的命令分发器
 */
public interface IDispatcher {

    void invoke(Commands command, Bundle bundle, Activity activity, SDKCallbackListener listener);
}
