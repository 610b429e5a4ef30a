/*
 * Static helpers shared across a memory and storage cleaning app. Most of them keep timestamps,
 * flags and scan results in one private preferences file named "deepclearclean", while the
 * temperature unit and app-lock settings use the default shared preferences. Checks such as
 * needsScan, isBoostCooldownOver and shouldShowJunkReminder compare the current clock with
 * timestamps written by the save methods, so those savers must run after each action for the
 * checks to give the right answer. Other helpers format byte sizes, dates and delays for display;
 * read battery, screen and storage state; build intents for shortcuts, installs, feedback email
 * and the result screen; and apply a saved locale.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBSC;
import com.ralrobex.memory.booster.pro.animal.HorseBtF;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.fw.basemodules.ad.control.ControlManager;
import com.fw.basemodules.ad.control.protocol.CleanAdProtocol;
import com.fw.basemodules.ad.control.protocol.sub.InterstitialProtocol;
import com.fw.basemodules.utils.AdUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Declares no fields; all shared state lives in SharedPreferences and system services reached
 * through the Context passed to each method.
 */
public final class CleanUtils {
    /**
     * 获取状态栏的高度
     *
     * @param context 当前的环境上下文对象
     * @return 返回状态栏的高度，默认不检测值为0
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks the platform dimension up by name at runtime; getIdentifier returns 0 when no such
        // resource exists.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android"
        );
        // Only a positive id is a real resource, so a lookup miss leaves the result at 0.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().
                    getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    /**
     * 保存最后一次扫描的时间
     * @param context 当前的环境上下文对象
     * @param time 时间
     */
    public static void saveLastScanTime(Context context,long time){
        // commit() writes synchronously, so needsScan sees the new epoch-millisecond value as soon
        // as this returns.
        context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE)
                .edit()
                .putLong("last_scan_time", time)
                .commit();
    }
    /**
     * 存放上次快捷方式清理内存的时间
     * @param context 当前的环境上下文对象
     * @param time 时间
     */
    public static void saveLastShortcutBoostCleanTime(Context context,long time){
        // A null context is ignored here, whereas saveLastScanTime would throw on one.
        if(null != context) {
            context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("last_shortcut_boost_clean_time", time)
                    .commit();
        }
    }

    public static long getLastShortcutBoostCleanTime(Context context){
        // Defaults to 0 when nothing is stored, which makes isBoostCooldownOver true on first use.
        long time = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                .getLong("last_shortcut_boost_clean_time",0);
        return time;
    }
    public static void setScanComplete(Context context,boolean isComplete){
        SharedPreferences sp = context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_scan_complete",isComplete).commit();
    }
    public static void setCleanComplete(Context context,boolean isComplete){
        SharedPreferences sp = context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_clean_complete",isComplete);
        // apply() persists asynchronously, unlike the commit() used by the other setters; readers
        // of the same preferences still see the new value at once in memory.
        editor.apply();
    }

    public static boolean isCharging(Context context){
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing, so nothing has to be unregistered.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = batteryStatus
                .getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is 0 on battery and defaults to -1 here, so only the three plug types
        // count as charging.
        return (chargePlug == BatteryManager.BATTERY_PLUGGED_USB
                || chargePlug == BatteryManager.BATTERY_PLUGGED_AC
                || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }
    public static boolean needsScan(Context context){
        SharedPreferences sp = context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE);
        long lastScanTime = sp.getLong("last_scan_time",0);
        // 15 minutes is 900,000 ms; with no stored time the difference is the whole epoch, so a
        // first run always scans. Scanned at T: T+10min gives false, T+16min gives true.
        return (System.currentTimeMillis() - lastScanTime) > 15 * 60 * 1000;
    }
    public static boolean isBoostCooldownOver(Context context){
        // Boost shortcut cooldown is 60,000 ms, measured from the time saved by
        // saveLastShortcutBoostCleanTime.
        return System.currentTimeMillis() - getLastShortcutBoostCleanTime(context) > 60*1000;
    }




    /**
     * 获取外部存储的总容量、已用空间和可用空间，单位为Byte
     *
     * @return 返回{总容量, 已用空间, 可用空间}，出错时全部为0
     */
    public static long[] getStorageSizes() {
        // Preset to zeros so that any failure below returns {0, 0, 0}.
        long[] storageSizes = new long[]{0, 0, 0};
        try {
            // The block values go into long locals before multiplying, so the products are
            // computed in 64 bits and don't overflow on large volumes.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long availBlockSize = statFs.getAvailableBlocks();
            storageSizes[0] = blockSize * blockCount;     //总容量
            // Used is the total minus the available blocks; for example 4096-byte blocks, 1000
            // total and 250 available give 3,072,000 bytes used.
            storageSizes[1] = blockSize * (blockCount - availBlockSize);  //已用空间
            storageSizes[2] = blockSize * availBlockSize; //可用空间
        }catch (Exception e){
        }
        return storageSizes;
    }

    public  static String formatDate(long time){
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }
    /**
     * 格式化一个大小，从字节转换成KB,MB或者GB
     * @param size 字节数
     * @return 转换后的值为类似2.11GB,115MB,3KB的形式
     */
    public static String formatSize(long size){
        StringBuffer byteSizestr = new StringBuffer();

        // Thresholds are binary: 1073741824 is 1024^3 and 1048576 is 1024^2. With one forced
        // decimal, 1,610,612,736 bytes gives "1.5GB", 3072 gives "3.0KB", and 500 gives "500B";
        // negative sizes fall through to the byte branch.
        if(size >= 1073741824l){//大于1GB
            double gbSize = size / (1024 * 1024 * 1024D);
            byteSizestr.append(String.valueOf(formatDouble(gbSize))).append("GB");
        }else if(size >= 1048576l){//大于1M
            double mbSize = size / (1024 * 1024D);
            byteSizestr.append(String.valueOf(formatDouble(mbSize))).append("MB");
        }else if(size >= 1024){//大于1K
            double kbSize = size / 1024D;
            byteSizestr.append(String.valueOf(formatDouble(kbSize))).append("KB");
        }else{
            byteSizestr.append(String.valueOf(size)).append("B");
        }

        return byteSizestr.toString();
    }

    /**
     * Uses the same thresholds as formatSize but returns {number, unit} separately, so callers can
     * style the two parts differently.
     */
    public static String[]formatSizeParts(long size){
        String[] sizeParts = new String[2];
        if(size >= 1073741824l){//大于1GB
            double gbSize = size / (1024 * 1024 * 1024D);
            sizeParts[0] = String.valueOf(formatDouble(gbSize));
            sizeParts[1] = "GB";
        }else if(size >= 1048576l){//大于1M
            double mbSize = size / (1024 * 1024D);
            sizeParts[0] = String.valueOf(formatDouble(mbSize));
            sizeParts[1] = "MB";
        }else if(size >= 1024){//大于1K
            double kbSize = size / 1024D;
            sizeParts[0] = String.valueOf(formatDouble(kbSize));
            sizeParts[1] = "KB";
        }else{
            sizeParts[0] = String.valueOf(size);
            sizeParts[1] = "B";
        }
        return sizeParts;
    }
    /**
     * Rounds to one decimal with HALF_DOWN on the exact binary value of the double. 1.25 is exact
     * and gives "1.2"; 1.15 is stored slightly below and gives "1.1". NaN or infinity makes
     * BigDecimal throw, and the method returns "unknown".
     */
    private static String formatDouble(double value){
        String valueStr = "unknown";
        try{
            BigDecimal bd = new BigDecimal(value);
            if(null != bd){
                bd = bd.setScale(1,BigDecimal.ROUND_HALF_DOWN);
                valueStr = bd.toString();
            }
        }catch (Exception e){
            return valueStr;
        }
        return valueStr;
    }
    public static void setColoredText(Context context, TextView view, float ratio, String target,
                                      String source, int color) {
        // Returns with the view untouched when there is nothing to style.
        if (view == null || context == null || TextUtils.isEmpty(source)) {
            return;
        }
        SpannableString spStr = new SpannableString(source);
        // Only the first occurrence of target is styled; if target is absent, the view keeps its
        // old text.
        int start = source.indexOf(target);
        if (start != -1) {
            // A non-positive ratio skips the size change, but the colour span is still applied.
            if (!TextUtils.isEmpty(spStr) && ratio > 0) {
                spStr.setSpan(new RelativeSizeSpan(ratio), start, start
                        + target.length(), 0);
            }
            // Copying into a builder keeps the size span already set on spStr.
            Spannable ss = new SpannableStringBuilder(spStr);
            // color is a colour resource id that is resolved through getColor, not a raw ARGB
            // value.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start,
                    start
                            + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(ss);
        }
    }


    /***
     * 将给定的Drawable转换成Bitmap对象。
     *
     * @param drawable 要转换的Drawable对象
     * @return 存在则返回该Bitmap对象，否则返回null
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            // Only a BitmapDrawable yields a bitmap; the cast failure for any other type, or a
            // null drawable, is swallowed and null is returned.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 依据应用程序包名获取其对应的应用图标。
     *
     * @param context 上下文环境
     * @param pkgName 应用程序的包名
     * @return 返回对应的应用程序图标
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        Drawable icon = null;
        if (context != null) {
            PackageManager pkgManager = context.getPackageManager();

            try {
                // Flags 0 request only the basic package info, which is enough to reach
                // applicationInfo.
                PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
                icon = pkgInfo.applicationInfo.loadIcon(pkgManager);

            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is logged and null is returned; an OutOfMemoryError while
                // loading the icon also ends in null.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

            } catch (Exception e) {
            }
        }
        return icon;
    }
    public static Bitmap getAppIconBitmap(Context context, String pkgName) {
        Drawable icon = getAppIcon(context,pkgName);
        // Returns null when the icon can't be loaded or isn't a BitmapDrawable.
        return icon != null ? drawableToBitmap(icon) : null;
    }

    /**
     * General timestamp writer: it stores the current epoch milliseconds under any key the caller
     * gives, in the same file the getters here read.
     */
    public static void saveCurrentTimeFor(Context context,String prefKey){
        SharedPreferences.Editor editor =
                context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                        .edit();
        editor.putLong(prefKey, System.currentTimeMillis());
        editor.commit();
    }


    public static void sendFeedbackEmail(Activity activity, String title) {
        String[] strEmailReceiver = {"feedback@app.example"};
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; Uri.encode escapes
            // the recipient for the URI.
            intent.setData(Uri.parse("mailto:" + Uri.encode(strEmailReceiver[0])));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            StringBuilder sb = new StringBuilder();
            sb.append("\n\n\n--------------------------\nC:");
            // Initialises DeviceInfo lazily so its client info can go into the body; if that
            // fails, the catch logs it and no chooser opens.
            if(null == DeviceInfo.instance){
                DeviceInfo.init(activity);
            }
            sb.append(DeviceInfo.instance.clientInfo);
            sb.append("\n--------------------------");

            intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
            // The chooser title comes from a string resource.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.bf)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 添加快捷方式-加速清理内存
     * */
    public static void createCleanShortcut(Context context){
        Intent shortcut = new Intent();
        Intent shortcutIntent = new Intent();
        // The shortcut launches HorseBSC directly through an explicit class intent.
        shortcutIntent.setClass(context, HorseBSC.class);

        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getString(R.string.d_));

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.shortcut_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // The legacy launcher install broadcast: the launcher reads the name, icon and target
        // intent from the extras set above.
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" false asks the launcher not to add a second copy of an existing shortcut.
        shortcut.putExtra("duplicate", false);// 设置是否重复创建

        shortcut.putExtra("name", context.getString(R.string.ck));

        context.sendBroadcast(shortcut);

        // The flag is recorded right after sending and does not depend on whether the launcher
        // actually added the shortcut.
        context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).edit().putBoolean("is_created_clean_shortcut",true).commit();
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Returns "" if the package info can't be read.
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Returns 0 if the package info can't be read.
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 安装应用
     * @param apkFile 要安装的应用程序
     */
    public static void installApk(Context context,File apkFile){
        try{
            Intent installProcessIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context may not be an Activity.
            installProcessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installProcessIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(installProcessIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 跳转到清理结果页面
     * @param activity 上下文环境
     * @param totalCleaned 本次已清理内存值
     * @param pageFrom 页面来源
     * @param isDirectFinish 是否直接结束
     * @param isFromNotification 是否来自Notification Bar
     * @param bean 自推广bean
     */
    public static void openBoostedResult(Activity activity, long totalCleaned, String
            pageFrom, boolean isDirectFinish, boolean isFromNotification, SelfReferBean bean){
        // A null activity makes this a no-op.
        if(null != activity){
            Intent intent = new Intent();
            intent.setClass(activity,HorseBtF.class);
            // The extra keys are plain strings, so the receiving screen has to read the same
            // names.
            intent.putExtra("TOTAL_BOOSTED_MEMORY", totalCleaned);
            intent.putExtra("PAGE_FROM", pageFrom);
            intent.putExtra("IS_DIRECT_FINISH", isDirectFinish);
            intent.putExtra("IS_FROM_NOTIFICATION", isFromNotification);
            // The self-referral bean is attached only when present; otherwise the extra is simply
            // absent.
            if(null != bean){
                intent.putExtra("SELF_REFERRALS",bean);
            }
            activity.startActivity(intent);
        }

    }

    public static boolean isNotifyEnabled(Context context){
        // Defaults to false, so notifications stay off until the toggle is saved as true.
        return context != null ?
                context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE).getBoolean("notify_toggle",false) :
                false;
    }

    public static void hideKeyboard(Activity activity){
        if(null == activity){
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try{
            // When no view has focus, getCurrentFocus is null and the resulting
            // NullPointerException is caught, leaving nothing to hide.
            imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(),0);
        }catch (NullPointerException e){
            // 当前没有获得焦点的View时忽略
        }
    }
    /**
     * 获取温度单位设置
     * @return 温度单位，默认为0
     */
    public static int getCpuTempUnit(Context context) {
        if(null != context){
            // Reads the default shared preferences, not "deepclearclean"; 0 is the default unit.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    "cpu_temp_unit", 0);
        }else{
            return 0;
        }
    }
    public static void setCpuTempUnit(Context context,int unit){
        if(null != context){
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("cpu_temp_unit",unit).commit();
        }
    }
    /**
     * 摄氏度转华氏度
     *
     * @param value 摄氏度温度值
     * @return 华氏度值
     */
    public static float celsiusToFahrenheit(float value){
        // For example 37 °C gives 9*37/5+32 = 98.6 °F.
        return ((9.0f * value) / 5.0f + 32.0f);
    }

    /**
     * 判断两个时间戳是否是同一天。
     */
    public static boolean isSameDay(long time1,long time2){
        boolean isSameDay = false;
        try{
            // Comparing yyyyMMdd strings compares calendar days in the default time zone; for
            // example 23:59 and 00:01 on the next day differ even though they are two minutes
            // apart.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String date1 = sdf.format(time1);
            String date2 = sdf.format(time2);
            if (date1.equals(date2)) {
                isSameDay = true;
            }
        }catch (Exception e) {
        }
        return isSameDay;
    }

    public static boolean isScreenOn(Context context) {
        // From API 20 on, any display not in STATE_OFF counts as on, including doze states; older
        // versions fall back to PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {// API 20
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }

    public static float getBatteryLevel(Context context){
        // Reads the sticky battery broadcast through the application context with a null receiver,
        // so nothing is registered.
        Intent intent = context.getApplicationContext().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Falls back to 50 when either extra is missing. Level 45 with scale 100 gives 45.0; level
        // 3 with scale 5 gives 60.0.
        return ((batteryLevel == -1 || batteryScale == -1) ? 50.0f
                : (batteryLevel / (float) batteryScale) * 100.0f);
    }

    public static long getLastCpuCoolerTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
        // Returns 0 when no cooler run has been stored.
        long lastCpuCoolerTime = sp.getLong("last_cpu_cooler_time", 0);
        return lastCpuCoolerTime;
    }
    /**
     * Sets whether the junk reminder may be shown.
     * @param isOn whether the junk reminder may be shown
     */
    public static void setCanShowJunkReminder(Context context, boolean isOn){
        if(null != context){
            SharedPreferences.Editor editor =
                    context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                            .edit();
            // commit() writes synchronously, so shouldShowJunkReminder reads the new switch value
            // right away.
            editor.putBoolean("can_show_junk_reminder", isOn).commit();
        }
    }
    /**
     * is it time to warn user about the junk?
     * return true if 24 hours have passed since the last reminder, otherwise the stored switch status
     * (true if the status is not stored in SharedPreference).
     * @param context
     * @return false if context is null
     */
    public static boolean shouldShowJunkReminder(Context context){
        // A null context always means no reminder.
        if(context == null){
            return false;
        }

        long lastSwitchedOnJunkReminderTime = 0;
        if(null != context){
            SharedPreferences sp = context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE);
            // A missing timestamp defaults to 0, so the first check is always more than 24 hours
            // past.
            lastSwitchedOnJunkReminderTime = sp.getLong("last_junk_file_reminder_time",0);
        }

        //if 24 hours have passed since the last reminder
        if((System.currentTimeMillis() - lastSwitchedOnJunkReminderTime) > 24 * 60 * 60 * 1000){
            setCanShowJunkReminder(context,true);
            return true;
        }else{
            boolean canShowJunkReminder = true;
            if(null != context){
                SharedPreferences sp = context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE);
                // Inside the 24-hour window the stored switch decides, defaulting to true.
                canShowJunkReminder = sp.getBoolean("can_show_junk_reminder", true);
            }
            return canShowJunkReminder;
        }
    }
    public static Locale getSavedLocale(Context context){
        Locale locale = null;
        try{
            if(null != context){
                SharedPreferences sp = context.getSharedPreferences("deepclearclean",Context.MODE_PRIVATE);
                // The sentinel "DEFAULT", or an empty value, yields null, which callers treat as
                // "follow the system language"; the country may be empty.
                String language = sp.getString("language_locale","DEFAULT");
                if(!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("DEFAULT")){
                    String country = sp.getString("language_country","");
                    locale = new Locale(language,country);
                }
            }
        }catch (Exception e){
            locale = null;
        }
        return locale;
    }
    /** Puts the saved language (or the system's, when none is saved) in force for the app's resources. */
    public static void applySavedLocale(Context context){
        Locale locale = getSavedLocale(context);
        if (locale == null) {
            // Falls back to the system locale, not the app's current one.
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // Also sets the JVM default, so Locale.getDefault-based formatting, such as the
        // SimpleDateFormat instances here, follows the same language.
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Updates the application context's resources in place with the chosen locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
    public static Locale getCurrentLocale(Context context){
        if(null == context){
            // A null context falls back to the JVM default locale, which applySavedLocale also
            // sets.
            return Locale.getDefault();
        }
        Locale locale = null;
        try{
            locale = context.getResources().getConfiguration().locale;
        }catch (Exception e){
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static void saveScanResults(Context context,
                                       long junkSize,
                                       long sysCacheSize,
                                       long processCacheSize,
                                       long thumbnailSize){
        // One editor with chained puts and a single commit writes all four sizes together.
        context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                .edit()
                .putLong("scanned_junk_size", junkSize)
                .putLong("scanned_sys_cache_size", sysCacheSize)
                .putLong("scanned_process_cache_size", processCacheSize)
                .putLong("scanned_thumbnail_size", thumbnailSize)
                .commit();
    }

    /**
     * Notify MediaScanner about a new mediafile
     */
    public static void scanMediaFile(String filePath,Context context) {
        try {
            // On KITKAT and later the file is handed to MediaScannerConnection with an empty
            // callback; older versions send ACTION_MEDIA_MOUNTED for the file URI. Any exception
            // is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener(){
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } else {
                Uri uri = Uri.fromFile(new File(filePath));
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 是否可以显示广告
     * @param context
     * @return 是否可以显示广告
     */
    public static boolean shouldShowAd(Context context){
        // Ad-free status short-circuits before the control manager is consulted.
        if(AdUtils.isAdFree(context)){
            return false;
        }
        ControlManager protoControlMgr = ControlManager.getInstance(context);
        CleanAdProtocol controlProtocol = protoControlMgr.getProtocol(CleanAdProtocol.class);
        // When no clean-ad protocol is configured, ads are off.
        if(null != controlProtocol){
            return protoControlMgr.isEnabled(controlProtocol, null);
        }else{
            return false;
        }
    }
    /**
     * 清理完毕的最后一次时间
     * @param context
     * @return 没有记录或context为null时返回0
     */
    public static long getCleanCompleteLastTime(Context context){
        long lastCleanCompleteTime = 0;
        if(null != context){
            SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            // Returns 0 when no clean completion has been recorded.
            lastCleanCompleteTime = sp.getLong("clean_complete_last_time", 0);
        }
        return lastCleanCompleteTime;
    }

    public static boolean hasAppLockPattern(Context context){
        // A non-null stored pattern means the app lock has a pattern set.
        return haibison.android.lockpattern.utils.AlpSettings.Security.getPattern(context) != null;
    }
    /**
     * 是否启用隐藏轨迹
     * @param context
     * @return  是否启用【隐藏轨迹】，默认是false。
     */
    public static boolean isHideTrackEnabled(Context context) {
        boolean enabled = false;
        if(null != context){
            // Stored in the default shared preferences with false as the default.
            enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_lock_hide_track",false);
        }
        return enabled;
    }

    /**
     * 获取上锁延时的时间
     * @param context
     * @return 上锁延时的时间（默认值：-1）
     */
    public static long getAppLockDelayTime(Context context){
        long delayTime = -1;
        if(null != context){
            // -1 is returned when no delay has been saved; formatDelayTime gives -1 its own label.
            delayTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(
                    "app_lock_delay_time",
                    -1);
        }
        return delayTime;
    }
    /**
     * 根据数值返回延时时间对应的字符串描述
     * @param context 上下文
     * @param time  延时时间，单位为秒
     * @return 延时时间的字符串表述，如5s、1min等
     */
    public static String formatDelayTime(Context context,long time){
        String delayTimeStr = "";
        if(null == context){
            return delayTimeStr;
        }
        // -1 and 0 map to resource strings; 1 to 59 shows seconds, e.g. "5s"; 60 and above shows
        // whole minutes with truncation, so 90 gives "1min" and 150 gives "2min". Other negative
        // values give "".
        if(time == -1){
            delayTimeStr = context.getString(R.string.k9);
        }else if(time == 0){
            delayTimeStr = context.getString(R.string.hn);
        }else if(time > 0 && time < 60){// < 1min
            delayTimeStr = time + "s";
        }else if(time >= 60){//大于等于1min
            delayTimeStr = time/60 + "min";
        }
        return delayTimeStr;
    }

    /**
     * 以50ms的间隔连续触发6次触感反馈
     * @param view 触发反馈的View
     */
    public static void vibrateRepeatedly(final View view){
        if(null != view){
            // The loop posts six callbacks, i = 1 through 6, at delays of 50 to 300 ms. new
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one, such as the main thread.
            int i = 0;
            do{
                i++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                        | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                }, i*50);
            }while(i <= 5);
        }

    }

    /**
     * 是否显示插屏广告
     * @param context
     * @return
     */
    public static boolean shouldShowInterstitial(Context context){
        //api<18 return false
        if(Build.VERSION.SDK_INT < 18 ){
            return false;
        }
        // Interstitials are suppressed while both the notification listener and quiet mode report
        // enabled.
        if( NotificationHelper.isListenerEnabled(context) && NotificationHelper.isQuietEnabled(context)){
            return false;
        }

        // The final answer comes from the control manager's verdict on the interstitial protocol;
        // the ad-free check used by shouldShowAd is not applied here.
        InterstitialProtocol interstitialProtocol = ControlManager.getInstance(context).getProtocol(InterstitialProtocol.class);
        return ControlManager.getInstance(context).isEnabled(interstitialProtocol,null);
    }

    public static String formatTime(long time){
        // 24-hour clock in the default locale and time zone, e.g. "18:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time));
    }
}
