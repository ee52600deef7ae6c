/*
 * Result carried by SDK callbacks; toString returns the raw data string.
 */
package cn.uc.paysdk.face.commons;

/**
 * 回调携带的结果
 */
public class Response {
    private final String data;

    public Response(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data;
    }
}
