/*
 * Tells whether a mid string is set: null, blank and "0" give false.
 */
package com.tencent.acstat.mid.util;

public class MidUtil
{
  /**
   * A mid is usable when it is set and is not the "0" that stands for none.
   */
  public static boolean isMidValid(String mid)
  {
    return mid != null && mid.trim().length() > 0 && !"0".equals(mid);
  }
}
