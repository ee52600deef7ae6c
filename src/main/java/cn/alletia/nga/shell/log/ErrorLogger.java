/*
 * Static logger over android.util.Log that drops messages below one global threshold. It formats
 * printf-style text and prefixes each message with the caller's simple class name, method and line
 * number, found by walking the stack. The threshold starts at NO_LOG, so nothing prints until
 * setLevel, setLevelName or configure lowers it. configure also stores per-key level names in a
 * synchronized map that findLevel reads; a key changes the threshold only when it is a prefix of
 * this class's own name.
 */
package cn.alletia.nga.shell.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class ErrorLogger {
    /**
     * Levels rise with severity, and isLoggable compares them as plain numbers, so only their
     * order matters. ALL (0) lets every call through, and NONE (255) sits above FATAL (32) and
     * blocks all of them.
     */
    private static final int LEVEL_ALL = 0;
    private static final int LEVEL_TRACE = 1;
    private static final int LEVEL_DEBUG = 1 << 1;
    private static final int LEVEL_INFO = 1 << 2;
    private static final int LEVEL_WARN = 1 << 3;
    private static final int LEVEL_ERROR = 1 << 4;
    private static final int LEVEL_FATAL = 1 << 5;
    private static final int LEVEL_NONE = 255;

    private static final String TRACE_NAME = "TRACE";
    private static final String DEBUG_NAME = "DEBUG";
    private static final String INFO_NAME = "INFO";
    private static final String WARN_NAME = "WARN";
    private static final String ERROR_NAME = "ERROR";
    private static final String FATAL_NAME = "FATAL";
    private static final String NO_LOG_NAME = "NO_LOG";

    /**
     * Global threshold shared by every caller; it starts at NONE, so logging is off by default.
     */
    private static int level = LEVEL_NONE;
    private static String tag = "ShellLogger";
    /**
     * Keys are class or package names exactly as given to configure, and values are unchecked
     * level names. Access is guarded by synchronizing on the map itself.
     */
    private static final Map<String, String> classLevels = new HashMap<String, String>();

    public static String currentLevelName() {
        return levelName(level);
    }

    /**
     * ALL and TRACE both give "TRACE"; any number that is not a defined level gives an empty
     * string.
     */
    private static String levelName(int level) {
        if (level == LEVEL_ALL || level == LEVEL_TRACE)
            return TRACE_NAME;
        if (level == LEVEL_DEBUG)
            return DEBUG_NAME;
        if (level == LEVEL_INFO)
            return INFO_NAME;
        if (level == LEVEL_WARN)
            return WARN_NAME;
        if (level == LEVEL_ERROR)
            return ERROR_NAME;
        if (level == LEVEL_FATAL)
            return FATAL_NAME;
        if (level == LEVEL_NONE)
            return NO_LOG_NAME;
        return "";
    }

    /**
     * Exact, case-sensitive inverse of levelName. Anything else, null included, returns -1, which
     * setLevelName treats as "ignore". ALL cannot be reached by name.
     */
    private static int parseLevel(String name) {
        if (TRACE_NAME.equals(name))
            return LEVEL_TRACE;
        if (DEBUG_NAME.equals(name))
            return LEVEL_DEBUG;
        if (INFO_NAME.equals(name))
            return LEVEL_INFO;
        if (WARN_NAME.equals(name))
            return LEVEL_WARN;
        if (ERROR_NAME.equals(name))
            return LEVEL_ERROR;
        if (FATAL_NAME.equals(name))
            return LEVEL_FATAL;
        if (NO_LOG_NAME.equals(name))
            return LEVEL_NONE;
        return -1;
    }

    /**
     * 是否可输出调试日志
     */
    public static boolean isDebugEnabled() {
        // True at ALL, TRACE or DEBUG (0, 1, 2); at INFO (4), for example, it is false.
        return level <= LEVEL_DEBUG;
    }

    /**
     * 设置日志调试输出Tag
     */
    public static void setTag(String tag) {
        ErrorLogger.tag = tag;
    }

    /**
     * 输出调试日志
     */
    public static void debug(String format, Object... args) {
        if (isLoggable(LEVEL_DEBUG)) {
            String msg = formatMessage(format, args);
            Log.d(tag, String.format("%s %s", callerLocation(), msg));
        }
    }

    /**
     * 输出信息日志
     */
    public static void info(String format, Object... args) {
        if (isLoggable(LEVEL_INFO)) {
            String msg = formatMessage(format, args);
            Log.i(tag, String.format("%s %s", callerLocation(), msg));
        }
    }

    /**
     * 输出跟踪信息
     *
     * @see #traceVerbose(String, Object...)
     */
    public static void trace(String format, Object... args) {
        traceVerbose(format, args);
    }

    /**
     * 输出跟踪信息
     */
    public static void traceVerbose(String format, Object... args) {
        if (isLoggable(LEVEL_TRACE)) {
            String msg = formatMessage(format, args);
            // Here the caller location is used as the Log tag and the configured tag is not used;
            // fatal does the same.
            Log.v(callerLocation(), msg);
        }
    }

    /**
     * 输出警告信息
     */
    public static void warn(String format, Object... args) {
        if (isLoggable(LEVEL_WARN)) {
            String msg = formatMessage(format, args);
            Log.w(tag, String.format("%s %s", callerLocation(), msg));
        }
    }

    /**
     * An exact match is tried first. A missing or empty value falls back to the first key that
     * starts with className, so "cn.alletia" matches a key "cn.alletia.nga". HashMap order is
     * unspecified, so when several keys match, which one wins is not fixed. Returns null when
     * nothing matches.
     */
    public static String findLevel(String className) {
        String level;
        synchronized (classLevels) {
            level = classLevels.get(className);
            if (TextUtils.isEmpty(level)) {
                for (Map.Entry<String, String> e : classLevels.entrySet()) {
                    // 无精确匹配时,取第一个以该类名开头的键
                    if (e.getKey().startsWith(className)) {
                        level = e.getValue();
                        break;
                    }
                }
            }
        }
        return level;
    }

    public static void setLevelName(String levelName) {
        int newLevel = parseLevel(levelName);
        // An unknown name leaves the current level unchanged and logs nothing.
        if (newLevel < 0)
            return;
        level = newLevel;
        Log.d(tag, "new log level = " + levelName);
    }

    private static String formatMessage(String format, Object... args) {
        // A null format gives an empty message. With no args the format is returned as is, so a
        // stray % in it cannot throw. A bad format or an argument mismatch logs the exception and
        // falls back to the raw format.
        if (format == null)
            return "";
        if (args == null || args.length <= 0)
            return format;
        try {
            return String.format(format, args);
        } catch (Exception e) {
            Log.w(tag, e);
            return format;
        }
    }

    /**
     * Any int is accepted; an undefined value still works as a threshold, but levelName shows it
     * as an empty string.
     */
    public static void setLevel(int level) {
        ErrorLogger.level = level;
        Log.d(tag, "new log level = " + levelName(level));
    }

    /**
     * 输出致命错误日志
     */
    public static void fatal(String format, Object... args) {
        if (isLoggable(LEVEL_FATAL)) {
            String msg = formatMessage(format, args);
            Log.e(callerLocation(), msg);
        }
    }

    /**
     * 输出警告信息
     */
    public static void warn(Throwable e) {
        if (isLoggable(LEVEL_WARN)) {
            Log.w(tag, String.format("%s Throwable:\n%s", callerLocation(), Log.getStackTraceString(e)));
        }
    }

    public static boolean configure(Map<String, String> values) {
        String className = ErrorLogger.class.getName();
        // Returns false for null or empty input, and true otherwise, even if no pair was usable.
        if (values == null || values.isEmpty())
            return false;
        for (Map.Entry<String, String> e : values.entrySet()) {
            // trim throws NullPointerException when a key or value is null.
            String key = e.getKey().trim();
            String levelName = e.getValue().trim();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(levelName))
                continue;
            // Only a key that is a prefix of this class's full name, such as "cn.alletia" or the
            // full name itself, changes the global level. Every nonblank pair is stored for
            // findLevel either way.
            if (className.startsWith(key))
                setLevelName(levelName);
            synchronized (classLevels) {
                classLevels.put(key, levelName);
            }
        }
        return true;
    }

    /**
     * 输出警告错误
     */
    public static void warn(Throwable e, String format, Object... args) {
        if (isLoggable(LEVEL_WARN)) {
            String msg = formatMessage(format, args);
            Log.w(tag, String.format("%s %s\nThrowable:\n%s", callerLocation(), msg, Log.getStackTraceString(e)));
        }
    }

    /**
     * 输出错误日志
     */
    public static void error(String format, Object... args) {
        if (isLoggable(LEVEL_ERROR)) {
            String msg = formatMessage(format, args);
            Log.e(tag, String.format("%s %s", callerLocation(), msg));
        }
    }

    /**
     * 输出错误日志
     */
    public static void error(Throwable e) {
        if (isLoggable(LEVEL_ERROR)) {
            Log.e(tag, String.format("%s Throwable:\n%s", callerLocation(), Log.getStackTraceString(e)));
        }
    }

    /**
     * 输出错误日志
     */
    public static void error(Throwable e, String format, Object... args) {
        if (isLoggable(LEVEL_ERROR)) {
            String msg = formatMessage(format, args);
            Log.e(tag, String.format("%s %s\nThrowable:\n%s", callerLocation(), msg, Log.getStackTraceString(e)));
        }
    }

    private static String callerLocation() {
        // The first loop skips frames above this class, such as getStackTrace itself. The second
        // skips every ErrorLogger frame, so index lands on the first outside caller.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        int index = 0;
        // 跳过日志类自身的栈帧, 取其调用者
        while (!ErrorLogger.class.getName().equals(stacks[index].getClassName()))
            index++;
        while (ErrorLogger.class.getName().equals(stacks[index].getClassName()))
            index++;
        StackTraceElement st = stacks[index];
        String className = st.getClassName();
        String simpleClassName = className.substring(className.lastIndexOf('.') + 1);
        return simpleClassName + "." + st.getMethodName()
                + "#" + st.getLineNumber();
    }

    /**
     * With the threshold at WARN (8), for example, error (16) prints and info (4) does not.
     */
    private static boolean isLoggable(int level) {
        // 当前的日志级别大于传入的日志级别时,不进行输出
        return level >= ErrorLogger.level;
    }

}
