/*
 * Starts a payment SDK from a host activity and hands its init, JS-triggered pay, pay and exit
 * requests to dispatchers that ModuleManager returns for each command. initSDK and jsPay check
 * their inputs, fill CommonVars from the intent extras and load native code through NativeLoader.
 * Then, on a background thread, they refresh the shared UpgradeController and, if a core module
 * exists, run an upgrade check whose UpgradeCallback ends in loadCore; without a CheckAndDownload
 * dispatcher they call loadCore directly. loadCore runs InitSdk or JsPay and starts SDKService on
 * success. Each stage logs its outcome through InitLog, Logger or PayLog and reports failures to
 * the caller's listener.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.module.ModuleManager;
import cn.uc.paysdk.upgrade.UpgradeController;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.util.NativeLoader;
import cn.uc.paysdk.util.SdkEnvironment;
import cn.uc.paysdk.util.SdkLog;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.service.SDKService;

/***
 * SDK Core
 */
public class SDKCore {

    // 日志标识
    private static final String TAG = "SDKCore_ugpsdk";
    /**
     * Created on the first checkUpgrade call or jsPay worker run and reused after that, so it
     * keeps the activity from that first call. UpgradeCallback reads it directly, which relies on
     * it being set before any upgrade check is dispatched.
     */
    private static UpgradeController sUpgradeCtrl;

    /**
     * Every entry point is static, so the class is never instantiated.
     */
    private SDKCore() {

    }

    // 异常回调
    private static void notifyError(SDKCallbackListener listener, SDKError err) {
        // 回调输出结果
        listener.onErrorResponse(err);
    }

    /**
     * 初始化SDK, 准备所有要加载的参数和显示的对象
     * 
     */
    public static void initSDK(Activity activity, Intent intent,
            SDKCallbackListener listener) throws SDKError {
        Log.d(TAG, "ugpsdk init");
        // errorCode and errorInfo hold the failure that the finally block reports to InitLog.fail,
        // only when the code is positive and the text non-empty. Any exception overwrites them
        // with code 9: a null listener first sets code 1, but the thrown SDKError lands in the
        // catch, so code 9 is what gets logged.
        int errorCode = 0;
        String errorInfo = "";
        try {
            if (activity == null) {
                Log.d(TAG, "context is null");
                errorCode = 2;
                errorInfo = "context is null";
                throw new SDKError("context为空!");
            }
            // Storing the context here is what later lets exitSDK treat the SDK as started.
            CommonVars.setContext(activity);
            // GAME_ID changes only when the intent carries game_id; otherwise it keeps any earlier
            // value.
            if (intent != null && intent.hasExtra("game_id")) {
                CommonVars.GAME_ID = intent.getStringExtra("game_id");
            }
            Logger.init("shell_logs");
            // Starts the init log with the user data saved under the SDK_VERSION key; loadCore
            // clears that value after a successful init.
            InitLog.start(SharePreferenceCustom.getUserdata(activity, CommonVars.SDK_VERSION), intent);
            
            // 初始化SDK环境
            SdkEnvironment.init(activity.getApplicationContext());

            // The listener is checked only after the environment and logs are set up, so even this
            // failure is recorded.
            if (listener == null) {
                errorCode = 1;
                errorInfo = "listen is null";
                throw new SDKError("初始化回调监听为空!");
            }

            // A null intent fails here with a NullPointerException, which the catch turns into
            // code 9 and reports to the listener.
            Bundle bundle = intent.getExtras();
            // 加载Native so
            if (bundle != null) {
                int code = NativeLoader.load(
                        activity.getApplicationContext(), bundle);
                // A native load failure is recorded as code 5 but does not stop init: initVars
                // still runs and the upgrade thread still starts. The finally block still logs a
                // failure, even if that thread succeeds later.
                if (code != 0) {
                    errorCode = 5;
                    errorInfo = "Native So 加载失败";
                    Log.d(TAG, "Native So 加载失败:" + code);
                }
                // 准备页面参数变量，必须在取值之前执行
                CommonVars.initVars(activity, bundle);
            } else {
                // With no extras, the worker thread still starts and passes a null bundle on to
                // the upgrade check and loadCore.
                errorCode = 3;
                errorInfo = "Intent is null";
            }
            // 开启线程执行初始化SDK所有动作
            Thread thread = new Thread(new Runnable() {
                // The upgrade check, module loading and core init run off the calling thread, so
                // initSDK returns before the listener is called.
                @Override
                public void run() {
                    // 判断是否需要升级
                    checkUpgrade(activity, bundle, false, listener);
                }
            });
            thread.setName("InitSdkThread");
            thread.start();
        } catch (Exception e) {
            errorCode = 9;
            // The message always starts with the fixed prefix; the exception text is appended only
            // when it is non-empty. The listener receives code -258.
            errorInfo = TextUtils.isEmpty(e.getMessage())
                    ? "初始化准备参数过程出错:"
                            : "初始化准备参数过程出错:" + e.getMessage();
            Log.d(TAG, errorInfo + ":" + e.getMessage());
            notifyErrorSafely(new SDKError(errorInfo, -258), listener);
        } finally {
            // 初始化日志报错错误结束才会走这个流程
            if (errorCode > 0 && !TextUtils.isEmpty(errorInfo))
                InitLog.fail(SharePreferenceCustom.getUserdata(
                        activity, CommonVars.SDK_VERSION), errorCode, errorInfo);
        }
    }

    /**
     * Shared by the init thread only; jsPay is passed unchanged to loadCore and UpgradeCallback,
     * where it chooses the JsPay or InitSdk command. Ends in one of three ways: dispatch an
     * upgrade check, load the core directly, or report a module failure.
     */
    static void checkUpgrade(Activity activity, Bundle bund, 
            boolean jsPay, SDKCallbackListener listener) {
        if (sUpgradeCtrl == null) {
            sUpgradeCtrl = new UpgradeController(activity);
        }
        // Refreshed on every call, before ModuleManager is queried for the core.
        sUpgradeCtrl.refresh();
        // 如果加载各个模块失败，则直接结束
        if (ModuleManager.getInstance().getCore() != null) {
            // 开始检查升级
            IDispatcher dispatch = ModuleManager.getInstance().getDispatcher(Commands.CheckAndDownload);
            // 获取分发器失败
            if (dispatch == null) {
                // A missing upgrade dispatcher is not fatal: the failure is marked and init goes
                // straight to loadCore without an upgrade check.
                SdkLog.warn(TAG, 5007, "获取检查升级模块失败");
                Logger.markFail("upgrade", "upgrade.load_module_error", 
                        CommonVars.GAME_ID);
                // 加载SDK内核
                loadCore(activity, bund, jsPay, listener);
            } else {
                SdkLog.info(TAG, "开始调用检查升级接口：CheckAndDownload");
                // 执行检查升级动作
                dispatch.invoke(Commands.CheckAndDownload, bund, activity,
                        new UpgradeCallback(activity, bund, jsPay, listener));
            }
        } else {
            // Without a core module, init stops here: the listener gets an error and InitLog
            // records code 6, and loadCore never runs.
            SdkLog.warn(TAG, 5008, "加载模块失败!");
            notifyError(listener, new SDKError("加载模块失败!"));
            InitLog.fail(SharePreferenceCustom.getUserdata(
                    activity, CommonVars.SDK_VERSION),
                    6, "核心插件加载失败");
        }
    }
    
    
    /** 
     * sdk设置debug模式，开启调试
     * @param debugMode true, 开启debug模式。
     */
    public static void setDebugMode(boolean debugMode) {
        // Only stores the flag; this class never reads it.
        CommonVars.debugMode = debugMode;
    }
    
    
    /**
     * 游戏的H5支持通过 js 接口调用 SDK 的充值功能 。 对应， SDK 也需提供 js 接口。
     * 
     * */ 
    public static void jsPay(Activity activity, String packname,
            Intent intent, SDKCallbackListener listener) throws Exception {
        // A null listener is thrown to the caller because there is nowhere else to report it.
        // Every later check reports to the listener and returns.
        if (listener == null) {
            throw new SDKError("初始化回调监听为空!");
        }
        if (activity == null) {
            Log.w(TAG, "初始化上下文对象为空!");
            listener.onErrorResponse(new SDKError("初始化上下文对象为空!"));
            return;
        }
        // 初始化变量
        SdkEnvironment.init(activity.getApplicationContext());
        if (intent == null) {
           Log.w(TAG, "初始化Intent对象为空!");
           listener.onErrorResponse(
                   new SDKError("初始化Intent对象为空!", 4096));
           return;
        }
        
        // packname carries the pay info; an empty value is rejected with code 4096, like a null
        // intent.
        if (TextUtils.isEmpty(packname)) {
            Log.w(TAG, "PayInfo数据为空!");
            listener.onErrorResponse(
                    new SDKError("PayInfo数据为空!", 4096));
            return;
        }
        
        // 初始化SDK环境
        SdkEnvironment.initJsPay(packname, intent);
        // 加载Native so
        Bundle extras = intent.getExtras();
        // Falls back to an empty bundle so pay_info can always be added, which the native loader
        // and initVars then receive.
        final Bundle bund = extras != null ? extras : new Bundle();
        //加入payinfo参数，兼容native逻辑
        bund.putString("pay_info", packname);
        // Unlike initSDK, a nonzero native load result ends jsPay with code 4114 before any module
        // work starts.
        int code = NativeLoader.load(activity, bund);
        if (code != 0) {
            Log.w(TAG, "so 初始化失败! code=" + code);
            listener.onErrorResponse(
                    new SDKError("so 初始化失败! code=" + code, 4114));
            return;
        }
        CommonVars.initVars(activity, bund);
        Logger.init("shell_logs");
        
        // 开启线程执行初始化 初始化SDK所有动作
        Thread thread = new Thread(new Runnable() {
            // Same flow as checkUpgrade with jsPay fixed to true. When the core is missing, it
            // also marks an init failure in Logger and logs its own InitLog message before
            // notifying the listener.
            @Override
            public void run() {
                if (sUpgradeCtrl == null) {
                    sUpgradeCtrl = new UpgradeController(activity);
                }
                sUpgradeCtrl.refresh();
                
                if (ModuleManager.getInstance().getCore() != null) {
                    // 开始检查升级
                    IDispatcher dispatch = ModuleManager.getInstance().getDispatcher(Commands.CheckAndDownload);
                    // 获取分发器失败
                    if (dispatch == null) {
                        SdkLog.warn(TAG, 5007, "获取检查升级模块失败");
                        Logger.markFail("upgrade", "upgrade.load_module_error", 
                                CommonVars.GAME_ID);
                        // 升级失败,加载SDK内核
                        loadCore(activity, bund, true, listener);
                    } else {
                        SdkLog.info(TAG, "开始调用检查升级接口：CheckAndDownload");
                        // 执行检查升级动作
                        dispatch.invoke(Commands.CheckAndDownload, bund, activity,
                                new UpgradeCallback(activity, bund, true, listener));
                    }
                } else {
                    Logger.markFail("init", "init.load_module_error", 
                            CommonVars.GAME_ID);
                    SdkLog.warn(TAG, 5008, "加载模块失败!");
                    InitLog.fail(SharePreferenceCustom.getUserdata(
                            activity, CommonVars.SDK_VERSION),
                            6, "jspay 加载核心模块失败1!");
                    notifyError(listener, new SDKError("加载模块失败!"));
                }
            }
        });
        thread.start();
    }

    /**
     * 支付逻辑, 使用配置好的UI显示在前面
     */
    public static void pay(Activity activity, Intent intent,
            final SDKCallbackListener listener) throws Exception {
        // The finally block runs PayLog.start(intent) on every path, including the throw for a
        // null listener and the early returns. So the start entry is written after any openFail
        // entry.
        try {
            Log.d(TAG, "ugpsdk pay");
            // A null listener is thrown to the caller with code 4100. The other input failures use
            // codes 4101 to 4103 and go to the listener.
            if (listener == null) {
                PayLog.openFail(1, "callBack is null");
                throw new SDKError("callBack is null", 4100);
            }
            if (activity == null) {
                PayLog.openFail(2, "context is null");
                notifyErrorSafely(new SDKError("context is null", 4101), listener);
                return;
            }
            if (intent == null) {
                PayLog.openFail(3, "intent is null");
                notifyErrorSafely(new SDKError("intent is null", 4102), listener);
                return;
            }
            if (intent.getExtras() == null) {
                PayLog.openFail(4, "params is null");
                notifyErrorSafely(new SDKError("params is null", 4103), listener);
                return;
            }
            CommonVars.setContext(activity);
            Bundle bundle = intent.getExtras();
            // 获取能力实例
            IDispatcher dispatch = ModuleManager.getInstance().getDispatcher(Commands.Pay);
            // 分发器不存在
            if (dispatch == null) {
                // No Pay dispatcher means the modules were never loaded by a successful init, so
                // the caller is told to initialize again (code 4097).
                PayLog.openFail(6, "plugin load error");
                SdkLog.error(TAG, 5011, "SDK未初始化成功，请重新初始化!");
                notifyErrorSafely(new SDKError("SDK未初始化成功，请重新初始化!",
                        4097), listener);
                return;
            }
            // The wrapper filters results. Success code 4111 is only logged as the pay screen
            // opening, and error code 4112 only as an open failure. Neither reaches the caller, so
            // the listener sees only final pay results, each logged first.
            dispatch.invoke(Commands.Pay, bundle, activity, new SDKCallbackListener() {
                @Override
                public void onSuccessful(int code, Response response) {
                    if (code == 4111) {
                        PayLog.openSuc();
                    } else {
                        PayLog.paySuc(response);
                        listener.onSuccessful(code, response);
                    }
                }

                @Override
                public void onErrorResponse(SDKError err) {
                    // A null error skips the 4112 check and goes to payFail and the listener as
                    // null.
                    if (err != null && err.getCode() == 4112) {
                        PayLog.openFail(err.getCode(), err.getMessage());
                    } else {
                        PayLog.payFail(err);
                        listener.onErrorResponse(err);
                    }
                }
            });
        } finally {
            PayLog.start(intent);
        }
    }
    
    /**
     * Does nothing; registering an application has no effect here.
     */
    public static void registerEnvironment(Application context) {
    }
    
    /**
     * 退出SDK, 退出悬浮窗口，退出SDK服务
     */
    public static void exitSDK(Activity activity) {
        // A null context means neither initSDK nor pay has stored one, so there is nothing to shut
        // down.
        if (CommonVars.context == null) {
            return;
        }
        // 获取能力实例
        IDispatcher dispatch = ModuleManager.getInstance().getDispatcher(Commands.ExitSdk);
        // The exit command gets no bundle, activity or listener. An exception from it or from
        // stopService is only printed and never reaches the caller.
        try {
            if (dispatch != null) {
                dispatch.invoke(Commands.ExitSdk, null, null, null);
            }
            Intent intent = new Intent(CommonVars.context, SDKService.class);
            CommonVars.context.stopService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of both init flows, reached from checkUpgrade, the jsPay worker or
     * UpgradeCallback. It sets up SdkListener with the application before choosing the command.
     */
    private static void loadCore(final Activity activity,
            final Bundle bundle, boolean jsPay, final SDKCallbackListener listener) {
        try {
            // 初始化监听实例
            SdkListener.getSdkListener().init(activity.getApplication());
            // 选择初始化命令
            Commands cmd = Commands.InitSdk;
            if (jsPay) {
                cmd = Commands.JsPay;
            }
            IDispatcher dispatch = ModuleManager.getInstance().getDispatcher(cmd);
            if (dispatch == null) {
                SdkLog.error(TAG, 5012, "获取不到初始化函数!");
                InitLog.fail(SharePreferenceCustom.getUserdata(
                        activity.getApplicationContext(), CommonVars.SDK_VERSION),
                        6, "dispatcher is null");
                notifyError(listener, new SDKError("获取不到初始化函数!"));
            } else {
                // 执行初始化所有内容
                dispatch.invoke(cmd, bundle, activity,
                        new SDKCallbackListener() {
                            @Override
                            public void onSuccessful(int code, Response content) {

                                // Success code 4113 neither starts SDKService nor notifies the
                                // listener. Both branches still log success and clear the saved
                                // SDK_VERSION user data.
                                if (code != 4113) {
                                    SdkLog.info(TAG, "初始化成功，启动SDKService!");
                                    Intent intent = new Intent(activity, SDKService.class);
                                    activity.startService(intent);
                                    // 通知结果
                                    listener.onSuccessful(code, content);
                                }
                                //初始化日志报告
                                InitLog.suc(SharePreferenceCustom.getUserdata(
                                        activity, CommonVars.SDK_VERSION));
                                //初始化成功后删除该数据
                                SharePreferenceCustom.saveUserdata(activity, CommonVars.SDK_VERSION, "");
                            }

                            @Override
                            public void onErrorResponse(SDKError err) {
                                // The listener is notified before the failure is logged with code
                                // 8.
                                SdkLog.error(TAG, 5013, "初始化SDK过程失败!");
                                // 初始化失败，通知回调
                                listener.onErrorResponse(err);
                                InitLog.fail(SharePreferenceCustom.getUserdata(
                                        activity, CommonVars.SDK_VERSION),
                                        8, "plugin run error");
                            }
                        });
            }
        } catch (Exception ex) {
            // Exceptions raised while getting or invoking the dispatcher are logged with code 9.
            // They are passed on through notifyErrorSafely, so an exception thrown by the listener
            // cannot escape.
            SdkLog.error(TAG, 5013, ex.getMessage());
            // 记录初始化失败
            InitLog.fail(SharePreferenceCustom.getUserdata(
                    activity, CommonVars.SDK_VERSION),
                    9, ex.getMessage());
            notifyErrorSafely(new SDKError("初始化SDK过程失败:" + ex.getMessage()), listener);
        }
    }
    
    /**
     * Ignores a null listener and swallows any Throwable the listener throws, logging only its
     * message. This lets catch paths report errors without raising new ones.
     */
    private static void notifyErrorSafely(SDKError err, SDKCallbackListener listener) {
        try {
            if (listener != null) {
                listener.onErrorResponse(err);
            }
        } catch (Throwable th) {
            SdkLog.info(TAG, th.getMessage());
        }
    }

    /**
     * Keeps the init arguments across the asynchronous upgrade check so that either outcome can
     * continue with loadCore.
     */
    static class UpgradeCallback implements SDKCallbackListener {
        private final Activity activity;
        private final Bundle bundle;
        private final SDKCallbackListener listener;
        private final boolean jsPay;

        public UpgradeCallback(Activity activity,
                Bundle bundle, boolean jsPay, SDKCallbackListener listener) {
            this.activity = activity;
            this.bundle = bundle;
            this.listener = listener;
            this.jsPay = jsPay;
        }

        @Override
        public void onSuccessful(int code, Response response) {
            SdkLog.info(TAG, "检查升级成功!");
            // Code 1 refreshes the upgrade controller and reloads ModuleManager before the core is
            // loaded. The core loads only if the reload reports itself loaded and a core exists;
            // otherwise it is logged as code 6 and reported to the listener. Any other code goes
            // straight to loadCore.
            Logger.markSuccess("upgrade", CommonVars.GAME_ID);
            // 加载SDK内核
            if (code == 1) {
                // 升级完成更新缓存列表
                sUpgradeCtrl.refresh();
                // 升级完成重新设置加载器
                ModuleManager.reload();
                if (ModuleManager.getInstance().isLoaded()
                        && ModuleManager.getInstance().getCore() != null) {
                    // 加载SDK内核
                    loadCore(activity, bundle, jsPay, listener);
                } else {
                    Log.w(TAG, "升级后，加载Core模块失败!");
                    InitLog.fail(SharePreferenceCustom.getUserdata(
                            activity, CommonVars.SDK_VERSION),
                            6, "升级后加载核心模块失败!");
                    notifyError(listener, new SDKError("加载核心模块失败!"));
                }
            } else {
                // 加载SDK内核
                loadCore(activity, bundle, jsPay, listener);
            }
        }

        @Override
        public void onErrorResponse(SDKError err) {
            // An upgrade error never stops init: it is only logged, and loadCore runs with the
            // same arguments.
            Log.w(TAG, "升级模块失败!" + err.getMessage());
            // 升级失败,加载SDK内核
            loadCore(activity, bundle, jsPay, listener);
        }

    }
}
