/*
 * Watches finished HTTP requests against a config fetched from the server. Requests slower than
 * the API threshold are queued and uploaded one at a time on a background runner. Requests slower
 * than the route threshold trigger a traceroute to their host, and its output is uploaded.
 * loadConfig must succeed first: until config is set, onRequestFinished ignores every report and
 * getApiLevel returns 5. The singleton holds the shared state: config, the two pending queues, the
 * uploading flag and the single routeTask. Traceroutes start on the main looper, and the last
 * trace time for each host is persisted in preferences.
 */
package com.jaltelio.QDReader.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.jaltelio.QDReader.core.thread.AsyncTaskRunner;
import com.jaltelio.QDReader.core.network.traceroute.TraceListener;
import com.jaltelio.QDReader.core.network.traceroute.TraceRoute;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.monitor.model.MonitorConfigModel;
import com.jaltelio.QDReader.monitor.model.SlowlyApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlowApiMonitor {

  /**
   * Null until loadConfig's success callback fills it; every check in this class is gated on it
   * being non-null.
   */
  private MonitorConfigModel config;
  private TraceRoute routeTask;
  /**
   * Set only after the native library loads; a failed load leaves it false, so the next posted
   * trace tries again.
   */
  private boolean tracerLoaded;

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile SlowApiMonitor instance = null;
  /**
   * True while the background drain in uploadPendingApis runs, and cleared by its completion
   * callback, so only one drain loop runs at a time.
   */
  private boolean uploading;

  /**
   * FIFO of slow requests; the head is uploaded and then removed, and items added during a drain
   * are picked up by the running loop.
   */
  private List<SlowlyApiModel> pendingApis = new ArrayList<>();
  /**
   * Hosts waiting for a traceroute; no host appears twice, and when a trace finishes the head is
   * traced next.
   */
  private List<String> pendingRoutes = new ArrayList<>();

  public static SlowApiMonitor getInstance() {
    if (instance == null) {
      synchronized (SlowApiMonitor.class) {
        if (instance == null) {
          instance = new SlowApiMonitor();
        }
      }
    }
    return instance;
  }

  private SlowApiMonitor() {
  }

  public void loadConfig(Context context) {
    SlowApiUploader.fetchConfig(context, new ResponseListener() {
      @Override
      public void onSuccess(QDHttpResp qdHttpResp) {
        final Gson gson = new Gson();
        // Replaces any previous config; a failed fetch leaves the old one (null on first use) in
        // place.
        config = gson.fromJson(qdHttpResp.getData(), MonitorConfigModel.class);
        Logger.e("ywmonitor", "config success");
        Logger.e("ywmonitor",
            "limit api time: " + config.getData().getApiLimit().getCostThreshold()
                + ",route time" + config.getData().getRouters().getCostThreshold()
                + ":" + qdHttpResp.getData());
      }

      @Override
      public void onFailure(QDHttpResp qdHttpResp) {
        Logger.e("ywmonitor", "config error: " + qdHttpResp.getErrorMessage() + qdHttpResp.getCode());
      }
    });
  }

  // Level of the first configured key contained in the url; 5 when none matches.
  public int getApiLevel(String url) {
    int level = 5;
    if (config != null) {
      for (Map.Entry<String, Integer> entry : config.getData().getApiLevel().entrySet()) {
        System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
        if (url.contains(entry.getKey())) {
          return entry.getValue();
        }
      }
    }
    return level;
  }

  /**
   * Plain substring matching: an empty string in searchList matches any non-empty str, while a
   * null or empty str never matches.
   */
  public boolean containsAny(String str, List<String> searchList) {
    if (TextUtils.isEmpty(str) || searchList == null) {
      return false;
    }
    for (String string : searchList) {
      if (str.contains(string)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Example: levelThreshold 3 and no matching key gives level 5, and 5 > 3, so the URL is not
   * traced. Excluded substrings veto even a low level.
   */
  public boolean shouldTraceApi(String url) {
    boolean result = false;
    if (config != null) {
      result =
          getApiLevel(url) <= config.getData().getRouters().getLevelThreshold() && !containsAny(url,
              config.getData().getExclude());
    }
    return result;
  }

  /**
   * Applies the same level and exclude test as shouldTraceApi; only the cost thresholds compared
   * by the callers differ.
   */
  public boolean shouldTraceRoute(String url) {
    boolean result = false;
    if (config != null) {
      result =
          getApiLevel(url) <= config.getData().getRouters().getLevelThreshold() && !containsAny(url,
              config.getData().getExclude());
    }
    return result;
  }

  /**
   * Expects the report map's string values; a missing or non-numeric duration parses to 0 and so
   * never passes a non-negative threshold.
   */
  public void onRequestFinished(Context context, Map<String, String> report) {
    if (report != null && config != null) {
      String url = report.get("req_url");
      String time = report.get("millisecondsConsume");
      String httpCode = report.get("return_code");
      String respSize = report.get("resp_size");
      String reqSize = report.get("req_size");
      String resultType = report.get("result_type");

      // Example: millisecondsConsume "1200" with an ApiLimit CostThreshold of 1000 and a passing
      // level queues the request.
      if (parseIntSafe(time) > config.getData().getApiLimit().getCostThreshold()
          && shouldTraceApi(url)) {
        SlowlyApiModel slowlyApiModel = new SlowlyApiModel(url, time, httpCode);
        if (pendingApis != null) {
          Logger.e("ywmonitor", "need report api time:" + time + ", url: " + url);
          pendingApis.add(slowlyApiModel);
        }
        // When a drain is already running, the new item is only queued; the running loop reaches
        // it.
        if (!uploading) {
          uploadPendingApis(context);
        }
      }

      // Runs even when the API was not queued, because the route cost threshold is checked
      // separately.
      checkRouteTime(context, url, time);
    }
  }

  /**
   * An unparseable or relative URL yields an empty or null host, and TextUtils.isEmpty skips it.
   */
  private void checkRouteTime(Context context, String url, String time) {
    if (parseIntSafe(time) > config.getData().getRouters().getCostThreshold() && shouldTraceRoute(
        url)) {
      String host = UrlParts.getHost(url);
      if (!TextUtils.isEmpty(host)) {
        Logger.e("ywmonitor", "need report router time:" + time + ", url: " + url);
        startTraceRoute(context, host, url);
      }
    }
  }

  private void startTraceRoute(Context context,String host,String url) {
    // Each host's last trace time is stored under the host name itself as the preference key.
    long lastTime = PreferenceUtil.getLong(context,host);
    // Trace each host at most once per hour.
    if (System.currentTimeMillis() - lastTime > 3600 * 1000){
      if (!pendingRoutes.contains(host)){
        pendingRoutes.add(host);
      }
      // The time is stored before the trace starts, so further slow calls to the host within the
      // hour are skipped even while it is still only queued.
      PreferenceUtil.saveLong(context,host,System.currentTimeMillis());
      // Library loading, the routeTask check and the trace start all run on the main thread.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (!tracerLoaded) {
            try {
              System.loadLibrary("tracepath");
              tracerLoaded = true;
            } catch (UnsatisfiedLinkError e) {
              ThrowableExtension.printStackTrace(e);
            } catch (Exception e) {
              ThrowableExtension.printStackTrace(e);
            }
          }
          // Only one trace runs at a time; a host queued while one runs is started from onTraceFinished
          // of the current trace.
          if (routeTask == null) {
            Logger.e("ywmonitor", "route start: ----" + host);
            routeTask = new TraceRoute(context, new String[]{host}, new TraceListener() {

              @Override
              public void onTraceOutput(String s) {

              }

              @Override
              public void onTraceFinished(final String result) {
                Logger.e("ywmonitor", "route finish: ----" + result);
                // Stopping and clearing the task first lets the startTraceRoute call below find
                // routeTask null and start the next host.
                if (routeTask != null) {
                  routeTask.stopTrace();
                  routeTask = null;
                }
                if (pendingRoutes != null){
                  pendingRoutes.remove(host);
                }

                if (pendingRoutes.size() > 0){
                  // Resetting the next host's stored time to 0 makes the hourly check in
                  // startTraceRoute pass for it; contains() keeps it from being queued twice.
                  PreferenceUtil.saveLong(context,pendingRoutes.get(0),0L);
                  startTraceRoute(context,pendingRoutes.get(0),url);
                }

                // The trace output is uploaded for the URL that caused this trace.
                SlowApiUploader.uploadRoute(context,url,result, new ResponseListener() {
                  @Override
                  public void onSuccess(QDHttpResp qdHttpResp) {
                    Logger.e("ywmonitor", "onSuccess: " + url + qdHttpResp.getData());
                  }

                  @Override
                  public void onFailure(QDHttpResp qdHttpResp) {
                    Logger.e("ywmonitor", "onError: " + url + qdHttpResp.getData());
                  }
                });

              }

            });
            routeTask.setTraceEnabled(true);
            // Tracing is enabled before start, and start is given an empty argument array.
            routeTask.startTrace(new String[0]);
          }
        }
      });

    }
  }


  private void uploadPendingApis(Context context) {
    uploading = true;
    // Takes the head, posts it synchronously, pauses, then removes it. An exception before the
    // removal leaves the item at the head, so the loop tries it again. The flag is cleared in the
    // completion lambda.
    AsyncTaskRunner.executeWithCallback(() -> {
      while (pendingApis != null && pendingApis.size() > 0) {
        try {
          SlowlyApiModel current = pendingApis.get(0);
          QDHttpResp result = SlowApiUploader.uploadSlowApi(context, current);
          if (current != null && result != null) {
            Logger.e("ywmonitor", "upload finished: " + pendingApis.size() + "," + current.toString()
                + result.getData());
          }
          try {
            if (config != null && config.getData() != null
                && config.getData().getRouters() != null) {
              // Example: Internal 500 pauses 500 ms between uploads; 0 means no pause.
              Thread.sleep(config.getData().getRouters().getInternal());
            }
          } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
          }

          if (pendingApis != null && pendingApis.size() > 0) {
            // remove matches by equals, which SlowlyApiModel does not override, so only this same
            // instance is removed.
            pendingApis.remove(current);
          }
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
        }
      }
    }, () -> uploading = false);
  }

  /**
   * Returns 0 for null, non-numeric or out-of-int-range input. Example: "1500" gives 1500 and
   * "abc" gives 0.
   */
  private int parseIntSafe(String time) {
    int result = 0;
    try {
      result = Integer.parseInt(time);
    } catch (NumberFormatException e) {
      ThrowableExtension.printStackTrace(e);
    }
    return result;
  }

}
