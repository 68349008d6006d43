package com.jaltelio.QDReader.framework.core.bus;

/**
 * Another name the callers use for the app's EventBus; getInstance returns that same bus.
 */
public class BusProvider extends EventBus {
}
