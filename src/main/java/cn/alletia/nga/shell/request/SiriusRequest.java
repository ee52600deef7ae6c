/*
 * Sends requests whose URL gets a fresh random UUID and the SDK build time as query parameters,
 * plus fixed headers. The body is a JSON object holding that same ID, the String, JSONObject and
 * JSONArray params, and DeviceJsonBuilder's metadata under "client". The body is rebuilt on every
 * getBody call, so the client block reflects the ApiManager state at send time.
 */
package cn.alletia.nga.shell.request;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.shell.core.SdkBuildInfo;
import cn.alletia.nga.shell.net.BaseRequest;

class SiriusRequest extends BaseRequest {

    static final String DATA_KEY = "data";
    private static final String ID_KEY = "id";
    private static final String CLIENT_KEY = "client";

    private final String requestId;

    SiriusRequest(String path) {
        super(path);
        requestId = UUID.randomUUID().toString();
        setUrl(String.format("%s?id=%s&sb=%s", getUrl(), requestId, SdkBuildInfo.buildTime));
        addHeader("User-Agent", "SiriusNetClient-[" + System.getProperty("http.agent") + "]");
        addHeader("Accept-Encoding", "gzip");
        addHeader("X-Api-Version", "v4");
    }

    @Override
    public byte[] getBody() {
        // Encoded with the platform default charset.
        return toString().getBytes();
    }

    @Override
    public String toString() {
        JSONObject body = new JSONObject();
        try {
            body.put(ID_KEY, requestId);
            Map<String, Object> map = getParams();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // Params of any other type, such as an Integer or a Map, are left out of the body
                // without notice.
                if (value instanceof String || value instanceof JSONObject || value instanceof JSONArray)
                    body.put(entry.getKey(), value);
            }
            JSONObject deviceMeta = DeviceJsonBuilder.buildJson(ApiManager.getInstance().getAppInfo(), ApiManager.getInstance().getDeviceInfo());
            body.put(CLIENT_KEY, deviceMeta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
