/*
 * Stand-in for the pay SDK's core module: the maker's billing service, which SDKCore loads as a plug-in by the
 * entry class named in assets/ugpsdk/config/modules.dat. No payment can be made here, so Pay and JsPay answer
 * unpaid, unless a test's own call to setPaid(true) says otherwise. CheckAndDownload answers that there is no
 * upgrade, InitSdk answers success, ExitSdk marks the module exited.
 */
package cn.uc.paysdk.stub;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.util.SdkEnvironment;

public class CoreModule implements IDispatcher {
    public static final int CODE_NO_UPGRADE = 0;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNPAID = -2;

    private static volatile boolean sPaid;
    private static volatile boolean sExited;

    /** Only a test's own call may set it. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static boolean isExited() {
        return sExited;
    }

    @Override
    public void invoke(Commands command, Bundle bundle, Activity activity, SDKCallbackListener listener) {
        switch (command) {
            case CheckAndDownload:
                listener.onSuccessful(CODE_NO_UPGRADE, new Response("no upgrade"));
                break;
            case InitSdk:
                sExited = false;
                listener.onSuccessful(CODE_SUCCESS, new Response("initialised " + SdkEnvironment.getContext().getPackageName()));
                break;
            case Pay:
            case JsPay:
                String order = command == Commands.JsPay ? bundle.getString("pay_info") : String.valueOf(bundle);
                if (sPaid) {
                    listener.onSuccessful(CODE_SUCCESS, new Response("paid " + order));
                } else {
                    listener.onErrorResponse(new SDKError("unpaid " + order, CODE_UNPAID));
                }
                break;
            case ExitSdk:
                sExited = true;
                break;
        }
    }
}
