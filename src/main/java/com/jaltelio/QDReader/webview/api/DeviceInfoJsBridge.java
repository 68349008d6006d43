/*
 * Answers requests from web pages for device facts: model and OS version, network state, app
 * version, CPU frequencies and name, memory sizes and core count. handleJsRequest picks a branch
 * by method name. Each branch parses args[0] as a JSON object, reads its "callback" name, fills a
 * fresh JSONObject and sends it back through callJs, wrapped by buildResult. Values come from
 * Build, AppConfig, system services reached through mRuntime, and files under /proc and /sys read
 * by the helper methods below. Nothing is kept between calls.
 */
package com.jaltelio.QDReader.webview.api;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoJsBridge extends BaseJsPlugin {
   /**
    * Prefix for the debug lines logged by getCpuCoreCount, giving "QDJSSDK.DeviceInfoJsBridge.".
    */
   private static final String TAG = "QDJSSDK." + DeviceInfoJsBridge.class.getSimpleName() + ".";

   /**
    * Returns true for every method name, including names no branch matches; for those, nothing is
    * sent back.
    */
   @Override
   protected boolean handleJsRequest(String url, String pkgName, String method, String... args) {
      // These locals are reused across branches, so a name does not always match its content;
      // getCPUCoreNum, for example, keeps its callback name in radio.
      JSONObject json;
      String callback;
      if("getDeviceInfo".equals(method)) {
         try {
            // Only this branch catches Exception, so a missing args[0] or a non-JSON argument is
            // logged and dropped here. The other branches catch only JSONException.
            json = new JSONObject(args[0]);
            callback = json.getString("callback");
            // Every branch skips the reply when the callback name is empty, so the page gets
            // nothing back.
            if(!TextUtils.isEmpty(callback)) {
               json = new JSONObject();
               json.put("model", Build.MODEL);
               json.put("systemVersion", Build.VERSION.RELEASE);
               // The identifier comes from AppConfig.getDeviceUuid, not from Build.
               json.put("identifier", AppConfig.getDeviceUuid());
               json.put("systemName", "android");
               // modelVersion repeats Build.MODEL, so it always equals "model".
               json.put("modelVersion", Build.MODEL);
               json.put("manu", Build.MANUFACTURER);
               this.callJs(callback, this.buildResult(json));
            }
         } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
         }
      } else {
         String radio;
         ConnectivityManager connectivityManager;
         int type;
         JSONObject result;
         String resultCallback;
         if("getNetworkInfo".equals(method)) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; the context comes from
            // mRuntime.
            connectivityManager = (ConnectivityManager)mRuntime.getContext().getSystemService("connectivity");
            NetworkInfo activeNetworkInfo;
            // With no manager, no active network, or a network that is not connected, the reply is
            // radio NETWORK_TYPE_NO with type 0.
            if(connectivityManager != null && (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null && activeNetworkInfo.isConnected()) {
               // Type 0 is ConnectivityManager.TYPE_MOBILE and 1 is TYPE_WIFI. Every other type,
               // such as ethernet, is reported as unknown with type -1.
               switch(activeNetworkInfo.getType()) {
               case 0:
                  // Subtype codes follow the TelephonyManager NETWORK_TYPE_* constants. Each code
                  // maps to its constant's name and a type of 2, 3 or 4. For example, subtype 13
                  // gives radio NETWORK_TYPE_LTE with type 4, and subtype 8 gives
                  // NETWORK_TYPE_HSDPA with type 3. Code 0 and any code above 15 fall to unknown
                  // with -1.
                  switch(activeNetworkInfo.getSubtype()) {
                  case 1:
                     radio = "NETWORK_TYPE_GPRS";
                     type = 2;
                     break;
                  case 2:
                     radio = "NETWORK_TYPE_EDGE";
                     type = 2;
                     break;
                  case 3:
                     radio = "NETWORK_TYPE_UMTS";
                     type = 3;
                     break;
                  case 4:
                     radio = "NETWORK_TYPE_CDMA";
                     type = 2;
                     break;
                  case 5:
                     radio = "NETWORK_TYPE_EVDO_0";
                     type = 3;
                     break;
                  case 6:
                     radio = "NETWORK_TYPE_EVDO_A";
                     type = 3;
                     break;
                  case 7:
                     radio = "NETWORK_TYPE_1xRTT";
                     type = 2;
                     break;
                  case 8:
                     radio = "NETWORK_TYPE_HSDPA";
                     type = 3;
                     break;
                  case 9:
                     radio = "NETWORK_TYPE_HSUPA";
                     type = 3;
                     break;
                  case 10:
                     radio = "NETWORK_TYPE_HSPA";
                     type = 3;
                     break;
                  case 11:
                     radio = "NETWORK_TYPE_IDEN";
                     type = 2;
                     break;
                  case 12:
                     radio = "NETWORK_TYPE_EVDO_B";
                     type = 3;
                     break;
                  case 13:
                     radio = "NETWORK_TYPE_LTE";
                     type = 4;
                     break;
                  case 14:
                     radio = "NETWORK_TYPE_EHRPD";
                     type = 3;
                     break;
                  case 15:
                     radio = "NETWORK_TYPE_HSPAP";
                     type = 3;
                     break;
                  default:
                     radio = "NETWORK_TYPE_UNKNOWN";
                     type = -1;
                  }
                  break;
               case 1:
                  radio = "NETWORK_TYPE_WIFI";
                  type = 1;
                  break;
               default:
                  radio = "NETWORK_TYPE_UNKNOWN";
                  type = -1;
               }
            } else {
               radio = "NETWORK_TYPE_NO";
               type = 0;
            }

            try {
               // The network state is worked out before args[0] is parsed, so a bad argument loses
               // only the reply.
               resultCallback = (new JSONObject(args[0])).getString("callback");
               if(!TextUtils.isEmpty(resultCallback)) {
                  result = new JSONObject();
                  result.put("type", type);
                  result.put("radio", radio);
                  this.callJs(resultCallback, this.buildResult(result));
               }
            } catch (JSONException e) {
               ThrowableExtension.printStackTrace(e);
            }
         } else {
            PackageInfo packageInfo;
            PackageManager packageManager;
            if("getClientInfo".equals(method)) {
               // Looks up this app's own package with flags 0; only versionName is used from the
               // result.
               packageManager = mRuntime.getActivity().getPackageManager();
               packageInfo = null;

               try {
                  packageInfo = packageManager.getPackageInfo(mRuntime.getActivity().getPackageName(), 0);
               } catch (PackageManager.NameNotFoundException e) {
                  ThrowableExtension.printStackTrace(e);
               }

               // If the lookup threw NameNotFoundException, packageInfo stays null and no reply is
               // sent, so the page's callback never fires.
               if(packageInfo != null) {
                  try {
                     resultCallback = (new JSONObject(args[0])).getString("callback");
                     if(!TextUtils.isEmpty(resultCallback)) {
                        result = new JSONObject();
                        result.put("version", packageInfo.versionName);
                        // "build" is always 0, whatever the installed package reports.
                        result.put("build", 0);
                        this.callJs(resultCallback, this.buildResult(result));
                     }
                  } catch (JSONException e) {
                     ThrowableExtension.printStackTrace(e);
                  }
               }
            } else {
               String cpuCallback;
               String response;
               if("getCPUInfo".equals(method)) {
                  try {
                     cpuCallback = (new JSONObject(args[0])).getString("callback");
                     if(!TextUtils.isEmpty(cpuCallback)) {
                        json = new JSONObject();
                        // The frequency helpers return trimmed text or "N/A". getCpuName can
                        // return null, and org.json's put with a null value removes the key, so
                        // "CPUName" is then absent.
                        json.put("maxFreq", this.getMaxCpuFreq());
                        json.put("minFreq", this.getMinCpuFreq());
                        json.put("curFreq", this.getCurCpuFreq());
                        json.put("CPUName", this.getCpuName());
                        this.callJs(cpuCallback, this.buildResult(json));
                     }
                  } catch (JSONException e) {
                     ThrowableExtension.printStackTrace(e);
                  }
               } else {
                  long totalMem;
                  if("getMemInfo".equals(method)) {
                     try {
                        response = (new JSONObject(args[0])).getString("callback");
                        if(!TextUtils.isEmpty(response)) {
                           result = new JSONObject();
                           json = result;
                           // Both sizes are in kilobytes. idleMem comes from ActivityManager and
                           // totalMem from the first line of /proc/meminfo.
                           json.put("idleMem", this.getIdleMem());
                           totalMem = this.getTotalMem();
                           result.put("totalMem", totalMem);
                           this.callJs(response, this.buildResult(result));
                        }
                     } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                     }
                  } else if("getCPUCoreNum".equals(method)) {
                     try {
                        // radio holds the callback name here, not a network type.
                        radio = (new JSONObject(args[0])).getString("callback");
                        if(!TextUtils.isEmpty(radio)) {
                           json = new JSONObject();
                           json.put("count", this.getCpuCoreCount());
                           this.callJs(radio, this.buildResult(json));
                        }
                     } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                     }
                  } else if("systemVersion".equals(method)) {
                     try {
                        result = new JSONObject(args[0]);
                        resultCallback = result.getString("callback");
                        if(!TextUtils.isEmpty(resultCallback)) {
                           json = new JSONObject();
                           json.put("systemVersion", Build.VERSION.RELEASE);
                           // optInt returns 0 when "callbackId" is absent or not numeric, so the
                           // reply always carries a callbackId. This branch and the two after it
                           // use the two-argument buildResult with 0.
                           type = result.optInt("callbackId");
                           json.put("callbackId", type);
                           cpuCallback = buildResult(json, 0);
                           this.callJs(resultCallback, cpuCallback);
                        }
                     } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                     }
                  } else if("header".equals(method)) {
                     try {
                        json = new JSONObject(args[0]);
                        resultCallback = json.getString("callback");
                        if(!TextUtils.isEmpty(resultCallback)) {
                           JSONObject headerJson = new JSONObject();
                           headerJson.put("header ", AppConfig.getInstance().getEncryptedParams());
                           headerJson.put("header", AppConfig.getInstance().getEncryptedParams());
                           // The request's callbackId is echoed back as in systemVersion, so the
                           // page can match the reply to its call.
                           int callbackId = json.optInt("callbackId");
                           headerJson.put("callbackId", callbackId);
                           cpuCallback = buildResult(headerJson, 0);
                           this.callJs(resultCallback, cpuCallback);
                        }
                     } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                     }
                  } else if("versionCode".equals(method)) {
                     try {
                        result = new JSONObject(args[0]);
                        resultCallback = result.getString("callback");
                        if(!TextUtils.isEmpty(resultCallback)) {
                           JSONObject versionJson = new JSONObject();
                           versionJson.put("versionCode ", AppConfig.getInstance().getAppVersionCode());
                           versionJson.put("versionCode", AppConfig.getInstance().getAppVersionCode());
                           // The version code is read from AppConfig rather than from
                           // PackageManager, unlike getClientInfo.
                           type = result.optInt("callbackId");
                           versionJson.put("callbackId", type);
                           response = buildResult(versionJson, 0);
                           this.callJs(resultCallback, response);
                        }
                     } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                     }
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Runs cat as a child process on cpu0's cpuinfo_max_freq and reads its standard output in
    * 24-byte chunks. Each chunk is appended to output, and the result is trimmed of the trailing
    * newline and spaces. Only cpu0 is read. The sysfs value is in kHz. If the process cannot start
    * or reading fails with IOException, the method returns "N/A".
    */
   public String getMaxCpuFreq() {
      String output = "";

      String value;
      try {
         String[] command = new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
         InputStream inputStream = (new ProcessBuilder(command)).start().getInputStream();

         byte[] buffer;
         for(buffer = new byte[24]; inputStream.read(buffer) != -1; output = output + new String(buffer)) {
            ;
         }

         inputStream.close();
      } catch (IOException e) {
         ThrowableExtension.printStackTrace(e);
         value = "N/A";
         return value.trim();
      }

      value = output;
      return value.trim();
   }

   /**
    * Same steps as getMaxCpuFreq, but reads cpuinfo_min_freq, so both return text in the same
    * form, or "N/A" on IOException.
    */
   public String getMinCpuFreq() {
      String output = "";

      String value;
      try {
         String[] command = new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
         InputStream inputStream = (new ProcessBuilder(command)).start().getInputStream();

         byte[] buffer;
         for(buffer = new byte[24]; inputStream.read(buffer) != -1; output = output + new String(buffer)) {
            ;
         }

         inputStream.close();
      } catch (IOException e) {
         ThrowableExtension.printStackTrace(e);
         value = "N/A";
         return value.trim();
      }

      value = output;
      return value.trim();
   }

   /**
    * Reads scaling_cur_freq directly with a FileReader instead of a child process and keeps its
    * first line, trimmed. The "N/A" default stays when the file is missing or unreadable. The
    * reader is closed in finally, and an error from close is only logged.
    */
   public String getCurCpuFreq() {
      String result = "N/A";
      FileReader reader = null;

      try {
         reader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
         result = (new BufferedReader(reader)).readLine().trim();
      } catch (FileNotFoundException e) {
         ThrowableExtension.printStackTrace(e);
      } catch (IOException e) {
         ThrowableExtension.printStackTrace(e);
      } finally {
         if(reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               ThrowableExtension.printStackTrace(e);
            }
         }
      }

      return result;
   }

   /**
    * result stays null when /proc/cpuinfo cannot be opened or read, so callers must allow a null
    * name.
    */
   public String getCpuName() {
      String result = null;
      FileReader reader = null;

      try {
         reader = new FileReader("/proc/cpuinfo");
         // The first line has the form "name : value"
         String[] parts = (new BufferedReader(reader)).readLine().split(":\\s+", 2);

         for(int i = 0; i < parts.length; ++i) {
            ;
         }

         // Splitting at a colon followed by whitespace, with limit 2, keeps any later colons in
         // the value. For example, "Processor\t: ARMv7 rev 1 (v7l)" yields parts[1] = "ARMv7 rev 1
         // (v7l)".
         result = parts[1];
      } catch (FileNotFoundException e) {
         ThrowableExtension.printStackTrace(e);
      } catch (IOException e) {
         ThrowableExtension.printStackTrace(e);
      } finally {
         if(reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               ThrowableExtension.printStackTrace(e);
            }
         }
      }

      return result;
   }

   public long getIdleMem() {
      // "activity" is the value of Context.ACTIVITY_SERVICE. getMemoryInfo fills memoryInfo in
      // place.
      ActivityManager activityManager = (ActivityManager)mRuntime.getActivity().getSystemService("activity");
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      // availMem is in bytes, so dividing by 1024 gives kilobytes. For example, 2147483648 bytes
      // becomes 2097152.
      return memoryInfo.availMem / 1024L;
   }

   /**
    * Reads only the first line of /proc/meminfo, which is the MemTotal entry, and returns its
    * number in kilobytes. For example, "MemTotal:        3834564 kB" yields 3834564.
    */
   public long getTotalMem() {
      String line = null;
      BufferedReader reader = null;

      try {
         // The second argument sets the BufferedReader's buffer to 8 chars; readLine still returns
         // the whole line.
         reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
         String firstLine = reader.readLine();
         if(firstLine != null) {
            line = firstLine;
         }
      } catch (FileNotFoundException e) {
         ThrowableExtension.printStackTrace(e);
      } catch (IOException e) {
         ThrowableExtension.printStackTrace(e);
      } finally {
         if(reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               ThrowableExtension.printStackTrace(e);
            }
         }
      }

      // Takes the number between ':' and 'k' of the "MemTotal: ... kB" line
      return Integer.parseInt(line.substring(line.indexOf(58) + 1, line.indexOf(107)).trim());
   }

   /**
    * Counts the per-core entries under /sys/devices/system/cpu instead of asking the runtime. On
    * any failure it returns 1, so the reply's count is never below 1.
    */
   private int getCpuCoreCount() {
      int count;
      try {
         // Matches the per-core entries cpu0..cpu9
         class CpuFileFilter implements FileFilter {
            @Override
            public boolean accept(File file) {
               // Pattern.matches needs the whole name to match, so directories such as cpufreq and
               // cpuidle are not counted.
               return Pattern.matches("cpu[0-9]", file.getName());
            }
         }
         // listFiles returns null when the directory cannot be listed. Reading length then throws,
         // and the catch below turns that into a count of 1.
         File[] files = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter());
         Logger.d(TAG, "CPU Count: " + files.length);
         count = files.length;
      } catch (Exception e) {
         Logger.d(TAG, "CPU Count: Failed.");
         ThrowableExtension.printStackTrace(e);
         count = 1;
      }
      return count;
   }
}
