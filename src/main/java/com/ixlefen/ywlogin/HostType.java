/*
 * The four server choices that ApiUrls.getHost maps to base addresses; ONLINE is the default when
 * none is set.
 */
package com.ixlefen.ywlogin;

/**
 * Which login server LoginConfig.startLogin points the SDK at.
 */
public enum HostType {
    ONLINE, PRE, DEV, OVERSEAS
}
