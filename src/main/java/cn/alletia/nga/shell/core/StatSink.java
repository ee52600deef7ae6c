/*
 * Contract for shell stat reporting: set it up once with a context, app id and debug flag, then
 * send single stat maps, batches of them, or crash log text.
 */
package cn.alletia.nga.shell.core;

import android.content.Context;

import java.util.Collection;
import java.util.Map;

/**
 * Stat reporting of the shell.
 */
public interface StatSink {

    void init(Context context, String appId, boolean isDebug);

    void report(Map<String, String> data);

    void reportBatch(Collection<Map<String, String>> data);

    void reportCrash(String log);
}
