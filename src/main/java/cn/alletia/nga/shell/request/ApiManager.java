/*
 * Gives the process one shared entry point for posting JSON to server paths. Each call prefixes
 * ApiUrls.BASE_URL, wraps the parameters in a SiriusRequest under its data key, and hands it to an
 * HttpClientImpl, either queued with a callback or run on the calling thread. SiriusRequest reads
 * back the AppInfo and DeviceInfo held here while building each body, so they should be set before
 * sending; otherwise the client block is left partly or wholly empty.
 */
package cn.alletia.nga.shell.request;

import org.json.JSONObject;

import cn.alletia.nga.shell.core.info.AppInfo;
import cn.alletia.nga.shell.core.info.DeviceInfo;
import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.net.NetworkClient;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.Response;

public class ApiManager {

    public static ApiManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetworkClient client;
    /**
     * volatile so that values set on one thread are seen by the pool threads that build request
     * bodies.
     */
    private volatile AppInfo appInfo;
    private volatile DeviceInfo deviceInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    private ApiManager() {
        client = new HttpClientImpl();
    }

    /**
     * INSTANCE is built on the first getInstance call, and the JVM's class initialisation makes it
     * be built only once.
     */
    private static class SingletonHolder {
        private static final ApiManager INSTANCE = new ApiManager();
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void postAsync(String path, JSONObject params, NetworkClient.ResponseCallback callback) {
        String fullPath = String.format("%s%s", ApiUrls.BASE_URL, path);
        Request request = new SiriusRequest(fullPath);
        request.putParam(SiriusRequest.DATA_KEY, params);
        client.submitDefaultAsync(request, callback);
    }

    /**
     * Runs on the calling thread, because HttpClientImpl.submit executes the task before
     * returning. It returns null both when get throws and when the task itself produced null; an
     * InterruptedException re-sets the thread's interrupt flag before being logged.
     */
    public Response postSync(String path, JSONObject params) {
        String fullPath = String.format("%s%s", ApiUrls.BASE_URL, path);
        Request request = new SiriusRequest(fullPath);
        request.putParam(SiriusRequest.DATA_KEY, params);
        try {
            return client.submitDefault(request).get();
        } catch (Exception e) {
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
            ErrorLogger.error(e);
            return null;
        }
    }

}
