/*
 * Mutable slot for the HeaderProvider, passed to RequestParamsInterceptor when NetworkClient is
 * built.
 */
package com.jaltelio.QDReader.framework.network.common;

public class HeaderHolder {

    private HeaderProvider headerProvider;

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }
}
