/*
 * Runs an optional no-argument callback, and does nothing when it is null.
 */
package com.jaltelio.QDReader.framework.core.util;

public class CallbackHelper {

  public interface Callback {
    void call();
  }

  public static void invokeCallback(Callback callback) {
    if (callback != null)
      callback.call();
  }
}
