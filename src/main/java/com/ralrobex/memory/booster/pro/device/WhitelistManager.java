/*
 * Reads the package names flagged IS_CLEAN_WHITE = 1 from AppsProvider into a set; isWhitelisted
 * runs the full query again on every call.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.database.Cursor;

import com.ralrobex.memory.booster.pro.model.AppsProvider;

import java.util.HashSet;

public final class WhitelistManager {

  public static HashSet<String> getWhitelistPackages(Context context) {
    HashSet<String> whitelistPackages = new HashSet<>();
    Cursor cursor = null;
    try {
      cursor =
          context
              .getContentResolver()
              .query(
                  AppsProvider.CONTENT_URI,
                  null,
                  "IS_CLEAN_WHITE = 1",
                  null,
                  "APP_NAME  COLLATE LOCALIZED ASC ");
      // A null cursor or an empty result leaves the set empty, and moveToFirst keeps the loop from
      // running on no rows.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
          whitelistPackages.add(packageName);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // A failed query or a missing column is logged and leaves the set empty or partly filled, so
      // callers then see fewer whitelisted packages.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return whitelistPackages;
  }

  public static boolean isWhitelisted(Context context, String packageName) {
    HashSet<String> whitelist = getWhitelistPackages(context);
    return whitelist.contains(packageName);
  }
}
