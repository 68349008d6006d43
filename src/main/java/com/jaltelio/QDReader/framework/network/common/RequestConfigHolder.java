/*
 * Holds the HostConfig that HostSwitchInterceptor reads its target domain from and records the
 * current host into.
 */
package com.jaltelio.QDReader.framework.network.common;

public class RequestConfigHolder {
	private HostConfig config;

	public HostConfig getConfig() {
		return config;
	}
}
