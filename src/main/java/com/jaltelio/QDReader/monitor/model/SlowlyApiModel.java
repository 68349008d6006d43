/*
 * Holds one slow request's URL, duration and HTTP status as the raw strings from the report map.
 * equals is not overridden, so queue removal matches only the same instance.
 */
package com.jaltelio.QDReader.monitor.model;

import java.io.Serializable;

public class SlowlyApiModel implements Serializable {

  private String mUrl;
  private String mTime;
  private String httpCode;

  public SlowlyApiModel(String url, String time, String httpCode) {
    this.mUrl = url;
    this.mTime = time;
    this.httpCode = httpCode;
  }

  public String getUrl() {
    return mUrl;
  }

  public String getTime() {
    return mTime;
  }

  public String getHttpCode() {
    return httpCode;
  }

  @Override
  public String toString() {
    return "SlowlyApiModel{" +
            "mUrl='" + mUrl + '\'' +
            ", mTime='" + mTime + '\'' +
            ", httpCode='" + httpCode + '\'' +
            '}';
  }
}
