/*
 * Scores a device on many independent emulator signs and reports whether any of them fired.
 * detectEmulator calls each private probe in turn and adds one point per sign found. The probes
 * cover file and property lookups, /proc and /sys reads, the sticky battery broadcast, and the
 * location, telephony, Bluetooth, dialer and sensor services. The probes share no state, so they
 * can run in any order; only the Context is passed through. The file readers catch their own
 * errors and fall back to empty text or zero, so an unreadable CPU frequency counts as a sign,
 * while unreadable cpuinfo or version text does not.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class EmulatorDetector {

  /**
   * 探测是否模拟器
   */
  public static int  detectEmulator(Context context) {
    System.currentTimeMillis();
    // Each fired check adds one point; the total is only compared with zero at the end and is
    // never returned itself.
    int emulatorPoint = 0;

    // One try covers every check, so an exception from any probe skips the checks after it but
    // keeps the points already counted.
    try {
      // Any number of emulator files or properties found, one or many, adds a single point here.
      if (countEmulatorProps() > 0) {
        ++emulatorPoint;
      }

      String cpuInfo = getCpuInfo();
      // The text comes from the last hardware or model name line of cpuinfo; an empty string from
      // a failed read matches none of these names.
      if (cpuInfo.contains("Genuine Intel(R)") || cpuInfo.contains("Intel(R) Core(TM)") || cpuInfo
          .contains("Intel(R) Pentium(R)") || cpuInfo.contains("Intel(R) Xeon(R)") || cpuInfo
          .contains("AMD")) {
        ++emulatorPoint;
      }

      String kernelVersion = getKernelVersion();
      if (kernelVersion.contains("qemu+") || kernelVersion.contains("tencent") || kernelVersion
          .contains("virtualbox")) {
        ++emulatorPoint;
      }

      // 模拟器没有电池温度
      String batteryTemperature = getBatteryTemperature(context);
      // The probe returns null when the battery broadcast has no positive temperature, and isEmpty
      // treats null as empty.
      if (TextUtils.isEmpty(batteryTemperature)) {
        ++emulatorPoint;
      }

      // 模拟器没有电池电压
      String batteryVoltage = getBatteryVoltage(context);
      if (TextUtils.isEmpty(batteryVoltage)) {
        ++emulatorPoint;
      }

      // 模拟器没有gps设备
      if (!hasGpsProvider(context)) {
        ++emulatorPoint;
      }

      // 读取不到cpu频率
      String freqStr = formatCpuFreq(getMaxCpuFreq());
      // getMaxCpuFreq returns 0 when no core's frequency files can be read, and formatCpuFreq(0)
      // gives "0M".
      if ("0M".equals(freqStr)) {
        ++emulatorPoint;
      }

      // 标准模拟器特征
      if (isEmulatorBuild()) {
        ++emulatorPoint;
      }

      // 有运营商为Android
      if (hasAndroidOperator(context)) {
        ++emulatorPoint;
      }

      // 没有蓝牙设备名称
      if (!hasBluetoothName()) {
        ++emulatorPoint;
      }

      // 能否发出拨号
      if (!canDial(context)) {
        ++emulatorPoint;
      }

      // 是否包含goldfish驱动
      if (hasGoldfishDriver()) {
        ++emulatorPoint;
      }

      // 是否有管道文件
      if (hasEmulatorPipe()) {
        ++emulatorPoint;
      }

      // 没有光线和距离传感器
      if (!hasSensors(context)) {
        // hasSensors is false only when both the light and the proximity sensor are missing, so a
        // device with either one scores nothing here.
        ++emulatorPoint;
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    // Returns 1 when at least one check fired, else 0.
    return emulatorPoint > 0 ? 1 : 0;
  }

  /**
   * 标准模拟器特征
   *
   * @return 如果是模拟器则返回true
   */
  private static boolean isEmulatorBuild() {
    // A match on any one of these Build fields makes this true; the fingerprint checks lowercase
    // the text except for the leading generic prefix, the serial checks ignore case, and the
    // model, manufacturer and brand checks are case-sensitive.
    return Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.toLowerCase().contains("vbox")
        || Build.FINGERPRINT.toLowerCase().contains("test-keys")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.SERIAL.equalsIgnoreCase("unknown")
        || Build.SERIAL.equalsIgnoreCase("android")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || "google_sdk".equals(Build.PRODUCT);
  }

  /**
   * 模拟器特有的文件和prop
   *
   * @return 返回找到的数量
   */
  private static int countEmulatorProps() {
    // Each of the ten files and sixteen property names adds one, plus one more when ro.kernel.qemu
    // equals "1", so the count can reach 27.
    int propCount = 0;
    if (fileExists("/system/bin/qemu_props")) {
      ++propCount;
    }

    if (fileExists("/system/bin/androVM-prop")) {
      ++propCount;
    }

    if (fileExists("/system/bin/microvirt-prop")) {
      ++propCount;
    }

    if (fileExists("/system/lib/libdroid4x.so")) {
      ++propCount;
    }

    if (fileExists("/system/bin/windroyed")) {
      ++propCount;
    }

    if (fileExists("/system/bin/microvirtd")) {
      ++propCount;
    }

    if (fileExists("/system/bin/nox-prop")) {
      ++propCount;
    }

    if (fileExists("/system/bin/ttVM-prop")) {
      ++propCount;
    }

    if (fileExists("/system/bin/droid4x-prop")) {
      ++propCount;
    }

    if (fileExists("/data/.bluestacks.prop")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.vbox86-setup")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.droid4x")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.qemud")) {
      ++propCount;
    }

    if (hasSystemProperty("qemu.hw.mainkeys")) {
      ++propCount;
    }

    if (hasSystemProperty("qemu.sf.fake_camera")) {
      ++propCount;
    }

    if (hasSystemProperty("qemu.sf.lcd_density")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.qemu-props")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.su_kpbs_daemon")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.noxd")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.ttVM_x86-setup")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.xxkmsg")) {
      ++propCount;
    }

    if (hasSystemProperty("init.svc.microvirtd")) {
      ++propCount;
    }

    if (hasSystemProperty("ro.kernel.android.qemud")) {
      ++propCount;
    }

    if (hasSystemProperty("androVM.vbox_dpi")) {
      ++propCount;
    }

    if (hasSystemProperty("androVM.vbox_graph_mode")) {
      ++propCount;
    }

    if (hasSystemProperty("ro.kernel.qemu")) {
      ++propCount;
    }

    // ro.kernel.qemu is counted twice when its value is "1": once above for being non-empty and
    // again here.
    String str = System.getProperty("ro.kernel.qemu");
    if (str != null && str.equals("1")) {
      ++propCount;
    }

    return propCount;
  }

  /**
   * 判断一个路径的文件是否存在
   *
   * @param fileName 文件名
   */
  private static boolean fileExists(String fileName) {
    File file = new File(fileName);
    return file.exists();
  }

  /**
   * Looks the name up with System.getProperty, the Java runtime's property table, and treats any
   * non-empty value as present.
   */
  private static boolean hasSystemProperty(String propName) {
    boolean sysPropStatus = false;
    String anotherProp = System.getProperty(propName);
    if (!TextUtils.isEmpty(anotherProp)) {
      sysPropStatus = true;
    }

    return sysPropStatus;
  }

  /**
   * 获取cpu信息
   */
  private static String getCpuInfo() {
    // Starts empty, so a failed command or a file with no matching line gives an empty string.
    String cpuInfo = "";
    try {
      Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
      InputStreamReader is = new InputStreamReader(process.getInputStream());
      BufferedReader br = new BufferedReader(is);

      String line;
      String[] split;
      while ((line = br.readLine()) != null) {
        // Both hardware and model name lines match, so the value kept comes from the last such
        // line; a line whose value itself contains a colon splits into more than two parts and is
        // ignored.
        if (line.toLowerCase().contains("hardware") || line.toLowerCase().contains("model name")) {
          split = line.split(":");
          if (split.length == 2) {
            cpuInfo = split[1];
          }
        }
      }
    } catch (Exception e) {
      // 读取失败时返回已读到的内容
    }

    return cpuInfo.trim();
  }

  /**
   * 获取内核版本
   */
  private static String getKernelVersion() {
    StringBuilder kernelVersion = new StringBuilder();
    try {
      Process process = Runtime.getRuntime().exec("cat /proc/version");
      InputStreamReader is = new InputStreamReader(process.getInputStream());
      BufferedReader br = new BufferedReader(is);

      String line;
      while ((line = br.readLine()) != null) {
        // Lines are joined with no separator; the caller only searches the result for substrings.
        kernelVersion.append(line);
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    return kernelVersion.toString().trim();
  }

  /**
   * 获取cpu最高主频
   */
  private static int getMaxCpuFreq() {
    int maxCpuFreq = 0;
    File file = new File("/sys/devices/system/cpu");
    if (file.exists()) {
      // listFiles can return null, which the next check covers.
      File[] files = file.listFiles(new FileFilter() {
        @Override
        public boolean accept(File pathname) {
          // Matches cpu0 through cpu9, single-digit names only.
          return Pattern.matches("cpu[0-9]", pathname.getName());
        }
      });
      if (files != null && files.length > 0) {
        ArrayList cpuFreqList = new ArrayList();
        File[] cpuFiles = files;
        int count = files.length;

        for (int index = 0; index < count; ++index) {
          File f = cpuFiles[index];
          String cpuDir = f.getAbsolutePath();

          try {
            // readFileText returns "0" for a missing file, so a core lacking one of the files
            // still parses; text that does not parse throws, and that whole core is dropped.
            int maxFreq = Integer
                .parseInt(readFileText(cpuDir + "/cpufreq/cpuinfo_max_freq"));
            int minFreq = Integer
                .parseInt(readFileText(cpuDir + "/cpufreq/cpuinfo_min_freq"));
            int curFreq = Integer.parseInt(readFileText(cpuDir + "/cpufreq/scaling_cur_freq"));
            // Keeps the largest of the three readings per core, e.g. max 1800000, min 300000, cur
            // 1200000 gives 1800000.
            maxFreq = Math.max(maxFreq, minFreq);
            maxFreq = Math.max(maxFreq, curFreq);
            // Cores whose readings are all zero are left out of the list.
            if (maxFreq > 0) {
              cpuFreqList.add(Integer.valueOf(maxFreq));
            }
          } catch (Throwable e) {
            Log.e("QDReader", Log.getStackTraceString(e));
          }
        }

        if (!cpuFreqList.isEmpty()) {
          // Ascending sort puts the fastest core's value last; sysfs reports it in kHz.
          Collections.sort(cpuFreqList);
          maxCpuFreq = (Integer) cpuFreqList.get(cpuFreqList.size() - 1);
        }
      }
    }

    return maxCpuFreq;
  }

  /**
   * 格式化Cpu频率
   */
  private static String formatCpuFreq(int cpuFreq) {
    // Dividing the kHz input by 1000 gives MHz, and values within 40 MHz of each hundred from 400
    // to 1000 snap to a round label. For example, 780000 → 780 → "800M", 1800000 → 1800 → "1.8G",
    // and 0 → "0M". A value in a gap, such as 450, prints as its own count, "450M".
    int freq = cpuFreq / 1000;
    return freq > 360 && freq < 440 ? "400M"
        : (freq > 460 && freq < 540 ? "500M"
            : (freq > 560 && freq < 640 ? "600M"
                : (freq > 660 && freq < 740 ? "700M"
                    : (freq > 760 && freq < 840 ? "800M"
                        : (freq > 860 && freq < 940 ? "900M"
                            : (freq > 960 && freq < 1040 ? "1G"
                                : (freq < 1000 ? String.format("%dM", new Object[]{Integer.valueOf(freq)})
                                    : String.format("%.1fG", new Object[]{freq / 1000.0F})
                                )))))));
  }

  /**
   * 获取电池温度
   *
   * @return 电池温度，如 37.8°C
   */
  private static String getBatteryTemperature(Context context) {
    String temperatureInfo = null;
    if (context != null) {
      // With a null receiver nothing is registered; the call just returns the last sticky battery
      // broadcast, or null.
      Intent intent = context.registerReceiver((BroadcastReceiver) null,
          new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      if (intent != null) {
        int temperature = intent.getIntExtra("temperature", -1);
        if (temperature > 0) {
          // The extra is in tenths of a degree, so 378 becomes "37.8°C"; a zero or missing value
          // leaves the result null.
          temperatureInfo = String.format("%.1f°C", new Object[] {temperature / 10.0F});
        }
      }
    }

    return temperatureInfo;
  }

  /**
   * 获取电池电压
   *
   * @return 电池电压
   */
  private static String getBatteryVoltage(Context context) {
    String voltageInfo = null;
    if (context != null) {
      Intent intent = context.registerReceiver((BroadcastReceiver) null,
          new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      if (intent != null) {
        int voltage = intent.getIntExtra("voltage", -1);
        if (voltage > 0) {
          // The raw integer becomes text unchanged; a zero or missing value leaves the result
          // null.
          voltageInfo = String.valueOf(voltage);
        }
      }
    }

    return voltageInfo;
  }

  /**
   * 是否有GPS设备
   */
  private static boolean hasGpsProvider(Context context) {
    LocationManager locationManager;
    List providerList;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      providerList = locationManager.getAllProviders();
      // getAllProviders lists disabled providers too, so this only asks whether a gps provider
      // exists.
      if (providerList != null && providerList.contains("gps")) {
        return true;
      }
    }

    return false;
  }

  /**
   * 是否有安卓运营商
   */
  private static boolean hasAndroidOperator(Context context) {
    TelephonyManager manager;
    String operatorName;
    manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      operatorName = manager.getNetworkOperatorName();
      // True only when the network operator name is exactly "android", ignoring case.
      if (operatorName.toLowerCase().equals("android")) {
        return true;
      }
    }

    return false;
  }

  /**
   * 能否拨号
   */
  private static boolean canDial(Context context) {
    Intent intent = new Intent();
    // The number does not matter; only whether some installed activity can handle a dial request
    // for a tel URI is checked.
    intent.setData(Uri.parse("tel:" + "123456"));
    intent.setAction(Intent.ACTION_DIAL);
    return intent.resolveActivity(context.getPackageManager()) != null;
  }

  /**
   * 有无蓝牙名字
   */
  private static boolean hasBluetoothName() {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // False when there is no Bluetooth adapter or the adapter reports an empty name.
    return (bluetoothAdapter != null) && !TextUtils.isEmpty(bluetoothAdapter.getName());
  }

  /**
   * 通道
   */
  private static boolean hasEmulatorPipe() {
    String[] pipes = new String[] {
        "/dev/socket/qemud",
        "/dev/qemu_pipe",
        "/dev/socket/genyd",
        "/dev/socket/baseband_genyd"
    };

    // Returns true on the first of the four paths that exists.
    for (int i = 0; i < pipes.length; i++) {
      File pipe = new File(pipes[i]);
      if (pipe.exists()) {
        return true;
      }
    }

    return false;
  }

  /**
   * 有无光线或距离传感器
   */
  private static Boolean hasSensors(Context context) {
    Sensor lightSensor = null;
    Sensor proximitySensor = null;
    SensorManager sensor = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    if (sensor != null) {
      lightSensor = sensor.getDefaultSensor(Sensor.TYPE_LIGHT);
      proximitySensor = sensor.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    // True if either sensor exists; false as well when the sensor service is unavailable.
    return lightSensor != null || proximitySensor != null;
  }

  private static Boolean hasGoldfishDriver() {
    File file = new File("/proc/tty/drivers");
    if (file.exists() && file.canRead()) {
      // The buffer is sized from the file's reported length and filled by one read; whatever was
      // read, even nothing, is then searched as text.
      byte[] data = new byte[(int) file.length()];

      try {
        InputStream stream = new FileInputStream(file);
        stream.read(data);
        stream.close();
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }

      String driversStr = new String(data);
      // A one-entry list of driver names; any name found in the text returns true.
      String[] drivers = new String[] {"goldfish"};
      int count = drivers.length;

      for (int index = 0; index < count; ++index) {
        String driver = drivers[index];
        if (driversStr.contains(driver)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the file's lines joined without separators, or "0" when the file is missing or reading
   * throws an IOException, so a missing frequency file parses as zero.
   */
  private static String readFileText(String url) {
    File file = new File(url);
    StringBuilder value = new StringBuilder();
    if (file.exists()) {
      try {
        FileInputStream buff = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(buff));

        String lineValue;
        while ((lineValue = reader.readLine()) != null) {
          value.append(lineValue);
        }

        reader.close();
        buff.close();
        return value.toString();
      } catch (IOException e) {
        ThrowableExtension.printStackTrace(e);
      }
    }

    return "0";
  }
}
