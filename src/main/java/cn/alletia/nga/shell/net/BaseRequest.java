/*
 * Base for requests that hold a URL, headers and params; subclasses still supply getBody.
 * getHeaders and getParams return the live maps, so edits made through them change this request.
 */
package cn.alletia.nga.shell.net;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequest implements Request {

    private String url;
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * The LinkedHashMap keeps params in insertion order, while headers use a HashMap with no
     * order. Putting the same key twice keeps the last value.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public void putParam(String key, Object value) {
        params.put(key, value);
    }
}
