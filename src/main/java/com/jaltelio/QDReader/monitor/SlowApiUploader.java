/*
 * Builds and sends the three monitor requests: the config fetch, a form post for one slow API, and
 * a traceroute result sent as a JSON string inside one form field. fetchConfig and uploadRoute
 * enqueue with a listener, while uploadSlowApi blocks for its response, so SlowApiMonitor calls it
 * from a background runner. Each call builds a fresh client, and a null context returns at once
 * without touching the listener.
 */
package com.jaltelio.QDReader.monitor;

import android.content.ContentValues;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.core.network.traceroute.NetworkTypeUtil;
import com.jaltelio.QDReader.monitor.model.SlowlyApiModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SlowApiUploader {


  public static void fetchConfig(Context context, ResponseListener responseListener) {
    if (context == null){
      return;
    }
    final QDHttpClient qdHttpClient = new QDHttpClient.Builder().setCacheEnabled(true).build();
    final String url = Urls.getReportConfigUrl();
    qdHttpClient.enqueuePlain(context.toString(), url, responseListener);
  }

  // Synchronous upload; returns null when there is nothing to send.
  public static QDHttpResp uploadSlowApi(Context context,SlowlyApiModel slowlyApiModel) {
    if (context == null || slowlyApiModel == null){
      return null;
    }
    final QDHttpClient qdHttpClient = new QDHttpClient.Builder().setCacheEnabled(true).build();
    final String url = Urls.getApiReportUrl();
    final ContentValues contentValues = new ContentValues();
    // Host and path are split from the stored URL; an unparseable URL sends empty strings.
    contentValues.put("host", UrlParts.getHost(slowlyApiModel.getUrl()));
    contentValues.put("api", UrlParts.getPath(slowlyApiModel.getUrl()));
    contentValues.put("httpcode", slowlyApiModel.getHttpCode());
    contentValues.put("cost", slowlyApiModel.getTime());
    // The level is looked up again at upload time from the current config, giving 5 when nothing
    // matches.
    contentValues.put("level", SlowApiMonitor.getInstance().getApiLevel(slowlyApiModel.getUrl()));
    contentValues.put("telecom", NetworkTypeUtil.getTelecom(context));
    return qdHttpClient.executePost(url, contentValues);
  }

  public static void uploadRoute(Context context, String url, String content,ResponseListener responseListener){
    if (context == null){
      return;
    }
    final QDHttpClient qdHttpClient = new QDHttpClient.Builder().setCacheEnabled(true).build();
    final String postUrl = Urls.getRouteReportUrl();
    // If put throws, the keys added before the failure are kept and the request is still sent.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("host", UrlParts.getHost(url));
      jsonObject.put("api", UrlParts.getPath(url));
      jsonObject.put("routers", content);
      jsonObject.put("telecom", NetworkTypeUtil.getTelecom(context));
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
    }
    final ContentValues contentValues = new ContentValues();
    // The whole JSON object is serialized into the single "route" form field.
    contentValues.put("route",jsonObject.toString());
    qdHttpClient.enqueuePost(context.toString(), postUrl, contentValues, responseListener);
  }
}
