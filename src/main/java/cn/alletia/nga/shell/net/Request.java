/*
 * Contract for an outgoing request: its URL, headers, params and the raw body bytes that
 * RequestHandler writes.
 */
package cn.alletia.nga.shell.net;

import java.util.Map;

public interface Request {

    String getUrl();

    Map<String, String> getHeaders();

    Map<String, Object> getParams();

    void putParam(String key, Object value);

    byte[] getBody();
}
