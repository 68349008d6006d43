/*
 * Returning null makes OkHttp give up on authentication challenges, so a 401 reaches
 * ResponseParser unchanged.
 */
package com.ixlefen.pay.core.network;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

final class NullAuthenticator implements Authenticator
{
    @Override
    public Request authenticate(final Route route, final Response response) {
        return null;
    }
}
