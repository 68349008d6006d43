/*
 * Mutable slot for the ResponseListener that BodyInterceptor reads on each response.
 */
package com.jaltelio.QDReader.framework.network.common;

public class ContentHolder {

    private ResponseListener bodyListener;

    public ResponseListener getBodyListener() {
        return bodyListener;
    }

    public void setBodyListener(ResponseListener bodyListener) {
        this.bodyListener = bodyListener;
    }

}
