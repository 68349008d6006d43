/*
 * Plain mutable holder in which domain is only read, through getDomain, and currentHost is only
 * written, through setCurrentHost.
 */
package com.jaltelio.QDReader.framework.network.common;

/**
 * The domain that HostSwitchInterceptor puts in place of a request's root domain, and the host
 * that was requested before the switch.
 */
public class HostConfig {

    private String domain;
    private String currentHost;

    public String getDomain() {
        return domain;
    }

    public void setCurrentHost(String currentHost) {
        this.currentHost = currentHost;
    }
}
