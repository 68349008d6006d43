/*
 * Declares a run action plus a test of whether a given thread owns the implementer.
 */
package com.jaltelio.QDReader.comic.message;

public interface ThreadGuard {
	public void run();
	public boolean isOwnedBy(Thread thread);
}
