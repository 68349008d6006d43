/*
 * Immutable record of the stat user's id, mac and type, as StatStore builds it.
 */
package com.tencent.acstat.common;

/**
 * The stat user: id, device mac (may be null) and type (0 new, 1 returning).
 */
public class UserInfo
{
  private String userId;
  private String mac;
  private int userType;

  public UserInfo(String userId, String mac, int userType)
  {
    this.userId = userId;
    this.mac = mac;
    this.userType = userType;
  }

  public String getUserId()
  {
    return this.userId;
  }

  /**
   * StatStore passes null here.
   */
  public String getMac()
  {
    return this.mac;
  }

  /**
   * StatStore sets 0 when it created the id in this run.
   */
  public int getUserType()
  {
    return this.userType;
  }
}
