/*
 * Tests the apps and backup content providers through a ContentResolver, and how NiUR's onReceive
 * rewrites the apps table on package broadcasts. addApp seeds app rows at version 1.0, and install
 * registers a package at version 2.0 with a 10-byte apk in the shadow PackageManager. So every
 * package NiUR handles looks upgraded against its seeded row. Each test reads the tables back with
 * queries and checks the rows, their order and the error results.
 */
package com.ralrobex.memory.booster.pro.appmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;

import com.ralrobex.memory.booster.pro.model.AppsProvider;
import com.ralrobex.memory.booster.pro.model.BackupAppsProvider;
import com.ralrobex.memory.booster.pro.ptoer.NiUR;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apps and backup tables behind the app manager, and how NiUR keeps the apps table. */
@RunWith(RobolectricTestRunner.class)
public class AppTablesTest {
    /**
     * Built again for each test, since JUnit makes a new instance per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void appsQueriesGroupByTypeSortNamesCaselessAndSwallowBadSql() {
        // Arguments are name, package, type, uninstalled flag and whitelist flag.
        addApp("Beta", "b", 1, 0, 1);
        addApp("alpha", "a", 1, 0, 1);
        addApp("Core", "c", 2, 0, 1);
        // Gone is marked uninstalled, so the selection below leaves it out.
        addApp("Gone", "g", 1, 1, 1);
        // Type 1 rows come before type 2. Within type 1 the LOCALIZED collation puts "alpha"
        // before "Beta" although 'B' sorts before 'a' in plain character order.
        assertEquals(Arrays.asList("alpha", "Beta", "Core"),
                names("APP_IS_UNINSTALL = 0", "APP_TYPE ASC, APP_NAME  COLLATE LOCALIZED ASC "));
        // DESC reverses the names only within a type, so Core stays last.
        assertEquals(Arrays.asList("Beta", "alpha", "Core"),
                names("APP_IS_UNINSTALL = 0", "APP_TYPE ASC, APP_NAME  COLLATE LOCALIZED DESC "));
        // A bad column makes query return null and delete return -1 instead of throwing.
        assertNull(resolver.query(AppsProvider.CONTENT_URI, null, "NO_SUCH_COLUMN = 1", null, null));
        assertEquals(-1, resolver.delete(AppsProvider.CONTENT_URI, "NO_SUCH_COLUMN = 1", null));
    }

    @Test
    public void backupRecordsAreFoundByPathAndErrorsCountAsMinusOne() {
        ContentValues values = new ContentValues();
        values.put("PACKAGE_NAME", "com.example.notes");
        values.put("APP_APK_PATH", "/backup/Notes_2.1.apk");
        Uri uri = resolver.insert(BackupAppsProvider.CONTENT_URI, values);
        // The first inserted backup row gets id 1, which is appended to the content URI.
        assertEquals(BackupAppsProvider.CONTENT_URI + "/1", uri.toString());
        try (Cursor c = resolver.query(BackupAppsProvider.CONTENT_URI, null, "APP_APK_PATH = ? ",
                new String[]{"/backup/Notes_2.1.apk"}, null)) {
            assertEquals(1, c.getCount());
        }
        // Update and delete with a bad selection both report -1, and a valid delete reports the
        // one row removed.
        assertEquals(-1, resolver.update(BackupAppsProvider.CONTENT_URI, values, "NO_SUCH_COLUMN = 1", null));
        assertEquals(-1, resolver.delete(BackupAppsProvider.CONTENT_URI, "NO_SUCH_COLUMN = 1", null));
        assertEquals(1, resolver.delete(BackupAppsProvider.CONTENT_URI, "PACKAGE_NAME = ?", new String[]{"com.example.notes"}));
    }

    @Test
    public void niurUpdatesReinstallsMergesDuplicatesAndMarksRemovals() throws Exception {
        for (String pkg : new String[]{"com.example.one", "com.example.two", "com.example.new"}) {
            install(pkg);
        }
        // One starts marked uninstalled, and Two has two rows that differ only in the whitelist
        // flag.
        addApp("One", "com.example.one", 1, 1, 0);
        addApp("Two", "com.example.two", 1, 0, 1);
        addApp("Two", "com.example.two", 1, 0, 0);
        for (String pkg : new String[]{"com.example.one", "com.example.two", "com.example.new"}) {
            new NiUR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        // The removal follows the add, so com.example.new ends up recorded as uninstalled.
        new NiUR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new")));

        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(AppsProvider.CONTENT_URI, null, null, null, "PACKAGE_NAME")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow("PACKAGE_NAME")) + " v" + c.getString(c.getColumnIndexOrThrow("APP_VERSION"))
                        + " uninstalled=" + c.getInt(c.getColumnIndexOrThrow("APP_IS_UNINSTALL"))
                        + " white=" + c.getInt(c.getColumnIndexOrThrow("IS_CLEAN_WHITE"))
                        + " update=" + c.getInt(c.getColumnIndexOrThrow("APP_UPDATE_TYPE")));
            }
        }
        // Each package ends as one row at 2.0. One's uninstalled flag is reset, and Two's
        // duplicates merge into a single row that keeps whitelist 1. Update is 1 for packages that
        // had an older row and 0 for the newly added one.
        assertEquals(Arrays.asList(
                "com.example.new v2.0 uninstalled=1 white=0 update=0",
                "com.example.one v2.0 uninstalled=0 white=0 update=1",
                "com.example.two v2.0 uninstalled=0 white=1 update=1"), rows);
    }

    @Test
    public void niurKeepsTheTextOfAStyledAppLabel() throws Exception {
        // The label is a SpannableString, and the stored name must be its plain text.
        install("com.example.styled", new SpannableString("Styled Notes"));
        new NiUR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.styled")));
        // A null sort order leaves the provider's default order.
        assertEquals(Arrays.asList("Styled Notes"), names("PACKAGE_NAME = 'com.example.styled'", null));
    }

    private void addApp(String name, String pkg, int type, int uninstalled, int white) {
        ContentValues values = new ContentValues();
        values.put("APP_NAME", name);
        values.put("PACKAGE_NAME", pkg);
        // Every seeded row is at 1.0 so installed packages at 2.0 count as updates.
        values.put("APP_VERSION", "1.0");
        values.put("APP_TYPE", type);
        values.put("APP_IS_UNINSTALL", uninstalled);
        values.put("IS_CLEAN_WHITE", white);
        resolver.insert(AppsProvider.CONTENT_URI, values);
    }

    private List<String> names(String selection, String sortOrder) {
        List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(AppsProvider.CONTENT_URI, null, selection, null, sortOrder)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("APP_NAME")));
            }
        }
        return names;
    }

    private void install(String pkg) throws Exception {
        // The package name doubles as the label.
        install(pkg, pkg);
    }

    private void install(String pkg, CharSequence label) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[10]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
