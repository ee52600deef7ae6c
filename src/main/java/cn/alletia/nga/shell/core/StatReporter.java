/*
 * Turns key/value stat maps and crash text into backquote-delimited log lines and posts them,
 * wrapped with the app id, asynchronously to the "sdk.shell.log" API. init must run first: it
 * records the app id, gives app and device info to ApiManager, loads the logging config and stores
 * the application context. Before a map is sent, its "action" is checked against a static set of
 * forbidden actions and against a comma-separated list stored in SharedPrefs. Failed responses
 * carrying a particular state code add to that set.
 */
package cn.alletia.nga.shell.core;

import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.shell.core.info.AppInfo;
import cn.alletia.nga.shell.core.info.DeviceInfo;
import cn.alletia.nga.shell.core.runtime.SdkRuntime;
import cn.alletia.nga.shell.request.ApiManager;
import cn.alletia.nga.shell.request.ApiResponse;
import cn.alletia.nga.shell.request.ApiUrls;
import cn.alletia.nga.shell.storage.ConfigFileReader;
import cn.alletia.nga.shell.storage.SharedPrefs;
import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.net.NetworkClient;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.Response;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android Collect App Stat Reporter.
 */
public class StatReporter implements StatSink {
    private static final String LOG_CONFIG_KEY = "shellLogConfig";
    private static final String FORBIDDEN_ACTIONS_KEY = "forbiddenActions";
    /**
     * Server state code which marks a failed response as one that lists forbidden actions;
     * handleResponse acts only on this code.
     */
    private static final int FORBIDDEN_ACTIONS_CODE = 50000012;
    /**
     * Set by init and null until then; send then leaves "appId" out of the payload, because
     * org.json's put with a null value removes the key.
     */
    private String appId;

    /**
     * Static, so every StatReporter shares it, and the code here only ever adds to it.
     * Copy-on-write lets isForbidden iterate over it while a network callback adds entries.
     */
    private static Set<String> forbiddenActions = new CopyOnWriteArraySet<>();

    /**
     * Returns true when the map's "action" matches a server-sent forbidden action or an entry in
     * the stored list. A map without "action" matches nothing, because TextUtils.equals(null, x)
     * is true only when x is also null.
     */
    private boolean isForbidden(Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }

        String action = data.get("action");
        for (String forbiddenAction : forbiddenActions) {
            if (TextUtils.equals(action, forbiddenAction)) {
                return true;
            }
        }

        // The stored list is read on every call, so a change to it applies from the next report
        // onward.
        String configuredActions = SharedPrefs.getString(LOG_CONFIG_KEY, "");
        if (TextUtils.isEmpty(configuredActions)) {
            return false;
        }

        // Entries are compared exactly, with no trimming: "open,close" blocks "open" and "close",
        // but "open, close" blocks " close" and not "close".
        String[] forbids = configuredActions.split(",");
        for (String forbiddenAction : forbids) {
            if (TextUtils.equals(action, forbiddenAction)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reinitialises only when no app id is held yet or a different one is passed. A repeat call
     * with the same id does nothing, so a new context or debug flag is then ignored.
     */
    @Override
    public void init(Context context, String appId, boolean isDebug) {
        if (TextUtils.isEmpty(this.appId) || !TextUtils.equals(this.appId, appId)) {
            this.appId = appId;
            ApiManager.getInstance().setAppInfo(new AppInfo(appId, context));
            ApiManager.getInstance().setDeviceInfo(new DeviceInfo(context));
            configureLogging(context, isDebug);

            // The application context is stored, not the caller's, so these static fields do not
            // hold on to a passed Activity.
            Context ctx = context.getApplicationContext();
            SharedPrefs.setContext(ctx);
            SdkRuntime.appContext = ctx;
        }
    }

    /**
     * Looks for NGLog.conf in the app's private files directory first, then at /sdcard. The first
     * file that loads is used, with its "c" entry forced to TRACE before the map goes to
     * ErrorLogger.
     */
    private void configureLogging(Context context, boolean debug) {
        String filePath = context.getFilesDir() + "/NGLog.conf";
        boolean loaded = ConfigFileReader.loadConfigFile(filePath);

        if (!loaded) {
            String extPath = "/sdcard/NGLog.conf";
            loaded = ConfigFileReader.loadConfigFile(extPath);
        }

        if (loaded) {
            Map<String, String> config = ConfigFileReader.getConfigMap();
            config.put("c", "TRACE");
            ErrorLogger.configure(config);
        } else if (debug) {
            Map<String, String> config = new HashMap<>();
            config.put("c", "TRACE");
            ErrorLogger.configure(config);
        }

        // Only in debug mode can the logger's "ServerHttpUrl" value replace ApiUrls.BASE_URL, and
        // only when it starts with "http", which also accepts "https". A non-empty "sdkFlavor"
        // replaces ApiUrls.sdkFlavor.
        if (debug) {
            String serverUrl = ErrorLogger.findLevel("ServerHttpUrl");
            if (!TextUtils.isEmpty(serverUrl)) {
                if (serverUrl.startsWith("http")) {
                    ApiUrls.BASE_URL = serverUrl;
                }
            }

            String sdkFlavor = ErrorLogger.findLevel("sdkFlavor");
            if (!TextUtils.isEmpty(sdkFlavor)) {
                ApiUrls.sdkFlavor = sdkFlavor;
            }
        }
    }

    @Override
    public void report(Map<String, String> data) {
        try {
            if (data == null || data.isEmpty()) {
                return;
            }

            if (isForbidden(data)) {
                return;
            }

            // Builds one line, e.g. {action=open, ct=x} gives "`action=open`ct=x`". Each entry
            // with a non-empty value adds a backquote, its key, "=" and its value. Entries follow
            // the map's iteration order.
            StringBuilder logBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    logBuilder.append("`");
                    logBuilder.append(entry.getKey());
                    logBuilder.append("=");
                    logBuilder.append(entry.getValue());
                }
            }

            // The closing backquote is always added, so a map whose values are all empty produces
            // just "`", and that line is still sent.
            logBuilder.append("`");
            JSONArray logArray = new JSONArray();
            logArray.put(logBuilder.toString());
            send(logArray);

        } catch (Exception e) {
            // Any failure, including one rethrown by send, is logged here and swallowed, so
            // callers never see it.
            ErrorLogger.error(e);
        }
    }

    /**
     * A null collection does nothing. Null, empty and forbidden maps inside it are skipped one at
     * a time, and every remaining map becomes one line of the same form that report builds.
     */
    @Override
    public void reportBatch(Collection<Map<String, String>> data) {
        if (data == null) {
            return;
        }

        try {
            JSONArray logArray = new JSONArray();
            for (Map<String, String> dataMap : data) {
                if (dataMap == null || dataMap.isEmpty()) {
                    continue;
                }

                if (isForbidden(dataMap)) {
                    continue;
                }

                StringBuilder logBuilder = new StringBuilder();
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        logBuilder.append("`");
                        logBuilder.append(entry.getKey());
                        logBuilder.append("=");
                        logBuilder.append(entry.getValue());
                    }
                }

                logBuilder.append("`");
                logArray.put(logBuilder.toString());
            }

            // All remaining lines go out in one request; if none remain, no request is made.
            if (logArray.length() > 0) {
                send(logArray);
            }

        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Report crash stat.
     */
    @Override
    public void reportCrash(String log) {
        try {
            String content = log;
            // Flattens the text onto one line: "a,b\r\nc" becomes "a'b<br>c", because newlines
            // become <br>, carriage returns are dropped and commas become apostrophes. A null log
            // stays null, and string concatenation then writes "content=null".
            if (!TextUtils.isEmpty(log)) {
                content = log.replace("\n", "<br>").replace("\r", "").replace(",", "'");
            }
            // Crash lines set their own ct, action and ts fields, and they bypass the
            // forbidden-action check.
            long currTs = System.currentTimeMillis();

            JSONArray logArray = new JSONArray();
            logArray.put("ct=techStat`action=catchCrash`content="
                    + content + "`ts=" + currTs + "`");

            send(logArray);

        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Wraps the lines as {"logs": [...], "appId": ...} and posts them asynchronously. A null array
     * only logs a warning and sends nothing.
     */
    public void send(JSONArray logArray) {
        try {
            if (logArray == null) {
                ErrorLogger.warn("Stat# send no data");
                return;
            }

            JSONObject object = new JSONObject();
            object.put("logs", logArray);
            object.put("appId", appId);

            NetworkClient.ResponseCallback callback = new NetworkClient.ResponseCallback() {
                @Override
                public void onResponse(Request request, Response response) {
                    // Only ApiResponse results are inspected. Transport errors reach onError and
                    // are dropped, so failed lines are not resent.
                    if (response instanceof ApiResponse) {
                        handleResponse((ApiResponse) response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // ignore
                }
            };

            ApiManager.getInstance().postAsync("sdk.shell.log", object, callback);

        } catch (Throwable e) {
            // Rethrows whatever was caught, checked or not, without a throws clause. The call
            // never returns; the throw keyword is there only to satisfy the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * Only a failed response whose state code equals FORBIDDEN_ACTIONS_CODE, and whose data holds
     * a "forbiddenActions" array, adds entries to the shared set; later reports skip those
     * actions. The set absorbs duplicate entries.
     */
    private void handleResponse(ApiResponse response) {
        if (response.isSuccess()) {
            return;
        }

        if (response.getState() == null || response.getState().getCode() != FORBIDDEN_ACTIONS_CODE) {
            return;
        }

        if (response.getData() == null) {
            return;
        }

        JSONArray array = response.getData().optJSONArray(FORBIDDEN_ACTIONS_KEY);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                forbiddenActions.add(array.optString(i));
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged. At the call site, T is inferred as RuntimeException.
        throw (T) thrown;
    }
}
