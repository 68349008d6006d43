/*
 * Reports either an error as a code with a message, or a success object.
 */
package com.jaltelio.QDReader.component.bll.callback;

public interface ResultCallback
{

    public abstract void onError(int i, String s);

    public abstract void onSuccess(Object obj);
}
