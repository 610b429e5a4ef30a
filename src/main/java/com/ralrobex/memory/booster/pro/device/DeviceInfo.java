/*
 * Collects device facts for display and feedback. init builds a one-line client summary, and the
 * other helpers pack memory and storage totals into an AppCategory and report screen size, camera
 * megapixels and CPU details from /proc/cpuinfo and cpufreq. The static helpers are independent of
 * each other. Only getCpuInfo keeps state: it caches the CPU frequency range in default
 * preferences under CPU_MIN_FREQ and CPU_MAX_FREQ, so later calls skip the sysfs reads.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.AppCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/** 手机相关信息获取工具类 */
public final class DeviceInfo {

  /** Set by init: the device and app summary that a feedback mail carries. */
  public static DeviceInfo instance;
  public String clientInfo;

  public static void init(Context ctx) {
    DeviceInfo info = new DeviceInfo();
    // The resolution comes from getScreenResolution, so an Activity context yields the full
    // display size and any other context yields the DisplayMetrics size.
    info.clientInfo = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
        + ", " + ctx.getPackageName() + " " + CleanUtils.getVersionName(ctx) + ", "
        + Locale.getDefault() + ", " + getScreenResolution(ctx);
    instance = info;
  }

  /** 存储相关信息 */
  public static AppCategory getStorageInfo(Context ctx) {

    Resources res = ctx.getResources();
    AppCategory appCategory = new AppCategory();
    appCategory.packageName = "STORAGE";
    appCategory.name = res.getString(R.string.ju);
    String total = res.getString(R.string.k4);
    String free = res.getString(R.string.gm);
    String totalT = total + ": ";
    String freeT = free + ": ";

    long ramTotal = MemoryUtils.getTotalMemory();
    long ramFree = MemoryUtils.getAvailableMemory(ctx);
    AppCategory.AppItem appItem = new AppCategory.AppItem();
    appItem.packageName = "RAM";
    // The RAM entry comes first; each label holds a total line and a free line separated by a
    // newline.
    appItem.label = totalT + CleanUtils.formatSize(ramTotal) + "\n" + freeT + CleanUtils.formatSize(ramFree);
    appCategory.items.add(appItem);
    StorageUtils.StorageInfo externalTotalFree =
        StorageUtils.getStorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath());
    long internalTotal = externalTotalFree.totalSize;
    // Free space is total minus used, read from the primary external storage directory.
    long internalFree = externalTotalFree.totalSize - externalTotalFree.usedSize;
    AppCategory.AppItem appItem2 = new AppCategory.AppItem();
    appItem2.packageName = res.getString(R.string.h5);
    appItem2.label =
        totalT + CleanUtils.formatSize(internalTotal) + "\n" + freeT + CleanUtils.formatSize(internalFree);
    appCategory.items.add(appItem2);
    if (StorageUtils.hasSdCard()) {
      Set<String> roots = StorageUtils.getSdCardPaths(ctx);
      if (roots.size() > 0) {
        // Only the first non-empty SD root is listed, because the break stops after one card.
        for (String rootPath : roots) {
          if (TextUtils.isEmpty(rootPath)) continue;
          StorageUtils.StorageInfo sdTotalFree = StorageUtils.getStorageInfo(rootPath);
          long sdTotal = sdTotalFree.totalSize;
          long sdFree = sdTotalFree.totalSize - sdTotalFree.usedSize;
          AppCategory.AppItem sdCardItem = new AppCategory.AppItem();
          sdCardItem.packageName = res.getString(R.string.jc);
          sdCardItem.label =
              totalT + CleanUtils.formatSize(sdTotal) + "\n" + freeT + CleanUtils.formatSize(sdFree);
          appCategory.items.add(sdCardItem);
          break;
        }
      }
    }
    return appCategory;
  }

  public static String getScreenResolution(Context context) {
    String resolution;
    if (context != null
        && context instanceof Activity
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Activity activity = (Activity) context;
      Point point = new Point();
      try {
        // getRealSize reports the whole display, including areas such as system bars that the
        // DisplayMetrics size leaves out.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        resolution = "" + point.x + "x" + point.y;
      } catch (NoSuchMethodError err) {
        resolution = getDisplayResolution(context);
      }
    } else {
      resolution = getDisplayResolution(context);
    }
    return resolution;
  }

  private static String getDisplayResolution(Context context) {
    Resources res = context.getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    return dm.widthPixels + "x" + dm.heightPixels;
  }

  /** @return int[0] : 后摄，单位为百万像素; int[1] : 前摄，单位为百万像素; */
  public static int[] getCameraMegapixels() {
    int[] cameraArray = new int[2];
    try {
      // If the back camera cannot be opened, both entries stay 0; if only the front one fails, the
      // back value is kept.
      Camera mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
      Camera.Parameters c_param = mCamera.getParameters();
      List<Camera.Size> sizes = c_param.getSupportedPictureSizes();
      List<Integer> widthList = new ArrayList<>();
      List<Integer> heightList = new ArrayList<>();
      for (int i = 0; i < sizes.size(); i++) {
        Camera.Size size = sizes.get(i);
        widthList.add(size.width);
        heightList.add(size.height);
      }
      if (widthList.size() != 0 && heightList.size() != 0) {
        int wMax = Collections.max(widthList);
        int hMax = Collections.max(heightList);
        // The largest width and largest height are taken independently; e.g. 4000×3000 gives
        // 12000000/1024/1000 = 11, plus 1 is 12.
        cameraArray[0] = (wMax * hMax / 1024 / 1000 + 1);
      }
      mCamera.release();
      widthList.clear();
      heightList.clear();
      mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
      c_param = mCamera.getParameters();
      sizes = c_param.getSupportedPictureSizes();
      for (int i = 0; i < sizes.size(); i++) {
        Camera.Size size = sizes.get(i);
        widthList.add(size.width);
        heightList.add(size.height);
      }
      if (widthList.size() != 0 && heightList.size() != 0) {
        int wMax = Collections.max(widthList);
        int hMax = Collections.max(heightList);
        cameraArray[1] = (wMax * hMax / 1024 / 1000 + 1);
      }
      mCamera.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cameraArray;
  }

  public static Map<String, String> getCpuInfo(Context context) {
    Map<String, String> cpuInfo = null;
    try {
      cpuInfo = new HashMap<>();
      try {
        Scanner s = new Scanner(new File("/proc/cpuinfo"));
        while (s.hasNextLine()) {
          // Each "key: value" line becomes a map entry; repeated keys keep the last value, so
          // "processor" ends up as the highest core index listed.
          String[] vals = s.nextLine().split(": ");
          if (vals.length > 1) {
            cpuInfo.put(vals[0].trim(), vals[1].trim());
          }
        }
        s.close();
      } catch (Exception ee) {
        ee.printStackTrace();
      }
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String minFreq = prefs.getString("CPU_MIN_FREQ", "0MHZ");
      String maxFreq = prefs.getString("CPU_MAX_FREQ", "0MHZ");
      if (TextUtils.isEmpty(minFreq) || "0MHZ".equals(minFreq)) {
        // A missing "processor" key makes valueOf throw NumberFormatException, so the whole method
        // returns null.
        int processor = Integer.valueOf(cpuInfo.get("processor"));
        String min = "0";
        // Walks the cores downward from the highest index until one reports a nonzero minimum or
        // index 0 has been tried.
        do {
          if (processor >= 0 && "0".equals(min)) {
            String minPath =
                String.format(
                    Locale.US, "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_min_freq", processor);
            String maxPath =
                String.format(
                    Locale.US, "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_max_freq", processor);
            min = readFileContent(minPath);
            String max = readFileContent(maxPath);
            // cpufreq values are in kHz, so 300000 becomes 300MHZ; a failed read returns "0" and
            // gives 0MHZ.
            minFreq = Long.valueOf(min) / 1000 + "MHZ";
            maxFreq = Long.valueOf(max) / 1000 + "MHZ";
            // Only a nonzero minimum is cached, so a failed read is retried on the next call.
            if (!"0".equals(min)) {
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("CPU_MIN_FREQ", minFreq);
              editor.putString("CPU_MAX_FREQ", maxFreq);
              editor.apply();
            }
            processor--;
          } else {
            break;
          }
        } while (true);
      }
      cpuInfo.put("min_freq", minFreq);
      cpuInfo.put("max_freq", maxFreq);
      return cpuInfo;
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String readFileContent(String fileName) {
    StringBuffer buffer = new StringBuffer();
    File file = new File(fileName);
    BufferedReader bufferedReader = null;
    String content;
    try {
      bufferedReader = new BufferedReader(new FileReader(file));
      while ((content = bufferedReader.readLine()) != null) {
        // Lines are joined with no separator; the "0" returned on an IOException is a number that
        // callers can parse.
        buffer.append(content);
      }
      bufferedReader.close();
      return buffer.toString();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "0";
  }

}
