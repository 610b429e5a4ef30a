/*
 * Gathers package facts from PackageManager, InputMethodManager and the app's own content
 * providers, and starts the launch, uninstall and install activities. Archive parsing in
 * loadApkInfo feeds insertBackupRecord, which asks the backup provider to insert one row. Lock and
 * notification state are read from and written to the apps provider, matched by PACKAGE_NAME.
 * Protected-package sets are built by merging several intent queries with two fixed package-name
 * arrays filtered against the installed set. Every method is static and no state is changed
 * between calls; most failures are swallowed and come back as null, false or an empty collection.
 */
package com.ralrobex.memory.booster.pro.apps;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.AppBean;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.model.AppsProvider;
import com.ralrobex.memory.booster.pro.model.BackupAppsProvider;
import com.fw.basemodules.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 获取app信息
 */
public final class AppHelper {


	/**
	 * Replaces each run of backslash, slash, colon, double quote, asterisk, question mark, angle
	 * brackets or vertical bar with one underscore, so "a::b/c" becomes "a_b_c"; null input gives
	 * an empty string instead of throwing.
	 */
	public static String sanitizeFileName(final String input) {
		if (input == null) {
			return "";
		}

		return input.replaceAll("[\\\\/:\"*?<>|]+", "_");
	}

	/**
	 * Absolute path of the backup folder on external storage; BackupTask creates it on demand and
	 * writes the APK copies there.
	 */
	public static String getBackupDirectory() {
		return Environment.getExternalStorageDirectory() + File.separator + "deepclearclean" + File.separator + "backup";
	}

	/**
	 * Same deepclearclean/backup tail as getBackupDirectory, but under a fixed "device" prefix
	 * instead of the external storage root.
	 */
	public static String getRelativeBackupDirectory() {
		return "device" + File.separator + "deepclearclean" + File.separator + "backup";
	}

	public static String getBackupNotice(Context context, String fileName) {
		// Removing the storage root plus separator from the app folder path leaves only
		// "deepclearclean", so the notice reads: resource text, a space, the file name with ".apk"
		// appended, then " to /sdcard/deepclearclean/backup".
		final String relativePath = (Environment.getExternalStorageDirectory() + File.separator + "deepclearclean").replace(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, "");
		return context.getString(R.string.cw) + " " + fileName + ".apk to /sdcard/" + relativePath + File.separator + "backup";
	}

	/**
	 * 记录备份信息
	 *
	 * @param backupPath 备份完成的地址
	 * @param context    上下文
	 */
	public static void insertBackupRecord(String backupPath, Context context) {
		// Name, version, size and dates are read from the APK file itself, and nothing is inserted
		// when the archive cannot be parsed. No lookup happens before the insert, so BackupTask
		// queries APP_APK_PATH itself before calling this for a file it did not just copy.
		AppBean appInfo = loadApkInfo(context, backupPath);

		if (appInfo != null) {
			ContentValues values = new ContentValues();
			values.put("APP_NAME", appInfo.appName);
			values.put("PACKAGE_NAME", appInfo.packageName);
			values.put("APP_VERSION", appInfo.versionName);
			values.put("APP_SIZE", appInfo.sizeText);
			values.put("APP_SIZE_VALUE", appInfo.size);
			values.put("APP_APK_PATH", appInfo.apkPath);
			values.put("APP_LAST_MODI", appInfo.lastModifiedText);
			values.put("APP_LAST_MODI_VALUE", appInfo.lastModified);
			context.getContentResolver().insert(BackupAppsProvider.CONTENT_URI, values);
		}
	}

	/**
	 * 启动应用程序
	 *
	 * @param context     上下文
	 * @param packageName 应用程序包名
	 * @return 是否启动成功
	 */
	public static boolean launchApp(Context context, String packageName) {
		boolean launched = false;

		// Returns false without trying when context is null or the name is empty; any exception
		// from resolving or starting the launch activity is caught and also leaves the result
		// false.
		if (context != null && !TextUtils.isEmpty(packageName)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				context.startActivity(intent);
				launched = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return launched;
	}

	/**
	 * 卸载应用程序
	 *
	 * @param context     上下文
	 * @param packageName 应用程序包名
	 */
	public static void uninstallApp(Context context, String packageName) {
		try {
			// The package: scheme URI names the app for the system uninstall prompt; failures,
			// such as a null context, are only logged.
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装apk
	 *
	 * @param context 上下文
	 * @param file    apk文件地址
	 */
	public static void installApk(Context context, File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the start work from a non-activity context; the file URI plus the
			// package-archive MIME type route the intent to the system installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到application info
	 *
	 * @param context  上下文
	 * @param apkPath  应用程序路径
	 * @return application info，无法解析时为 null
	 */
	public static AppBean loadApkInfo(Context context, String apkPath){
		AppBean appInfo = new AppBean();
		PackageManager pm = context.getPackageManager();
		if (apkPath != null) {
			// A missing file or one that is not a valid APK gives null info, and the method then
			// returns null, as it does for a null path.
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo applicationInfo = info.applicationInfo;
				// An archive's ApplicationInfo has no source paths set; pointing both at the APK
				// lets loadLabel read the label from the archive's own resources.
				applicationInfo.sourceDir = apkPath;
				applicationInfo.publicSourceDir = apkPath;
				appInfo.appName = applicationInfo.loadLabel(pm).toString();
				appInfo.packageName = applicationInfo.packageName;
				// A missing versionName is stored as "0", so every backup row gets a version
				// string.
				if (info.versionName == null) {
					appInfo.versionName = "0";
				} else {
					appInfo.versionName = info.versionName;
				}
				appInfo.versionCode = info.versionCode;
				appInfo.apkPath = apkPath;
				File file = new File(apkPath);
				// If the file is missing at this check, size and date fields keep their AppBean
				// defaults but the bean is still returned.
				if (file.exists()) {
					appInfo.sizeText = CleanUtils.formatSize(file.length());
					appInfo.size = file.length();
					appInfo.lastModifiedText = CleanUtils.formatDate(file.lastModified());
					appInfo.lastModified = file.lastModified();
				}
				return appInfo;
			}
		}
		return null;
	}

	/**
	 * 加载已安装的启动信息
	 *
	 * @param context     上下文
	 * @param packageName 包名
	 * @return AppBean
	 */
	public static AppBean loadInstalledAppInfo(Context context,String packageName) {
		// A null context gives null, and so do an unknown package (NameNotFoundException) and
		// running out of memory while loading the label.
		if (context == null) return null;
		final PackageManager pm = context.getPackageManager();
		AppBean appInfo = new AppBean();
		appInfo.packageName = packageName;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
			appInfo.appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
			appInfo.versionName = packageInfo.versionName;
			appInfo.versionCode = packageInfo.versionCode;
			appInfo.apkPath = packageInfo.applicationInfo.sourceDir;
			// Size and dates describe only the single file at sourceDir.
			final String sourceDir = packageInfo.applicationInfo.sourceDir;
			File file = new File(sourceDir);
			if (file.exists()) {
				appInfo.sizeText = CleanUtils.formatSize(file.length());
				appInfo.size = file.length();
				appInfo.lastModifiedText = CleanUtils.formatDate(file.lastModified());
				appInfo.lastModified = file.lastModified();
			}
			// 2: 系统应用, 1: 用户应用, 0: 本应用
			int appType = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 2 : 1;
			// The app's own package, compared ignoring case, takes precedence over the system
			// flag, so it is 0 even when the flag is set.
			appInfo.appType = (appInfo.packageName.equalsIgnoreCase(context.getPackageName())) ? 0 : appType;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch (OutOfMemoryError e){
			return null;
		}
		return appInfo;
	}


	/**
	 * 得到启动自启的应用程序
	 *
	 * @param context 上下文
	 * @return packageName
	 */
	public static HashSet<String> getBootReceiverApps(Context context) {
		HashSet<String> packagenames = new HashSet<String>();
		PackageManager pm = context.getPackageManager();
		Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Collects every package declaring a BOOT_COMPLETED receiver, keeping only those without
		// the system flag; the set merges a package that has several such receivers, and a package
		// that disappears between the two lookups is skipped.
		List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(bootIntent, 0);

		for (ResolveInfo resolveInfo : resolveInfos) {
			String packageName = resolveInfo.activityInfo.packageName;

			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					packagenames.add(packageName);
				}
			} catch (PackageManager.NameNotFoundException e) {
				//不用处理
			}
		}

		return packagenames;
	}

	/**
	 * 根据包名获取Label
	 *
	 * @param context     上下文
	 * @param packageName 包名
	 */
	public static String getAppLabel(Context context, String packageName) {
		// Returns null for a null context, an unknown package, or any exception or
		// OutOfMemoryError while loading the label.
		if (context == null) return null;

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);

			return pm.getApplicationLabel(packageInfo.applicationInfo).toString();
		} catch (OutOfMemoryError | Exception e) {
		}
		return null;
	}

	/**
	 * 获取被加锁的应用
	 *
	 * @param context 上下文
	 * @return packageNames
	 */
	public static HashSet<String> getLockedAppPackages(Context context) {
		HashSet<String> packages = new HashSet<String>();
		Cursor cursor = null;

		try {
			// Rows that are locked and not marked uninstalled; the name sort in the query is lost
			// once names go into the HashSet. A failed query leaves whatever was collected so far,
			// possibly an empty set.
			cursor = context.getContentResolver().query(AppsProvider.CONTENT_URI, null,
					"(APP_IS_LOCKED = 1) AND (APP_IS_UNINSTALL != 1)", null, "APP_NAME  COLLATE LOCALIZED ASC ");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						packages.add(cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME")));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return packages;
	}

	/**
	 * 获取重要的应用参数
	 *
	 * @param context 上下文
	 * @return packageNames
	 */
	public static HashSet<String> getEssentialAppPackages(Context context) {
		HashSet<String> packages = new HashSet<String>();
		// Union of installed input methods, home launchers and the installed entries of mediaApps;
		// a name found by more than one source appears once.
		packages.addAll(getInputMethodPackages(context));
		packages.addAll(getHomeAppPackages(context));
		packages.addAll(getInstalledMediaApps(context));

		return packages;
	}

	/**
	 * 获取默认handler程序包
	 *
	 * @param context 上下文
	 * @return packageNames
	 */
	public static HashSet<String> getDefaultHandlerPackages(Context context) {
		HashSet<String> packages = new HashSet<String>();
		// Union of mail, gallery and SMS handlers with the installed entries of messagingApps.
		packages.addAll(getMailAppPackages(context));
		packages.addAll(getGalleryAppPackages(context));
		packages.addAll(getSmsAppPackages(context));
		packages.addAll(getInstalledMessagingApps(context));

		return packages;
	}

	private static List<String> getMailAppPackages(Context context) {
		List<String> result = new ArrayList<String>();
		// Activities that can view a mailto: URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : resolveInfos) {
			result.add(resolveInfo.activityInfo.packageName);
		}

		return result;
	}

	private static List<String> getSmsAppPackages(Context context) {
		List<String> result = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Legacy MIME type for the combined SMS/MMS conversation list.
		intent.setType("vnd.android-dir/mms-sms");
		List<ResolveInfo> resolveinfofulllist = packageManager.queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : resolveinfofulllist) {
			result.add(resolveInfo.activityInfo.packageName);
		}

		return result;
	}

	private static List<String> getGalleryAppPackages(Context context) {
		List<String> result = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
		List<ResolveInfo> resolveinfofulllist = packageManager.queryIntentActivities(intent, 0);

		// When no activity handles the internal media images URI, the query is retried by the
		// image directory MIME type instead.
		if (resolveinfofulllist.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android.cursor.dir/image");
			resolveinfofulllist = packageManager.queryIntentActivities(intent, 0);
		}

		for (ResolveInfo resolveInfo : resolveinfofulllist) {
			result.add(resolveInfo.activityInfo.packageName);
		}

		return result;
	}

	private static List<String> getInputMethodPackages(Context context) {
		List<String> result = new ArrayList<String>();
		// getInputMethodList returns every installed input method, enabled or not.
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> list = imm.getInputMethodList();

		for (InputMethodInfo inputMethodInfo : list) {
			result.add(inputMethodInfo.getPackageName());
		}

		return result;
	}

	private static List<String> getHomeAppPackages(Context context) {
		List<String> result = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// CATEGORY_HOME matches every installed launcher, not just the current default.
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveinfofulllist = packageManager.queryIntentActivities(intent, 0);

		for (ResolveInfo resolveInfo : resolveinfofulllist) {
			result.add(resolveInfo.activityInfo.packageName);
		}

		return result;
	}



	private static List<String> getInstalledMessagingApps(Context context) {
		List<String> result = new ArrayList<String>();
		// Filters the fixed messagingApps array against the installed names, so the result follows
		// the array order and is empty when none are installed.
		Set<String> installApps =PackageUtils.getInstalledPackages(context);

		for (String app : messagingApps) {
			if (installApps.contains(app)) {
				result.add(app);
			}
		}

		return result;
	}

	private static List<String> getInstalledMediaApps(Context context) {
		List<String> result = new ArrayList<String>();
		// Same filtering as getInstalledMessagingApps, applied to mediaApps.
		Set<String> installApps =PackageUtils.getInstalledPackages(context);

		for (String app : mediaApps) {
			if (installApps.contains(app)) {
				result.add(app);
			}
		}

		return result;
	}

    /**
     * 是否允许时时更新当前通知
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 时时通知
     */
    public static boolean isNotificationAllowed(Context context, String packageName) {
		Cursor cursor = null;
		// True only when a matching row has interception off and the app is not marked
		// uninstalled; a package with no row at all, a null cursor or a failed query all give
		// false.
		String selection = "(APP_IS_INTERCEPT_NOTIFICATION = 0) AND (APP_IS_UNINSTALL != 1) AND (PACKAGE_NAME= ?)";

		try {
			cursor = context.getContentResolver()
					.query(
							AppsProvider.CONTENT_URI,
							null,
							selection,
							new String[]{packageName},
							null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	public static void setNotificationIntercepted(Context context, JSONArray packageNames) {

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// One update per JSON element sets APP_IS_INTERCEPT_NOTIFICATION to 1 on rows with that
		// PACKAGE_NAME; optString turns a missing element into an empty string. Yield is allowed
		// so the provider may yield between operations.
		for (int i = 0; i < packageNames.length(); i++) {
			final String packageName = packageNames.optString(i);
			operations.add(ContentProviderOperation
					.newUpdate(AppsProvider.CONTENT_URI)
					.withValue("APP_IS_INTERCEPT_NOTIFICATION", 1)
					.withSelection(
							"PACKAGE_NAME=?",
							new String[]{packageName})
					.withYieldAllowed(true).build());

		}


		try {
			// All updates go to the provider in a single applyBatch call; every exception is
			// swallowed, so the caller gets no sign that the batch failed.
			context.getContentResolver().applyBatch(AppsProvider.authority, operations);
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		} catch (Exception e) {
		}

	}

	/**
	 * Fixed package names checked against the installed set by getInstalledMessagingApps; several
	 * also appear in mediaApps, so one package can land in both the default-handler and the
	 * essential sets.
	 */
	private static String[] messagingApps = {
			"com.facebook.orca", // Facebook Messenger
			"com.facebook.katana", // Facebook
			"com.instagram.android", // Instagram
			"com.facebook.lite", // Facebook Lite
			"com.whatsapp", // WhatsApp
			"com.google.android.apps.tachyon", // Duo
			"kik.android", // Kik - Messenger
			"com.yahoo.mobile.client.android.mail", // Yahoo Mail
			"com.skype.raider", // Skype
			"com.microsoft.office.outlook", // Microsoft Office Outlook
			"com.imo.android.imoim", // imo
			"com.viber.voip", // Viber
			"com.pinger.textfree", // TextNow
			"com.ktcs.whowho", // Whowho
			"jp.naver.line.android", // LINE
			"com.snapchat.android", // Snapchat
			"com.google.android.gm", // Gmail
			"com.tencent.mm", // WeChat
			"com.kakao.talk", // KakaoTalk
			"com.google.android.talk", // Hangouts
			"com.google.android.apps.fireball", // Allo
			"com.paypal.android.p2pmobile", // PayPal
			"com.google.android.apps.walletnfcrel", // Google Pay
			"com.google.android.apps.gmoney",
			"com.google.android.apps.photos", // Google Photos
			"com.facebook.moments"//Moments
	};

	/**
	 * Fixed package names checked against the installed set by getInstalledMediaApps for
	 * getEssentialAppPackages; their order here only sets the order of that method's list.
	 */
	private static String[] mediaApps = {
			"com.facebook.katana", // Facebook
			"com.facebook.orca", // Facebook Messenger
			"com.pandora.android", // Pandora
			"com.whatsapp", // WhatsApp Messenger
			"com.spotify.music", // Spotify
			"com.instagram.android", // Instagram
			"com.google.android.apps.tachyon", // Duo
			"kik.android", // Kik - Messenger
			"com.zhiliaoapp.musically", // TikTok
			"com.soundcloud.android", // SoundCloud
			"com.yahoo.mobile.client.android.mail", // Yahoo Mail
			"com.skype.raider", // Skype
			"com.clearchannel.iheartradio.controller", // iHeartRadio
			"com.microsoft.office.outlook", // Microsoft Outlook
			"com.imo.android.imoim", // imo
			"com.viber.voip", // Viber
			"com.pinger.textfree", // TextNow
			"com.google.android.calendar", // Google Calendar
			"com.apple.android.music", // Apple Music
			"jp.naver.line.android", // LINE
			"com.kakao.talk", // KakaoTalk
			"com.ktcs.whowho", // Whowho
			"com.iloen.melon", // Melon
			"com.ktmusic.geniemusic", // Genie
			"com.kakao.music", // KakaoMusic
			"com.tencent.mm", // WeChat
			"com.snapchat.android", // Snapchat
			"com.studiosol.palcomp3", // Palco MP3
			"com.facebook.lite", //Facebook Lite
			"tube.mp3.musica.player_offline",
			"com.google.android.gms",
			"com.mxtech.videoplayer.ad",//MX Player
			"com.king.candycrushsaga",//Candy Crush Saga
			"com.lenovo.anyshare.gps",//SHAREit
			"com.surpax.ledflashlight.panel",
			"com.truecaller",//Truecaller
			"net.zedge.android",//Zedge
			"devian.tubemate.home"//TubeMate YouTube Downloader
	};


}
