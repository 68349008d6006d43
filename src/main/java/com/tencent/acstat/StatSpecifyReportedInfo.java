/*
 * Holds per-report app key, channel, version and importance; all start as null or false, and each
 * getter returns the field as it stands.
 */
package com.tencent.acstat;

/**
 * Per-event overrides of the app key, channel and version, and whether the event is important.
 */
public class StatSpecifyReportedInfo
{
  private String appKey = null;
  private String installChannel = null;
  private String version = null;
  private boolean important = false;

  public String getAppKey()
  {
    return this.appKey;
  }

  /**
   * Null is accepted and restores the starting state.
   */
  public void setAppKey(String appKey)
  {
    this.appKey = appKey;
  }

  public String getInstallChannel()
  {
    return this.installChannel;
  }

  public String getVersion()
  {
    return this.version;
  }

  public boolean isImportant()
  {
    return this.important;
  }
}
