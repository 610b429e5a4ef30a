// Replaces the maker's com.fw.basemodules.utils.CacheScanner: sums the cache folders this app can read.
package com.fw.basemodules.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheScanner {
    public interface SizeCallback {
        void onSizeAdded(long size);
    }

    /** Own cache folders plus each installed package's readable external cache; returns the total. */
    public static long scan(Context context, SizeCallback callback) {
        long total = add(context.getCacheDir(), callback) + add(context.getExternalCacheDir(), callback);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        for (String packageName : PackageUtils.getInstalledPackages(context)) {
            if (!packageName.equals(context.getPackageName())) {
                total += add(new File(new File(data, packageName), "cache"), callback);
            }
        }
        return total;
    }

    private static long add(File dir, SizeCallback callback) {
        long size = sizeOf(dir);
        if (size > 0 && callback != null) {
            callback.onSizeAdded(size);
        }
        return size;
    }

    /** Bytes in the file, or in all files under the folder; 0 for null or unreadable. */
    public static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
