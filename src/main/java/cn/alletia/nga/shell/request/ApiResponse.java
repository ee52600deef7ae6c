/*
 * Turns an HTTP status and raw body into a result object. A non-200 status becomes a failed
 * "connection error" response. A JSON body with a "state" object takes its code and message and
 * takes its payload from "data", while a JSON body without "state" counts as success with the
 * whole object as data. The package-private getters then read typed values out of data and fall
 * back to null, 0 or "" when no data was parsed.
 */
package cn.alletia.nga.shell.request;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.net.BaseResponse;

public class ApiResponse extends BaseResponse {
    private static final String STATE_KEY = "state";
    private static final String CODE_KEY = "code";
    private static final String MSG_KEY = "msg";
    private static final String DATA_KEY = "data";
    private static final String RESPONSE_CODE_KEY = "responseCode";
    private static final String IS_SUCCESS_KEY = "isSuccess";

    /**
     * Only this state code sets success to true; a 200 reply whose state code is, say, 4000100
     * still stores its data but reports isSuccess false.
     */
    private static final int SUCCESS_CODE = 2000000;

    private int responseCode;
    private JSONObject data;
    private ResponseState state;
    private boolean success;

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Prefers a nested object at key; if none, the raw value is parsed as JSON text, so
     * "{\"a\":1}" becomes an object with a=1. A missing or empty value returns null, and text that
     * fails to parse is logged and null is returned.
     */
    JSONObject getDataObject(String key) {
        if (this.data == null)
            return null;
        JSONObject object = data.optJSONObject(key);
        if (object == null) {
            String objectStr = getValue(key);
            if (TextUtils.isEmpty(objectStr))
                return null;
            try {
                object = new JSONObject(objectStr);
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        return object;
    }

    long getLong(String key) {
        if (this.data == null)
            return 0;
        return data.optLong(key, 0);
    }

    String getString(String key) {
        if (this.data == null)
            return "";
        return data.optString(key);
    }

    public ResponseState getState() {
        return state;
    }

    void setState(ResponseState state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    public JSONObject getData() {
        return data;
    }

    void setData(JSONObject data) {
        this.data = data;
    }

    <T> T getValue(String key) {
        if (this.data == null)
            return null;
        Object value = data.opt(key);
        if (value != null) {
            // The cast is unchecked, so the caller's assignment fixes the type and a mismatch
            // throws ClassCastException there rather than here.
            return (T) value;
        }
        return null;
    }

    static ApiResponse parse(int httpCode, byte[] responseBody) {
        ApiResponse response = new ApiResponse();
        // Any status other than 200, including other 2xx codes such as 204, fails without reading
        // the body, and the HTTP status doubles as the state code.
        if (httpCode != HttpURLConnection.HTTP_OK) {
            response.setResponseCode(httpCode);
            response.setSuccess(false);
            response.setState(new ResponseState(httpCode, "connection error"));
            return response;
        }
        try {
            // Bytes are decoded with the platform default charset.
            String responseBodyStr = new String(responseBody);
            JSONObject jsonObject = new JSONObject(responseBodyStr);
            ResponseState state;
            // Without "state" the state is synthesised as success and the whole top-level object,
            // not a "data" child, becomes data.
            if (!jsonObject.has(STATE_KEY)) {
                state = new ResponseState(SUCCESS_CODE, "success");
                response.setResponseCode(httpCode);
                response.setSuccess(state.code == SUCCESS_CODE);
                response.setState(state);
                response.setData(jsonObject);
                return response;
            }
            // getJSONObject, getInt and getString throw JSONException when state, code or msg is
            // missing or mistyped, which lands in the catch below; a missing "data" only leaves
            // data null.
            JSONObject stateObject = jsonObject.getJSONObject(STATE_KEY);
            state = new ResponseState(stateObject.getInt(CODE_KEY), stateObject.getString(MSG_KEY));
            response.setResponseCode(httpCode);
            response.setSuccess(state.code == SUCCESS_CODE);
            response.setState(state);
            response.setData(jsonObject.optJSONObject(DATA_KEY));
        } catch (JSONException e) {
            ErrorLogger.error(e);
            response.setResponseCode(httpCode);
            response.setSuccess(false);
            response.setState(new ResponseState(httpCode, "wrong data format:" + e.getMessage()));
        } catch (Throwable t) {
            ErrorLogger.error(t);
            response.setResponseCode(httpCode);
            response.setSuccess(false);
            response.setState(new ResponseState(httpCode, "unknown network exception:" + t.getMessage()));
        }
        return response;
    }


    /**
     * Builds a JSON view for logging; org.json's put drops the key when its value is null, so a
     * response without data prints no data field.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put(RESPONSE_CODE_KEY, responseCode);
            object.put(IS_SUCCESS_KEY, success);
            if (state != null) {
                JSONObject stateObject = new JSONObject();
                stateObject.put(CODE_KEY, state.code);
                stateObject.put(MSG_KEY, state.msg);
                object.put(STATE_KEY, stateObject);
            }
            object.put(DATA_KEY, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * code and msg are package-visible so parse can compare state.code directly.
     */
    public static class ResponseState {
        int code;
        String msg;

        ResponseState(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return String.format("{\"code\":%s, \"msg\":\"%s\"}", code, msg);
        }
    }
}
