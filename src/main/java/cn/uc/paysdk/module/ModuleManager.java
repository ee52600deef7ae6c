/*
 * Loads the core module by reflection, using the class name that UpgradeController stored in the
 * SDK prefs. One shared instance caches the loaded core, and getDispatcher returns that same core
 * for every command.
 */
package cn.uc.paysdk.module;

import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.upgrade.UpgradeController;
import cn.uc.paysdk.util.SdkLog;

/**
 * 按 UpgradeController 缓存的入口类加载核心模块
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";

    private static ModuleManager sInstance;

    private IDispatcher core;

    public static synchronized ModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModuleManager();
        }
        return sInstance;
    }

    /**
     * 升级后重新设置加载器
     */
    public static synchronized void reload() {
        // A fresh instance drops the cached core, so a newly stored entry class is loaded right
        // away.
        sInstance = new ModuleManager();
        sInstance.getCore();
    }

    public synchronized boolean isLoaded() {
        return core != null;
    }

    public synchronized IDispatcher getCore() {
        if (core == null) {
            String entry = SharePreferenceCustom.getUserdata(CommonVars.context, UpgradeController.CORE_ENTRY_KEY);
            // An empty entry or a failed load leaves core null, so the lookup is tried again on
            // the next call. The entry class needs an accessible no-argument constructor.
            if (!TextUtils.isEmpty(entry)) {
                try {
                    core = (IDispatcher) Class.forName(entry).newInstance();
                } catch (Exception e) {
                    SdkLog.error(TAG, 5009, "加载核心模块失败: " + entry + " " + e);
                }
            }
        }
        return core;
    }

    /**
     * 核心模块分发所有命令
     */
    public IDispatcher getDispatcher(Commands command) {
        return getCore();
    }
}
