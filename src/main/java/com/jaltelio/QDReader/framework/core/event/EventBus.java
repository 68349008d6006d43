package com.jaltelio.QDReader.framework.core.event;

/**
 * Another name the callers use for the app's EventBus; getInstance returns that same bus.
 */
public class EventBus extends com.jaltelio.QDReader.framework.core.bus.EventBus {
}
