/*
 * Receives the outcome of an SDK call: a code and a Response on success, or an SDKError otherwise.
 */
package cn.uc.paysdk.face.commons;

public interface SDKCallbackListener {

    void onSuccessful(int code, Response response);

    void onErrorResponse(SDKError error);
}
