// Replaces the maker's com.fw.basemodules.utils.PackageUtils: app name, installed packages, launching, background runs.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Set;

public final class PackageUtils {
    public interface Callback extends Runnable {
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static Set<String> getInstalledPackages(Context context) {
        Set<String> names = new HashSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Opens the package if it is installed, else its store page. */
    public static void launchPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs callback on a background thread. */
    public static void execute(Context context, Callback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(callback);
    }
}
