package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sizes of storage volumes, and the roots of removable SD cards.
 */
public final class StorageUtils {

    public static final class StorageInfo {
        public long totalSize;
        public long usedSize;
    }

    /** Total and used bytes of the volume holding path; both 0 when it cannot be read. */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            StatFs stat = new StatFs(path);
            // blockSize is held as a long so the int block counts multiply in long arithmetic; an
            // int product would overflow above 2 GB.
            long blockSize = stat.getBlockSize();
            info.totalSize = stat.getBlockCount() * blockSize;
            // Available blocks exclude those reserved for the system, so reserved space counts as
            // used.
            info.usedSize = info.totalSize - stat.getAvailableBlocks() * blockSize;
        } catch (Exception e) {
            // Unreadable volume.
        }
        return info;
    }

    /** Whether external storage is mounted. */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Roots of the secondary (removable) storage volumes; the primary one is not included. */
    public static Set<String> getSdCardPaths(Context context) {
        // A linked set drops duplicate roots and keeps the order of the volumes.
        Set<String> roots = new LinkedHashSet<String>();
        // Below API 19 there is no getExternalFilesDirs, so the set stays empty.
        if (Build.VERSION.SDK_INT >= 19) {
            File[] dirs = context.getExternalFilesDirs(null);
            // Index 0 is the primary volume. A null entry is a volume that is not mounted now.
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] != null) {
                    String path = dirs[i].getAbsolutePath();
                    // Example: /storage/sdcard1/Android/data/<pkg>/files gives /storage/sdcard1.
                    int cut = path.indexOf("/Android/data/");
                    // Without the marker the whole path is kept.
                    roots.add(cut > 0 ? path.substring(0, cut) : path);
                }
            }
        }
        return roots;
    }
}
