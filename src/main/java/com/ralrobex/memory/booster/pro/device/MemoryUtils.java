/*
 * Collects running packages through ActivityManager, excluding this app and whitelisted ones,
 * measures their memory, reports system memory figures and kills background processes. The
 * package-scanning methods share one rule: with more than five running app processes they read
 * processes ranked below foreground, otherwise they fall back to running services.
 * getSortedBackgroundPackages builds on getBackgroundPackages, and getMemoryUsagePercent combines
 * getTotalMemory with getAvailableMemory. Failed package lookups are swallowed, so packages that
 * cannot be resolved are simply skipped.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MemoryUtils {

    /**
     * Called once per measured entry with its name, its size in bytes and a progress percent.
     */
    public interface ProcessMemoryListener {
        void onProcessMemory(String pkgName, long memory, int progress);
    }


    /**
     * 获取后台应用内存使用情况
     * @param context
     * @return
     */
    public static HashMap<String, Long> getBackgroundAppMemory(final Context context, ProcessMemoryListener listener){
        // Stays empty when context is null; otherwise keys are process names in the process branch
        // and package names in the service branch, with values as PSS in bytes.
        HashMap<String, Long> memoryMap = new HashMap<>();
        if (context != null) {
            // 应用白名单
            HashSet<String> whitelist = WhitelistManager.getWhitelistPackages(context);
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            final PackageManager packageManager = context.getPackageManager();
            // 正在运行的应用太多，直接获取正在运行进程
            if (processInfos != null && processInfos.size() > 5) {
                // Progress is the 1-based position over the list size: the 3rd of 12 processes
                // reports 3*100/12 = 25 and the last reports 100; skipped processes still advance
                // it.
                int processCount = processInfos.size();
                int index = 0;
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    index++;
                    String[] pkgNameList = processInfo.pkgList;
                    // Larger importance values mean less important, so this keeps everything
                    // ranked below foreground processes.
                    if (processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (int j = 0; j < pkgNameList.length; j++) {
                            // This app itself, whitelisted packages and system packages are
                            // skipped.
                            if (pkgNameList[j].equals(context.getPackageName())) {
                                continue;
                            }
                            if (whitelist.contains(pkgNameList[j])) {
                                continue;
                            }
                            try {
                                // A package that cannot be resolved throws NameNotFoundException
                                // and is skipped by the empty catch.
                                PackageInfo packageInfo = packageManager.getPackageInfo(pkgNameList[j], 0);
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    continue;
                                }
                                int pid = processInfo.pid;
                                // getTotalPss is in kilobytes, hence the * 1024L below: 2048 KB is
                                // reported and stored as 2097152 bytes; each qualifying package of
                                // one process measures the same pid again.
                                int memory = activityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();
                                // Entries with zero PSS are neither reported nor stored.
                                if (memory != 0) {
                                    if (listener != null) {
                                        listener.onProcessMemory(processInfo.processName, memory * 1024L, index * 100 / processCount);
                                    }
                                    // The key is the process name, so several qualifying packages
                                    // of one process add up into one entry.
                                    if (memoryMap.containsKey(processInfo.processName)) {
                                        long orig = memoryMap.get(processInfo.processName);
                                        memoryMap.put(processInfo.processName, orig + (memory * 1024L));
                                    } else {
                                        memoryMap.put(processInfo.processName, new Long(memory * 1024L));
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {

                            }

                        }
                    }
                }
            } else {  // 如果正在运行的应用不多，则直接找正在运行的服务
                // Integer.MAX_VALUE is the maximum number of services to return, so no limit
                // applies.
                List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (runningServiceInfos != null && runningServiceInfos.size() > 0) {
                    int size = runningServiceInfos.size();
                    int index = 0;
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                        index++;
                        // A package with several services is measured once per service and its
                        // sizes accumulate under the package name.
                        String packageName = runningServiceInfo.service.getPackageName();
                        if (packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        if (whitelist.contains(packageName)) {
                            continue;
                        }
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                continue;
                            }
                            // Memory comes from the pid of the process hosting this service.
                            int pid = runningServiceInfo.pid;
                            int memory = activityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();
                            if (memory != 0) {
                                if (listener != null) {
                                    // Progress counts every service, skipped ones included; the
                                    // 2nd of 8 reports 25.
                                    listener.onProcessMemory(packageName, memory * 1024L, index * 100 / size);
                                }
                                if (memoryMap.containsKey(packageName)) {
                                    long orig = memoryMap.get(packageName);
                                    memoryMap.put(packageName, orig + (memory * 1024L));
                                } else {
                                    memoryMap.put(packageName, new Long(memory * 1024L));
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                    }
                }
            }
        }
        return memoryMap;
    }

    /**
     * 获取后台应用包名
     * @param context 上下文
     * @param ignoreSysApp 是否忽略系统应用
     * @return
     */
    public static HashSet<String> getBackgroundPackages(Context context, boolean ignoreSysApp){
        // Returns package names only, deduplicated by the set, and an empty set when context is
        // null; ignoreSysApp is consulted only in the process branch.
        HashSet<String> whitelist = WhitelistManager.getWhitelistPackages(context);
        HashSet<String> packages = new HashSet<>();
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = activityManager.getRunningAppProcesses();
            // 正在运行的应用太多，直接获取正在运行进程
            if (runningProcessList != null && runningProcessList.size() > 5) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningProcessList) {
                    String[] pkgNameList = appProcess.pkgList;
                    // Same below-foreground filter as in getBackgroundAppMemory.
                    if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (int j = 0; j < pkgNameList.length; j++) {
                            if (pkgNameList[j].equals(context.getPackageName())) {
                                continue;
                            }
                            if (whitelist.contains(pkgNameList[j])) {
                                continue;
                            }
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(pkgNameList[j], 0);
                                if (ignoreSysApp && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    continue;
                                }
                                packages.add(pkgNameList[j]);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                        }
                    }
                }
            } else {  // 如果正在运行的应用不多，则直接找正在运行的服务
                List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (runningServiceInfoList != null && runningServiceInfoList.size() > 0) {
                    for (ActivityManager.RunningServiceInfo appService : runningServiceInfoList) {
                        String packageName = appService.service.getPackageName();
                        if (packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        if (whitelist.contains(packageName)) {
                            continue;
                        }
                        try {
                            // 此处总是忽略系统应用
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                continue;
                            }
                            packages.add(packageName);
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                    }
                }
            }
        }
        return packages;
    }

    /**
     * Requires a non-null context, since getPackageManager is called on it directly.
     */
    public static List<String> getSortedBackgroundPackages(Context context, boolean ignoreSysApp){
        // 不加入结果的应用
        HashSet<String> ignorePackages = new HashSet<>();
        // A fixed list of package names is never returned, whatever their state.
        ignorePackages.add("com.ralrobex.security.memory.booster.battery");
        ignorePackages.add("com.blue.android.clean.boost");
        ignorePackages.add("com.ralrobex.battery.speed.booster.security.memory");
        ignorePackages.add("com.booster.clean.memory.security.speed");
        ignorePackages.add("com.ralrobex.phone.memory.booster.battery.security");
        ignorePackages.add("com.ralrobex.phone.boost.android.battery.security");

        PackageManager pkgMgr = context.getPackageManager();
        HashSet<String> sets = MemoryUtils.getBackgroundPackages(context, ignoreSysApp);
        List<String> result = new ArrayList<>(sets.size());
        for (String s : sets) {
            if (ignorePackages.contains(s)) {
                continue;
            }
            try {
                // Non-system packages are inserted at index 0 and system ones appended, so
                // non-system packages come first in reverse iteration order; iterating a (user), b
                // (system), c (user) yields [c, a, b].
                ApplicationInfo appInfo = pkgMgr.getApplicationInfo(s, 0);
                // 是否是系统应用
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    result.add(s);
                } else {
                    result.add(0, s);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }


    /**
     * 返回当前系统内存使用百分比
     */
    public static int getMemoryUsagePercent(Context context) {
        long totalMemory = getTotalMemory();
        long availableMemory = getAvailableMemory(context);
        long used = totalMemory - availableMemory;
        // Example: total 4000000000 and available 1000000000 bytes give used 3000000000 and 75; a
        // total of 0 returns 0 instead of dividing by zero, and fractions are truncated.
        return totalMemory == 0 ? 0 : Float.valueOf(used * 100f / totalMemory).intValue();
    }

    /**
     * 获取手机总的内存, 单位 Byte
     * @return
     */
    public static long getTotalMemory() {
        // Stays 0 when /proc/meminfo cannot be opened or read.
        long totalMemorySize = 0;
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 2048);
            // Only the first line is read; from "MemTotal:" onward every non-digit run is removed,
            // so "MemTotal:  3854080 kB" parses as 3854080 KB and becomes 3946577920 bytes.
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
            br.close();
            totalMemorySize = Long.parseLong(subMemoryLine.replaceAll("\\D+", "")); // 单位是 KB
            totalMemorySize = totalMemorySize * 1024; // 转为byte
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemorySize;
    }

    /**
     * 获取当前可用内存，即为“剩余”内存，单位：Byte
     *
     * @param context
     * @return
     */
    public static long getAvailableMemory(Context context) {
        if (null == context) {
            return 0;
        }
        // Stays 0 when no ActivityManager is returned; otherwise it is MemoryInfo.availMem, in
        // bytes.
        long ret = 0;
        ActivityManager activityManager = null;
        long totalFreeMem = 0;
        if ((activityManager = (ActivityManager) context.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE)) != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            totalFreeMem = info.availMem;
            ret = totalFreeMem;
        }
        return ret;
    }

    /**
     * 强制停止packageNames中包含的后台进程
     *
     * @param packageNames
     */
    public static void killProcesses(Context context, Set<String> packageNames) {
        // Context must be non-null; killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
        // permission and only affects processes the system treats as background.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packageNames) {
            activityManager.killBackgroundProcesses(packageName);
        }
    }


    /**
     * Receives a running count of kill requests: 1 for the first, 2 for the second, and so on.
     */
    public interface KillListener {

        void onKilled(int count);
    }

    /**
     * Requests a kill for the package of each running service that is not foreground, not this app
     * and not whitelisted; the count advances only when a listener is given, and any exception
     * silently ends the loop.
     */
    public static void killBackgroundServices(Context context, KillListener killListener) {
        if (context == null) {
            return;
        }
        try {
            HashSet<String> whitelist = WhitelistManager.getWhitelistPackages(context);
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE);
            int killCount = 0;
            if (runningServiceInfoList != null && runningServiceInfoList.size() > 0) {
                for (ActivityManager.RunningServiceInfo appService : runningServiceInfoList) {
                    String packageName = appService.service.getPackageName();
                    // A package hosting several qualifying services is killed and counted once per
                    // service, so the count is of requests, not distinct packages.
                    if (appService.foreground || packageName.equals(context.getPackageName())|| whitelist.contains(packageName)) {
                    } else {
                        activityManager.killBackgroundProcesses(packageName);
                        if (killListener != null) {
                            killCount++;
                            killListener.onKilled(killCount);
                        }
                    }

                }
            }
        } catch (Exception e) {

        }
    }
}
