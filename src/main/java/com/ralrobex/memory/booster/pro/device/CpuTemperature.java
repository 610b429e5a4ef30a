/*
 * Estimates the CPU temperature in degrees on a background task and hands it to a TempCallback.
 * The task first reads a file path stored in preferences. Without one, it tries thermal zones,
 * then hwmon devices, then a fixed list of sensor files, and takes the first reading strictly
 * between 20 and 100. If none qualifies, it derives a value from the battery temperature. Raw file
 * readings pass through normalizeTemperature or doubling, and each estimate from the search is
 * also written to the static currentTemperature.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class CpuTemperature {
  public static final String TAG = CpuTemperature.class.getSimpleName();

  /**
   * Fixed sysfs and debugfs files that findSensorTemperature tries in this order; a missing file
   * is logged and skipped.
   */
  public static final String[] SENSOR_PATHS = {
    "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
    "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
    "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
    "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
    "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
    "/sys/devices/platform/tegra_tmon/temp1_input",
    "/sys/devices/platform/s5p-tmu/temperature",
    "/sys/kernel/debug/tegra_thermal/temp_tj",
    "/sys/class/hwmon/hwmon1/device/soc_temp_input",
    "/sys/class/hwmon/hwmon2/device/soc_temp_input",
    "/sys/devices/platform/s5p-tmu/curr_temp"
  };

  public static void loadTemperature(Context context, TempCallback callback) {
    TempLoadTask task = new TempLoadTask(context);
    task.callback = callback;
    // Runs detectTemperature off the caller's thread and delivers the result through
    // onPostExecute; callback is set before execute so it is in place when the result arrives.
    task.execute(new Void[0]);
  }

  private static final class TempLoadTask extends BaseTask {
    private Context context;
    private String cachedPath;
    TempCallback callback;

    public TempLoadTask(Context context) {
      this.context = context;
    }

    @Override
    protected final Object doInBackground() {
      return detectTemperature();
    }

    @Override
    protected final void onPostExecute(Object data) {
      TempResult result = (TempResult) data;
      // A null result, produced when detection throws, delivers nothing, so the callback may never
      // be called.
      if (callback != null && result != null) {
        callback.onResult(result);
      }
    }

    private TempResult detectTemperature() {
      TempResult result = null;
      try {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty or no longer existing saved path falls through to the full search below.
        String path = prefs.getString("cpu_temp_file_path", "");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
          // This branch applies no 20–100 check, so a 0 from an unreadable or non-numeric file is
          // delivered as the temperature.
          result = createResult(readTemperatureFrom(path));
        } else {
          int temp =
              findThermalZoneTemperature("/sys/class/thermal/", "thermal_zone", "type", "temp");

          // Both bounds are exclusive, so 20 and 100 are rejected and the next source is tried.
          if (temp > 20 && temp < 100) {
            saveTempFilePath(context, cachedPath);
            currentTemperature = temp;
            return createResult(temp);
          }
          temp = findThermalZoneTemperature("/sys/class/hwmon/", "hwmon", "name", "temp1_input");
          if (temp > 20 && temp < 100) {
            saveTempFilePath(context, cachedPath);
            currentTemperature = temp;
            return createResult(temp);
          }

          temp = findSensorTemperature();
          if (temp > 20 && temp < 100) {
            saveTempFilePath(context, cachedPath);
            currentTemperature = temp;
            return createResult(temp);
          }
          // Fall back to the battery temperature (tenths of a degree), raised by a fixed offset
          Intent batteryStatus =
              context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
          // The registerReceiver call above, with a null receiver, returns the last sticky battery
          // broadcast without registering anything; if it returns null this line throws, the catch
          // swallows it and null is returned.
          int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
          temp = (int) (temperature / 10f);
          // Worked example: an extra of 312 gives 31, which is below 35, so 41 is reported; 400
          // gives 40, which falls in the second band, so 55 is reported.
          if (temp < 35) {
            temp += 10;
          } else if (temp < 45) {
            temp += 15;
          } else {
            temp += 20;
          }

          currentTemperature = temp;
          return createResult(temp);
        }
      } catch (Exception e) {
      }
      // Holds the saved-path result, or null when any step threw.
      return result;
    }

    private static TempResult createResult(int temp) {
      TempResult result = new TempResult();
      result.temperature = temp;
      return result;
    }

    private static void saveTempFilePath(Context context, String path) {
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putString("cpu_temp_file_path", path)
          .commit();
    }
  }

  /**
   * Returns the first listed sensor whose first line is all digits and whose value, after readings
   * under 20 are doubled, is below 100; otherwise 0. For example, 15 becomes 30 and is returned,
   * while 450 is skipped.
   */
  public static int findSensorTemperature() {
    for (String sensorPath : SENSOR_PATHS) {
      try {
        String line = readFirstLine(sensorPath);
        if (isNumeric(line)) {
          int temp = Integer.parseInt(line.trim());
          if (temp < 20) {
            temp = temp * 2;
          }
          if (temp < 100) {
            return temp;
          }
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * Reads one file and normalizes it; 0 means a missing file, a read error or a first line that is
   * not all digits.
   */
  public static int readTemperatureFrom(String path) {
    try {
      String tempStr = readFirstLine(path);
      if (isNumeric(tempStr)) {
        int temp = Integer.parseInt(tempStr.trim());
        return normalizeTemperature(temp);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Scans the subdirectories of {@code path} whose names start with {@code dirKeyword}, skips those
   * whose {@code type} file names a battery or another non-CPU sensor, and returns the normalized
   * value read from {@code tempFile}; 0 if none is found.
   */
  public static int findThermalZoneTemperature(
      String path, String dirKeyword, String type, String tempFile) {
    File dir = new File(path);
    if (dir.exists()) {
      File[] contents = dir.listFiles();
      if (contents == null || contents.length == 0) {
        return 0;
      }
      // Sorting orders entries by path name, so thermal_zone0 is checked before thermal_zone1,
      // though thermal_zone10 sorts before thermal_zone2.
      Arrays.sort(contents);
      for (File subDir : contents) {
        if (subDir.exists() && subDir.isDirectory()) {
          if (subDir.getName().startsWith(dirKeyword)) {
            File typeFile = new File(subDir, type);
            if (typeFile.exists()) {
              String content = null;
              try {
                content = readFirstLine(typeFile.getAbsolutePath());
              } catch (FileNotFoundException e) {
                e.printStackTrace();
              }
              // A missing or unreadable type file makes the scan skip this directory.
              if (TextUtils.isEmpty(content)) {
                continue;
              }
              // Types naming batteries, chargers, power chips, GPU, memory, board and other
              // non-CPU sensors are skipped; contains("battery") also catches any type with that
              // word inside it.
              if (content.equalsIgnoreCase("battery\n")
                  || content.equalsIgnoreCase("battery")
                  || content.equalsIgnoreCase("bms\n")
                  || content.equalsIgnoreCase("bms")
                  || content.equalsIgnoreCase("ti-charger\n")
                  || content.equalsIgnoreCase("ti-charger")
                  || content.equalsIgnoreCase("ti-bms\n")
                  || content.equalsIgnoreCase("ti-bms")
                  || content.equalsIgnoreCase("mtktswmt\n")
                  || content.equalsIgnoreCase("mtktswmt")
                  || content.equalsIgnoreCase("mtktspmic\n")
                  || content.equalsIgnoreCase("mtktspmic")
                  || content.equalsIgnoreCase("mtktsabb\n")
                  || content.equalsIgnoreCase("mtktsabb")
                  || content.equalsIgnoreCase("mtktsbattery\n")
                  || content.equalsIgnoreCase("mtktsbattery")
                  || content.equalsIgnoreCase("mtktsbuck\n")
                  || content.equalsIgnoreCase("mtktsbuck")
                  || content.equalsIgnoreCase("mtktsAP\n")
                  || content.equalsIgnoreCase("mtktsAP")
                  || content.equalsIgnoreCase("GPU-therm\n")
                  || content.equalsIgnoreCase("GPU-therm")
                  || content.equalsIgnoreCase("MEM-therm\n")
                  || content.equalsIgnoreCase("MEM-therm")
                  || content.equalsIgnoreCase("PLL-therm\n")
                  || content.equalsIgnoreCase("PLL-therm")
                  || content.equalsIgnoreCase("Tboard-therm\n")
                  || content.equalsIgnoreCase("Tboard-therm")
                  || content.equalsIgnoreCase("Tboard_tegra\n")
                  || content.equalsIgnoreCase("Tboard_tegra")
                  || content.equalsIgnoreCase("Tdiode_tegra\n")
                  || content.equalsIgnoreCase("Tdiode_tegra")
                  || content.equalsIgnoreCase("therm_est\n")
                  || content.equalsIgnoreCase("therm_est")
                  || content.equalsIgnoreCase("emmc_therm\n")
                  || content.equalsIgnoreCase("emmc_therm")
                  || content.equalsIgnoreCase("pm8\n")
                  || content.equalsIgnoreCase("pm8")
                  || content.equalsIgnoreCase("pa_therm\n")
                  || content.equalsIgnoreCase("pa_therm")
                  || content.equalsIgnoreCase("chg_therm\n")
                  || content.equalsIgnoreCase("chg_therm")
                  || content.equalsIgnoreCase("wchg_therm\n")
                  || content.equalsIgnoreCase("wchg_therm")
                  || content.equalsIgnoreCase("ddr\n")
                  || content.equalsIgnoreCase("ddr")
                  || content.contains("battery\n")
                  || content.contains("battery")
                  || content.contains("max77854-fuelgauge\n")
                  || content.contains("max77854-fuelgauge")) {
                continue;
              }

              File temperatureFile = new File(subDir, tempFile);
              if (temperatureFile.exists()) {
                String temperatureStr = null;
                try {
                  temperatureStr = readFirstLine(temperatureFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                  e.printStackTrace();
                }
                // The first numeric reading ends the scan even if it lies outside the range the
                // caller accepts, so later directories under the same root are not consulted.
                if (isNumeric(temperatureStr)) {
                  int temp = Integer.parseInt(temperatureStr.trim());
                  temp = normalizeTemperature(temp);
                  temperatureFile.getPath();
                  return temp;
                }
              }
            }
          }
        }
      }
    }
    return 0;
  }

  /**
   * Scales a reading above 100 down by tens until it is at most 100; a result below 20 is then
   * multiplied by 20.
   */
  private static int normalizeTemperature(int temp) {
    // Example: 45000 becomes 4500, then 450, then 45; a reading of 100 or less is returned
    // unchanged.
    if (temp > 100) {
      while (temp > 100) {
        temp = temp / 10;
      }
      if (temp < 20) {
        temp = temp * 20;
      }
    }
    return temp;
  }

  private static boolean isNumeric(String numberString) {
    if (TextUtils.isEmpty(numberString)) return false;
    // The pattern admits only ASCII digits, so a sign, a decimal point or surrounding whitespace
    // makes a reading count as non-numeric.
    return numberString.matches("^[0-9]*$");
  }

  /**
   * @param fileName path of the file
   * @return first line of a file
   * @throws FileNotFoundException when the file does not exist
   */
  private static String readFirstLine(String fileName) throws FileNotFoundException {
    String content = null;
    BufferedReader br = null;
    try {
      FileInputStream fstream = new FileInputStream(new File(fileName));
      InputStreamReader inputreader = new InputStreamReader(fstream);
      br = new BufferedReader(inputreader);
      // Only the first line is returned, without its line terminator; an empty file gives null.
      content = br.readLine();
      br.close();
      inputreader.close();
      fstream.close();
    } catch (FileNotFoundException ex) {
      // A missing file is rethrown so callers can log it separately, while other read errors yield
      // null.
      throw ex;
    } catch (Exception ex) {
      ex.printStackTrace();
      content = null;
      try {
        if (br != null) br.close();
      } catch (Exception ignored) {
      }
    }
    return content;
  }

  /**
   * Updated by the search branch of detectTemperature; the saved-path branch leaves it as it was.
   */
  public static int currentTemperature = 0;

  public interface TempCallback {
    void onResult(TempResult result);
  }

  public static final class TempResult {
    public int temperature;
    String sensorName = null;
  }
}
