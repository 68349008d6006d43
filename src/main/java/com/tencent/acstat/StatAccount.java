/*
 * Holds one account and its type and serializes them to a short JSON text for reports.
 */
package com.tencent.acstat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account of the user (a QQ number, a phone, ...) reported with AccountEvent.
 */
public class StatAccount
{
  private String account;
  private int accountType;

  public StatAccount(String account, int accountType)
  {
    this.account = account;
    this.accountType = accountType;
  }

  public String getAccount()
  {
    return this.account;
  }

  /**
   * Gives e.g. {"a":"12345","t":1}; a JSONException is ignored and the text holds whatever was put
   * before it.
   */
  public String toJsonString()
  {
    JSONObject object = new JSONObject();
    try
    {
      object.put("a", this.account);
      object.put("t", this.accountType);
    }
    catch (JSONException e) {}
    return object.toString();
  }
}
