/*
 * Keeps an SQLite table of installed apps in step with the device, reading it through AppsProvider
 * and writing it through AppListDbHelper. syncApps is the entry point. With onlyLoadCacheApps
 * false and rows already present, it only refreshes the notification white list. Otherwise it
 * collects the per-app flags from the existing rows, rebuilds one row per installed package, and
 * saves them all in one transaction. A successful save sets a preference, calls every
 * AppListListener and posts an AppListChangedEvent. CachedSyncTask and AppListScanTask wrap
 * syncApps(false) and syncApps(true) as Runnables.
 */
package com.ralrobex.memory.booster.pro.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.bean.AppBean;
import com.ralrobex.memory.booster.pro.event.AppListChangedEvent;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationWhiteListConfig;
import com.fw.basemodules.utils.PackageUtils;
import com.fw.basemodules.utils.StringCodec;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppListManager
{
	/**
	 * Created by the first getInstance call and reused afterwards, so the Context passed to later
	 * calls is ignored.
	 */
	private static AppListManager sInstance;
	/**
	 * Each listener's onAppsChanged is called by notifyListeners after a sync saves its rows.
	 */
	public List<AppListListener> listeners;
	private Context context;

	private AppListManager(Context context)
	{
		listeners = new ArrayList<>();
		// Holds the application context, so this long-lived singleton keeps no reference to the
		// caller's Activity or Service.
		this.context = context.getApplicationContext();
	}

	public static AppListManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new AppListManager(context);
		}
		return sInstance;
	}

	/**
	 * Synchronized, so two syncs cannot interleave the clear and the inserts on the same table.
	 * Passing true always rebuilds the table and keeps the stored flags. Passing false rebuilds
	 * only when the table is empty or cannot be read.
	 */
	final synchronized void syncApps(boolean onlyLoadCacheApps)
	{
		Cursor c = null;
		HashSet<String> cleanWhiteList = new HashSet<>();
		HashSet<String> lockedList = new HashSet<>();
		HashSet<String> interceptNotificationList = new HashSet<>();

		try
		{
			ContentResolver cr = context.getContentResolver();
			c = cr.query(AppsProvider.CONTENT_URI, null, null, null, null);
			// For example, false with 30 cached rows returns here after the white-list refresh,
			// while false with 0 rows falls through to a full rebuild.
			if (c != null && c.getCount() > 0 && !onlyLoadCacheApps)
			{// apptable is not empty
				refreshNotificationWhiteList();
				return;
			}

			// keep the user's flags from the cached table
			if (c != null && c.getCount() > 0 && onlyLoadCacheApps)
			{
				// Only the clean-white, locked and intercept flags are carried over; the
				// recommended-lock flag is recomputed from the default handler packages on each
				// rebuild.
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				{
					String packageName = c.getString(c.getColumnIndexOrThrow(Tables.package_name));
					if (c.getInt(c.getColumnIndexOrThrow(Tables.is_clean_white)) == 1)
					{
						cleanWhiteList.add(packageName);
					}

					if (c.getInt(c.getColumnIndexOrThrow(Tables.is_locked)) == 1)
					{
						lockedList.add(packageName);
					}

					if (c.getInt(c.getColumnIndexOrThrow(Tables.is_intercept_notification)) == 1)
					{
						interceptNotificationList.add(packageName);
					}
				}
			}
		} catch (Exception e)
		{
			// A read failure is only logged, so the rebuild below still runs with whatever flags
			// were collected before it.
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		Set<String> installedPackages = PackageUtils.getInstalledPackages(context);
		installedPackages.size();
		onSyncStart();

		// An empty package set leaves the existing table untouched and reports only onSyncEmpty.
		if (installedPackages != null && installedPackages.size() == 0)
		{
			onSyncEmpty();// no installed packages found
		} else
		{
			List<AppBean> appBeans = new ArrayList<>();
			for (String s : installedPackages)
			{
				AppBean app = AppHelper.loadInstalledAppInfo(context, s);
				appBeans.add(app);
				installedPackages.size();
				onAppProcessed();
			}
			// Without this clear, each rebuild would add a second row per package. Deleting
			// through the provider also notifies observers of CONTENT_URI.
			clearAppList();// clear the table before inserting new collection
			SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
			// This seeding runs only once, because the flag is committed synchronously. On later
			// rebuilds an essential app stays white-listed only if its cached row carried the
			// flag.
			if (!sp.getBoolean("added_default_ignore_list_apps", false))
			{
				cleanWhiteList.addAll(AppHelper.getEssentialAppPackages(context));
				sp.edit().putBoolean("added_default_ignore_list_apps", true).commit();
			}
			// Same one-time seeding for the notification list, guarded by its own flag so the two
			// seedings are independent.
			if (!sp.getBoolean("added_default_notification_white_list", false))
			{
				interceptNotificationList.addAll(NotificationHelper.getWhiteList(context));
				sp.edit().putBoolean("added_default_notification_white_list", true).commit();
			}
			// The default handler packages are passed as the recommended-lock set, so that flag
			// follows the current defaults rather than the cached rows.
			boolean success = saveAppsToDb(appBeans, cleanWhiteList, lockedList, interceptNotificationList,
					AppHelper.getDefaultHandlerPackages(context));
			// On failure the table is left empty, because it was cleared above and the insert
			// transaction was rolled back.
			if (success)
			{
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("APPS_DB_INITED", true)
						.apply();
				notifyListeners();
				EventBus.getDefault().post(new AppListChangedEvent());
			} else
			{
				onSyncEmpty();
			}
			// In the cache-flag mode the remote white list is not refreshed.
			if (!onlyLoadCacheApps)
			{
				refreshNotificationWhiteList();
			}
		}
	}

	/**
	 * Requests the white list at most once per stored timeout. The default timeout is 86,400,000
	 * ms, which is 24 hours, and a last-request time of 0 makes the first call always request.
	 * Every exception is swallowed, so a failed request leaves the old time in place and the next
	 * call tries again.
	 */
	private void refreshNotificationWhiteList()
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
			long lastRequestTime = sp.getLong("NOTIFICATION_WHITE_LIST_LAST_REQUEST_TIME", 0);
			long timeOut = sp.getLong("NOTIFICATION_WHITE_LIST_LAST_TIMEOUT ", 86400000L);
			if (System.currentTimeMillis() - lastRequestTime > timeOut)
			{
				NotificationWhiteListConfig config = new NotificationWhiteListConfig(context);
				String result = (String) config.request();
				if (!TextUtils.isEmpty(result))
				{
					StringCodec codec = new StringCodec();
					// The response is decoded with StringCodec before it is parsed as JSON.
					String jsonDecrypt = codec.decode(result, -15);
					JSONObject json = new JSONObject(jsonDecrypt);
					JSONObject data = json.optJSONObject("data");
					// A missing "data" object throws here, and the catch block then skips storing
					// anything.
					JSONArray whiteList = data.optJSONArray("list");
					// optLong yields 0 when "timeOut" is absent. A stored timeout of 0 makes
					// nearly every later call request again.
					long timeout = data.optLong("timeOut");

					// The list is stored as JSON text, together with the request time and the
					// server's timeout, in one apply.
					sp.edit().putString("KEY_NOTIFICATION_WHITE_LIST", whiteList.toString())
							.putLong("NOTIFICATION_WHITE_LIST_LAST_REQUEST_TIME", System.currentTimeMillis())
							.putLong("NOTIFICATION_WHITE_LIST_LAST_TIMEOUT ", timeout).apply();

					AppHelper.setNotificationIntercepted(context, whiteList);
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Inserts every app in a single transaction with its four flags as 0 or 1. Returns false if
	 * anything throws, and the transaction is then ended unsuccessful, so it rolls back.
	 */
	private boolean saveAppsToDb(List<AppBean> appBeans, HashSet<String> cleanWhiteList,
			HashSet<String> lockedList, HashSet<String> interceptNotificationList,
			HashSet<String> recommendedLockList)
	{
		SQLiteDatabase db = null;
		boolean success = false;
		try
		{
			// Writes go straight to the database rather than through AppsProvider, so no per-row
			// change notice is sent; syncApps informs listeners once the save has finished.
			AppListDbHelper helper = new AppListDbHelper(context);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			for (AppBean app : appBeans)
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put(Tables.app_name, app.appName);
				contentValues.put(Tables.package_name, app.packageName);
				contentValues.put(Tables.app_version, app.versionName);
				contentValues.put(Tables.app_size, app.sizeText);
				contentValues.put(Tables.app_last_modi_value, app.lastModified);
				contentValues.put(Tables.app_last_modi, app.lastModifiedText);

				contentValues.put(Tables.app_size_value, app.size);
				contentValues.put(Tables.app_apk_path, app.apkPath);
				contentValues.put(Tables.app_type, app.appType);
				if (cleanWhiteList.contains(app.packageName))
				{
					contentValues.put(Tables.is_clean_white, 1);
				} else
				{
					contentValues.put(Tables.is_clean_white, 0);
				}

				if (lockedList.contains(app.packageName))
				{
					contentValues.put(Tables.is_locked, 1);
				} else
				{
					contentValues.put(Tables.is_locked, 0);
				}

				if (recommendedLockList.contains(app.packageName))
				{
					contentValues.put(Tables.is_recommended_lock, 1);
				} else
				{
					contentValues.put(Tables.is_recommended_lock, 0);
				}

				if (interceptNotificationList.contains(app.packageName))
				{
					contentValues.put(Tables.is_intercept_notification, 1);
				} else
				{
					contentValues.put(Tables.is_intercept_notification, 0);
				}
				// SQLiteDatabase.insert returns -1 instead of throwing on a failed row, so such a
				// row is skipped and the save still counts as a success.
				db.insert(AppListDbHelper.APP_LIST_TABLE_NAME, null, contentValues);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			success = true;
		} catch (Exception e)
		{
			success = false;
			e.printStackTrace();
			if (db != null && db.inTransaction())
			{
				db.endTransaction();
			}
		} finally
		{
			if (db != null)
			{
				// Closes only this method's own helper connection; AppsProvider keeps a separate
				// AppListDbHelper of its own.
				db.close();
			}
		}
		return success;
	}

	/**
	 * Returns false only if the resolver call itself throws.
	 */
	private boolean clearAppList()
	{
		boolean bSuccessful = false;
		try
		{
			context.getContentResolver().delete(AppsProvider.CONTENT_URI, null, null);
			bSuccessful = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bSuccessful;
	}

	private void onSyncStart()
	{
		if (listeners != null)
		{
			for (AppListListener listener : listeners)
			{
			}
		}
	}

	private void onAppProcessed()
	{
		if (listeners != null)
		{
			for (AppListListener listener : listeners)
			{
			}
		}
	}

	private void onSyncEmpty()
	{
		if (listeners != null)
		{
			for (AppListListener listener : listeners)
			{
			}
		}
	}

	/**
	 * Runs on whatever thread called syncApps, while the syncApps lock is still held.
	 */
	private void notifyListeners()
	{
		if (listeners != null)
		{
			for (AppListListener listener : listeners)
			{
				listener.onAppsChanged();
			}
		}
	}

	public interface AppListListener
	{
		 void onAppsChanged();
	}

	/**
	 * Column names shared by the CREATE TABLE in AppListDbHelper and the values written by
	 * saveAppsToDb. app_image, preinstall, app_updately_type and app_uninstall_finish are never
	 * written there, so they stay null or take their column default.
	 */
	public static interface Tables
	{
		String app_name = "APP_NAME";
		String package_name = "PACKAGE_NAME";
		String app_version = "APP_VERSION";
		String app_size = "APP_SIZE";
		String app_size_value = "APP_SIZE_VALUE";
		String app_last_modi = "APP_LAST_MODI";
		String app_last_modi_value = "APP_LAST_MODI_VALUE";
		String app_image = "APP_IMAGE";
		String app_apk_path = "APP_APK_PATH";
		String preinstall = "APP_IS_PREINSTALL";

		String app_type = "APP_TYPE";
		String app_updately_type = "APP_UPDATE_TYPE";
		String is_clean_white = "IS_CLEAN_WHITE"; // app in clean ignore list ?
		String app_uninstall_finish = "APP_IS_UNINSTALL";
		String is_locked = "APP_IS_LOCKED";
		String is_recommended_lock = "APP_IS_RECOMMENDED_LOCK";
		String is_intercept_notification = "APP_IS_INTERCEPT_NOTIFICATION";

	}

	/**
	 * Opens the "fastuninstaller" database at version 1. Both AppsProvider and saveAppsToDb create
	 * their own instance of it.
	 */
	public static final class AppListDbHelper extends SQLiteOpenHelper
	{
		public static final String APP_LIST_TABLE_NAME = "applist";
		private Context context;

		AppListDbHelper(Context context)
		{
			super(context, "fastuninstaller", null, 1);
			this.context = context;
		}

		@Override
		public final void onCreate(SQLiteDatabase sqlitedatabase)
		{
			// _id is an INTEGER PRIMARY KEY, so SQLite assigns it. The flag columns default to 0,
			// except IS_CLEAN_WHITE, which has no default.
			sqlitedatabase.execSQL(
					new StringBuilder("CREATE TABLE ").append(APP_LIST_TABLE_NAME).append(" (_id INTEGER PRIMARY KEY,")
							.append(Tables.app_name).append(" TEXT,").append(Tables.package_name).append(" TEXT,")
							.append(Tables.app_version).append(" TEXT,").append(Tables.app_size).append(" TEXT, ")
							.append(Tables.app_size_value).append(" LONG, ").append(Tables.app_last_modi).append(" TEXT, ")
							.append(Tables.app_last_modi_value).append(" LONG, ").append(Tables.app_image).append(" TEXT,")
							.append(Tables.app_apk_path).append(" TEXT, ").append(Tables.preinstall).append(" TEXT, ")
							.append(Tables.app_type).append(" INTEGER, ").append(Tables.app_updately_type)
							.append(" INTEGER, ").append(Tables.is_clean_white).append(" INTEGER,")
							.append(Tables.app_uninstall_finish).append(" INTEGER DEFAULT 0, ")
							.append(Tables.is_locked).append(" INTEGER DEFAULT 0, ")
							.append(Tables.is_recommended_lock).append(" INTEGER DEFAULT 0, ")
							.append(Tables.is_intercept_notification).append(" INTEGER DEFAULT 0 )").toString());
		}

		@Override
		public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
		{
		}
	}

	/**
	 * Runs syncApps(false): when the table already has rows this only refreshes the notification
	 * white list.
	 */
	public static final class CachedSyncTask implements Runnable
	{
		final AppListManager val$manager;

		public CachedSyncTask(AppListManager manager)
		{
			val$manager = manager;
		}

		@Override
		public final void run()
		{
			val$manager.syncApps(false);
		}
	}
}
