/*
 * A parsed reply that exposes its status code; ResponseParser turns a status code and body bytes
 * into one.
 */
package cn.alletia.nga.shell.net;

public interface Response {

    int getResponseCode();

    interface ResponseParser {
        Response parse(int httpCode, byte[] responseBody);
    }
}
