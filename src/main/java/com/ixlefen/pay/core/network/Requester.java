/*
 * Contract for starting asynchronous GET and form-POST requests whose outcome is reported to a
 * ResponseListener.
 */
package com.ixlefen.pay.core.network;

import android.content.ContentValues;
import android.content.Context;

public interface Requester
{
    void get(final Context p0, final String p1, final ResponseListener p2);
    
    void post(final Context p0, final String p1, final ContentValues p2, final ResponseListener p3);
}
