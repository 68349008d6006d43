/*
 * Gives one shared store whose getUser reads the stat user id from preferences, or creates and
 * saves one, and keeps the result for the rest of the run.
 */
package com.tencent.acstat;

import android.content.Context;

import com.tencent.acstat.common.StatPreferences;
import com.tencent.acstat.common.UserInfo;

import java.util.UUID;

/**
 * Keeps the stat user: an id made on first use and stored; the user type is 0 for the run that
 * made the id and 1 when it was found stored.
 */
public class StatStore
{
  private static StatStore instance = null;
  private UserInfo user = null;

  /**
   * The context is not kept or read; the first call creates the instance.
   */
  public static synchronized StatStore getInstance(Context context)
  {
    if (instance == null) {
      instance = new StatStore();
    }
    return instance;
  }

  public synchronized UserInfo getUser(Context context)
  {
    if (this.user == null)
    {
      String userId = StatPreferences.getString(context, "ui", null);
      int userType = 1;
      if (userId == null)
      {
        // A random UUID without dashes, 32 hex characters; saved before the user is built, so the
        // next run finds it and gets type 1.
        userId = UUID.randomUUID().toString().replace("-", "");
        StatPreferences.putString(context, "ui", userId);
        userType = 0;
      }
      this.user = new UserInfo(userId, null, userType);
    }
    return this.user;
  }
}
