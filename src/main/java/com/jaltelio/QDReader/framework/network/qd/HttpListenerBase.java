/*
 * Empty abstract base that ResponseListener extends; it carries no state.
 */
package com.jaltelio.QDReader.framework.network.qd;

/** listener base */
public abstract class HttpListenerBase {
	public HttpListenerBase() {
		super();
	}
}
