/*
 * Contract for a task that QDHttpClient can cancel through its registry of tagged tasks.
 */
package com.jaltelio.QDReader.framework.network.qd;

/** asynchronously cancelable */
public interface Cancelable {
	public void cancel();
}
