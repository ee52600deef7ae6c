/*
 * Reads the installed-module list, a properties file in the app assets, and caches the core
 * module's entry class name in the SDK prefs under CORE_ENTRY_KEY. ModuleManager.getCore looks the
 * name up there.
 */
package cn.uc.paysdk.upgrade;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.util.SdkLog;

/**
 * 已安装模块的列表
 */
public class UpgradeController {
    public static final String CORE_ENTRY_KEY = "ugpsdk_core_entry";
    private static final String TAG = "UpgradeController";
    private static final String MODULES_PATH = "ugpsdk/config/modules.dat";

    private final Context context;

    public UpgradeController(Context context) {
        this.context = context;
    }

    /**
     * 重新读取已安装的模块，缓存核心模块的入口类
     */
    public void refresh() {
        InputStream input = null;
        try {
            input = context.getAssets().open(MODULES_PATH);
            Properties modules = new Properties();
            modules.load(input);
            // A missing core property stores an empty string, which ModuleManager treats as no
            // core. A read error logs code 5006 and keeps the old value.
            SharePreferenceCustom.saveUserdata(context, CORE_ENTRY_KEY, modules.getProperty("core", ""));
        } catch (IOException e) {
            SdkLog.warn(TAG, 5006, "读取模块列表失败: " + e.getMessage());
        } finally {
            StreamUtil.close(input);
        }
    }
}
