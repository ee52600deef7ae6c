/*
 * Reports facts about the host application and other installed packages, each read through the
 * PackageManager of the Context given at construction. A private loader fetches the version code
 * and name together and keeps them in fields, so the first call to either cached getter fills
 * both. getVersionNameFromSystem and getInstallTime query the system again on every call. OS name
 * and version are parsed from the http.agent system property, with Build values as the fallback.
 * Many lookups catch failures and log them, or return null or an empty string instead of throwing.
 */
package cn.alletia.nga.shell.core.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.alletia.nga.shell.log.ErrorLogger;

import java.util.Iterator;
import java.util.List;

/**
 * App info
 */
public class AppInfo {

    private String appId;
    /**
     * Filled by loadVersion together with cachedVersionName. It is null until a cached getter
     * first runs, and it stays null if that lookup fails, so every later call retries.
     */
    private String cachedVersionCode;
    private String cachedVersionName;
    private Context context;

    public AppInfo(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }


    /**
     * Looks the package up twice, once per field, and turns the int versionCode into text (for
     * example 42 becomes "42"). On any Throwable it logs the error and leaves unchanged any field
     * it had not yet reached.
     */
    private void loadVersion() {
        try {
            String packageName = getPackageName();
            cachedVersionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName,0).versionCode);
            cachedVersionName = context.getPackageManager().getPackageInfo(packageName,0).versionName;
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
    }

    /**
     * Get the package name
     */
    public String getPackageName() {
        // Starts empty, so a failed context call yields "" rather than null. Callers such as
        // getVersionNameFromSystem test for emptiness before using the name.
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return packageName;
    }

    /**
     * Get the version of the app directly from the system, instead of caching
     */
    public String getVersionNameFromSystem() {
        String packageName = getPackageName();
        // An empty package name skips the PackageManager call. Both that case and a lookup failure
        // return null rather than any cached value.
        if(!TextUtils.isEmpty(packageName)) {
            try {
                return context.getPackageManager().getPackageInfo(packageName,0).versionName;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Cache version of apps
     *
     */
    public String getCachedVersionCode() {
        // Only a null or empty cache triggers a reload. Once a code is stored, it is returned
        // without asking the system again.
        if(!TextUtils.isEmpty(cachedVersionCode)) {
            return this.cachedVersionCode;
        } else {
            loadVersion();
            return this.cachedVersionCode;
        }
    }

    /**
     * Returns an ID assigned to the platform
     */
    public String getAppId() {
        return this.appId;
    }

    /**
     * Get a list of installed user apps
     */
    public String getInstalledAppsSummary() {
        StringBuilder apps = new StringBuilder();
        // GET_META_DATA only adds metadata to each PackageInfo; it does not filter the list.
        List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (Iterator<PackageInfo> iter = pkgInfoList.iterator(); iter.hasNext(); ) {
            PackageInfo pkgInfo = iter.next();
            // Every package gets an AppItem and has its label loaded, including system packages
            // that the flag test below then skips.
            AppItem item = new AppItem();

            item.appName = pkgInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            item.packageName = pkgInfo.packageName;
            item.versionCode = String.valueOf(pkgInfo.versionCode);
            item.versionName = pkgInfo.versionName;
            item.firstInstallTime = String.valueOf(pkgInfo.firstInstallTime);

            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Each entry is label_package_versionCode_versionName_installMillis followed by
                // "|". For example, label Notes, package a.b, code 3, name 1.2 and install time
                // 1000 give Notes_a.b_3_1.2_1000|.
                apps.append(item.appName)
                .append("_")
                .append(item.packageName)
                .append("_")
                .append(item.versionCode)
                .append("_")
                .append(item.versionName)
                .append("_")
                .append(item.firstInstallTime)
                .append("|");
            }
        }
        // Cuts off the trailing "|". When there are no user apps the builder is empty, and the
        // method returns null instead of an empty string.
        if(apps.length() >0) {
            return apps.toString().substring(0, apps.length() - 1);
        }
        return null;
    }

    /**
     * Cache of app version
     */
    public String getCachedVersionName() {
        if(!TextUtils.isEmpty(cachedVersionName)) {
            return this.cachedVersionName;
        } else {
            loadVersion();
            return this.cachedVersionName;
        }
    }

    /**
     * Get the name of an app
     */
    public String getAppLabel() {
        // Declared outside the try so the return expression can use it. If the package is not
        // found, applicationInfo stays null and the method returns null.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // getApplicationLabel returns a CharSequence, which is cast to String here.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : null);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Gets the time the app was installed
     */
    public String getInstallTime() {
        String packageName = getPackageName();
        // Returns firstInstallTime in epoch milliseconds as a decimal string, or null when the
        // name is empty or the lookup throws.
        if(!TextUtils.isEmpty(packageName)) {
            try {
                return String.valueOf(context.getPackageManager().getPackageInfo(packageName,0).firstInstallTime);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Get the system name
     */
    public String getOsName() {
        String osName = "";
        try {
            String httpAgent = System.getProperty("http.agent");
            // If the property is absent, contains throws NullPointerException, and the catch falls
            // back to "Android".
            if(httpAgent.contains("YunOS")) {
                osName = "YunOS";
            } else {
                osName = "Android";
            }
        } catch (Exception e) {
            osName = "Android";
            ErrorLogger.error(e);
        }
        return osName;
    }

    /**
     *Get the OS version
     */
    public String getOsVersion() {
        String osVersion = "";
        try {
            String httpAgent = System.getProperty("http.agent");
            if(httpAgent.contains("YunOS")) {
                // Takes the three characters that start six past the marker, which is just after
                // the five-letter marker and one separator. For example, marker/3.1.0 yields
                // "3.1". A shorter tail makes substring throw, and osVersion then stays empty.
                int versionStartIndex = httpAgent.indexOf("YunOS") + 6;
                osVersion = httpAgent.substring(versionStartIndex,versionStartIndex + 3);
            } else {
                osVersion = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return osVersion;
    }


    /**
     * Per-package record built only inside getInstalledAppsSummary. Because it is a non-static
     * inner class, each instance holds a reference to its AppInfo.
     */
    public class AppItem {
        /**
         * The name of an app
         */
        public String appName = "";
        /**
         * The package name
         */
        public String packageName = "";
        /**
         * Version number
         */
        public String versionCode = "";
        /**
         * Versioning
         */
        public String versionName = "";
        /**
         * The time the app was installed, milliseconds
         */
        public String firstInstallTime = "";
    }

}
