/*
 * Facts about the device that the wrappers read before choosing a back end: whether the device's
 * service package (com.common.service) is installed with the system image, the only copy whose code
 * they load into this process, and the device's model. releaseReflectionLimit
 * lifts Android's limit on reflection into hidden members, which the wrappers' reflective calls
 * need from Android 9 on.
 */
package com.common.apiutil.util;

import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class SystemUtil {
    private static final String SERVICE_PACKAGE = "com.common.service";

    public static boolean isInstallServiceApk() {
        try {
            return (ActivityThread.currentApplication().getPackageManager()
                    .getApplicationInfo(SERVICE_PACKAGE, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getInternalModel() {
        return Build.MODEL;
    }

    /**
     * Reaches VMRuntime.setHiddenApiExemptions through reflection on Class itself, which the limit
     * does not cover, and exempts every member. Where the runtime has no such limit, nothing
     * happens.
     */
    public static void releaseReflectionLimit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable ignored) {
        }
    }
}
