/*
 * Reports an outcome: a typed response, or an error code and message.
 */
package cn.alletia.nga.shell.callback;

public  interface ResultCallback<T> {

    /**
     * 成功时回调
     */
    void onSuccess(T response);

    /**
     * 失败时回调
     */
    void onFailure(int errorCode, String errorMessage);
}
