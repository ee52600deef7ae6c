package cn.alletia.nga.shell.core.runtime;

import android.content.Context;

public final class SdkRuntime {
    /**
     * The application context, set by StatReporter.init
     */
    public static volatile Context appContext;
}
