/*
 * Closes a stream while ignoring null and any exception, so cleanup in finally blocks never
 * throws.
 */
package cn.alletia.nga.shell.util;

import java.io.Closeable;

public final class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }
}
