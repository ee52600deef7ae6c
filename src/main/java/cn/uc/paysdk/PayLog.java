/*
 * Writes pay-flow outcomes to Logger under the events pay.call, pay.open and pay, each tagged with
 * CommonVars.GAME_ID.
 */
package cn.uc.paysdk;

import android.content.Intent;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;

/**
 * 支付日志
 */
class PayLog {

    static void start(Intent intent) {
        Logger.markSuccess("pay.call", CommonVars.GAME_ID);
    }

    static void openSuc() {
        Logger.markSuccess("pay.open", CommonVars.GAME_ID);
    }

    static void openFail(int code, String msg) {
        Logger.markFail("pay.open", code + " " + msg, CommonVars.GAME_ID);
    }

    static void paySuc(Response response) {
        Logger.markSuccess("pay", CommonVars.GAME_ID);
    }

    static void payFail(SDKError err) {
        // A null error is logged as "fail unknown"; otherwise the code and message follow, so code
        // 7 with message x gives "fail 7 x".
        Logger.markFail("pay", err == null ? "unknown" : err.getCode() + " " + err.getMessage(), CommonVars.GAME_ID);
    }
}
