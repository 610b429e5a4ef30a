/*
 * Turns a "pkg" or "apk" URI into a bitmap for Picasso. canHandleRequest claims only those two
 * schemes, load resolves the ApplicationInfo with the package manager taken at construction, and
 * toBitmap turns its icon drawable into a bitmap. Every failure surfaces as an IOException thrown
 * from load.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso loader for app icons: "pkg://" + package name is an installed app's icon, "apk://" +
 * file path the icon inside an APK file.
 */
public class AppIconRequestHandler extends RequestHandler {

    private final PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return "pkg".equals(scheme) || "apk".equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // Both prefixes are six characters long; what follows is the name as the caller gave it.
        String name = request.uri.toString().substring("pkg://".length());
        ApplicationInfo app;
        // For pkg the name is a package looked up among installed apps; otherwise it is a file
        // path parsed as an archive.
        if ("pkg".equals(request.uri.getScheme())) {
            try {
                app = packageManager.getApplicationInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException("Not installed: " + name);
            }
        } else {
            PackageInfo info = packageManager.getPackageArchiveInfo(name, 0);
            if (info == null || info.applicationInfo == null) {
                throw new IOException("Not an APK: " + name);
            }
            app = info.applicationInfo;
            // The icon is read from the archive itself, which is not installed.
            app.sourceDir = name;
            app.publicSourceDir = name;
        }
        return new Result(toBitmap(app.loadIcon(packageManager)), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap toBitmap(Drawable icon) throws IOException {
        // A bitmap-backed icon is returned as it is; the null check falls through for a
        // BitmapDrawable that holds no bitmap.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a plain color, report -1 here, and no
        // bitmap can be sized from that.
        if (width <= 0 || height <= 0) {
            throw new IOException("Icon has no size");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into whatever bounds it already had,
        // possibly empty, leaving the bitmap blank.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
