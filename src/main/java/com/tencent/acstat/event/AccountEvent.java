/*
 * Serializes an account-addition event. StatEvent writes the common fields, then calls putExtra,
 * which adds the account identifier under "qq" and the whole account as a JSON string under "acc".
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.tencent.acstat.StatAccount;
import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.common.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEvent
  extends StatEvent
{
  private StatAccount account = null;
  
  public AccountEvent(Context context, int sessionId, StatAccount account, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    this.account = account;
  }
  
  @Override
  public EventType getType()
  {
    return EventType.ADDITION;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    // The account must be non-null: putExtra dereferences it with no check. When
    // StatEvent.fillCommonFields calls this, it catches the exception and returns false.
    JsonUtil.safePut(object, "qq", this.account.getAccount());
    object.put("acc", this.account.toJsonString());
    return true;
  }
}
