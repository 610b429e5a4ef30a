/*
 * Mirrors package installs and removals into the AppsProvider table, keyed by PACKAGE_NAME, and
 * posts an EventBus event after each. An added package is looked up through AppHelper; if that
 * returns null, nothing is written or posted. A removal only flags matching rows with
 * APP_IS_UNINSTALL set to 1 and keeps them in the table. Any exception in these steps is swallowed
 * after the cursor is closed.
 */
package com.ralrobex.memory.booster.pro.ptoer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.bean.AppBean;
import com.ralrobex.memory.booster.pro.event.PackageAddedEvent;
import com.ralrobex.memory.booster.pro.event.PackageRemovedEvent;
import com.ralrobex.memory.booster.pro.model.AppsProvider;

import de.greenrobot.event.EventBus;

public class NiUR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())
            || Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) && intent.getData() != null) {
            String packageStr = intent.getData().toString();
            if (packageStr.startsWith("package:")) {
                // "package:" is eight characters, so for package:com.example.app substring(8)
                // leaves com.example.app.
                String pkgName = packageStr.substring(8);
                // Skips any name that the fixed string ends with, which includes that whole
                // package name; other packages are recorded.
                if (!"com.fw.appshare".endsWith(pkgName)) {
                    Cursor cursor = null;
                    try {
                        // ADDED also arrives when an app is reinstalled or updated, which is why
                        // an existing row is updated rather than duplicated.
                        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
                            AppBean appBean = AppHelper.loadInstalledAppInfo(context, pkgName);
                            if (appBean != null) {
                                // Rows may remain from an earlier install, since a removal only
                                // flags rows rather than deleting them.
                                cursor = context.getContentResolver()
                                        .query(AppsProvider.CONTENT_URI, null, "PACKAGE_NAME='" + pkgName +
                                            "'", null, null);
                                // One row: update it; several rows: replace them with one; none: insert a new row
                                if (cursor != null && cursor.getCount() == 1) {
                                    // The single-row update refreshes the version, size, date and
                                    // path fields and keeps APP_NAME, APP_TYPE and IS_CLEAN_WHITE
                                    // as stored; it also clears the uninstall flag and sets
                                    // APP_UPDATE_TYPE to 1.
                                    ContentValues values = new ContentValues();
                                    values.put("APP_VERSION", appBean.versionName);
                                    values.put("APP_SIZE", appBean.sizeText);
                                    values.put("APP_LAST_MODI_VALUE", appBean.lastModified);
                                    values.put("APP_LAST_MODI", appBean.lastModifiedText);
                                    values.put("APP_SIZE_VALUE", appBean.size);
                                    values.put("APP_APK_PATH", appBean.apkPath);
                                    values.put("APP_IS_UNINSTALL", 0);
                                    values.put("APP_UPDATE_TYPE", 1);
                                    context.getContentResolver().update(AppsProvider.CONTENT_URI, values,
                                            "PACKAGE_NAME='"
                                                    + pkgName + "'", null);
                                } else if (cursor != null && cursor.getCount() > 1) {
                                    cursor.moveToFirst();
                                    // The IS_CLEAN_WHITE value of the first row is kept before all
                                    // rows are deleted. With two rows where only the second holds
                                    // 1, the new row gets 0.
                                    int scanWhite = cursor.getInt(cursor.getColumnIndex("IS_CLEAN_WHITE"));
                                    context.getContentResolver().delete(AppsProvider.CONTENT_URI, "PACKAGE_NAME='"
                                            + pkgName + "'", null);
                                    ContentValues values = new ContentValues();
                                    values.put("APP_NAME", appBean.appName);
                                    values.put("PACKAGE_NAME", appBean.packageName);
                                    values.put("APP_VERSION", appBean.versionName);
                                    values.put("APP_SIZE", appBean.sizeText);
                                    values.put("APP_LAST_MODI_VALUE", appBean.lastModified);
                                    values.put("APP_LAST_MODI", appBean.lastModifiedText);
                                    values.put("APP_SIZE_VALUE", appBean.size);
                                    values.put("APP_APK_PATH", appBean.apkPath);
                                    values.put("APP_TYPE", appBean.appType);
                                    values.put("APP_IS_UNINSTALL", 0);
                                    values.put("IS_CLEAN_WHITE", scanWhite);
                                    values.put("APP_UPDATE_TYPE", 1);
                                    context.getContentResolver().insert(AppsProvider.CONTENT_URI, values);
                                } else {
                                    // Reached when no row matches or the query returns a null
                                    // cursor; the new row gets IS_CLEAN_WHITE 0 and
                                    // APP_UPDATE_TYPE 0, whereas the other two branches set the
                                    // update type to 1.
                                    ContentValues values = new ContentValues();
                                    values.put("APP_NAME", appBean.appName);
                                    values.put("PACKAGE_NAME", appBean.packageName);
                                    values.put("APP_VERSION", appBean.versionName);
                                    values.put("APP_SIZE", appBean.sizeText);
                                    values.put("APP_LAST_MODI_VALUE", appBean.lastModified);
                                    values.put("APP_LAST_MODI", appBean.lastModifiedText);
                                    values.put("APP_SIZE_VALUE", appBean.size);
                                    values.put("APP_APK_PATH", appBean.apkPath);
                                    values.put("APP_TYPE", appBean.appType);
                                    values.put("APP_IS_UNINSTALL", 0);
                                    values.put("IS_CLEAN_WHITE", 0);
                                    values.put("APP_UPDATE_TYPE", 0);
                                    context.getContentResolver().insert(AppsProvider.CONTENT_URI, values);
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                                // Posted only after a row was written; the event is built with no
                                // arguments, so it names no package.
                                EventBus.getDefault().post(new PackageAddedEvent());
                            }
                        } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
                            ContentValues values = new ContentValues();
                            values.put("APP_IS_UNINSTALL", 1);
                            // Every row for the package is flagged, so duplicate rows stay in
                            // step.
                            context.getContentResolver().update(AppsProvider.CONTENT_URI, values,
                                    "PACKAGE_NAME='" + pkgName + "'",
                                    null);
                            // Posted even when no row matched the update.
                            EventBus.getDefault().post(new PackageRemovedEvent());
                        }
                    } catch (Exception e) {
                        // A failed update, delete or insert skips the close above.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }
}
