/*
 * Reports success or failure, each carrying two strings.
 */
package com.jaltelio.QDReader.component.bll.callback;

public interface StringPairCallback
{

    public abstract void onFailure(String s, String s1);

    public abstract void onSuccess(String s, String s1);
}
