/*
 * Fixed numbering of report event kinds, from PAGE_VIEW 1 to NETWORK_DETECTOR 7.
 */
package com.tencent.acstat.event;

/**
 * Kind of a reported event; the value is sent as "et".
 */
public enum EventType {
  PAGE_VIEW(1),
  SESSION_ENV(2),
  ERROR(3),
  CUSTOM(4),
  ADDITION(5),
  BACKGROUND(6),
  NETWORK_DETECTOR(7);

  private final int value;

  EventType(int value)
  {
    this.value = value;
  }

  /**
   * The number sent, not the ordinal: ERROR gives 3, not 2.
   */
  public int getValue()
  {
    return this.value;
  }
}
