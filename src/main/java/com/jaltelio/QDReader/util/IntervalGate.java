/*
 * Lets tryPass succeed only when intervalMillis have passed since the last success, counting from
 * construction, so an early first call fails.
 */
package com.jaltelio.QDReader.util;

public class IntervalGate {
  private long lastTime = System.currentTimeMillis();
  private long intervalMillis;

  public IntervalGate(long intervalMillis) {
    this.intervalMillis = intervalMillis;
  }

  public synchronized boolean tryPass() {
    boolean pass;
    long now = System.currentTimeMillis();
    if (now - lastTime < intervalMillis) {
      pass =  false;
    } else {
      lastTime = now;
      pass =  true;
    }
    return pass;
  }
}
