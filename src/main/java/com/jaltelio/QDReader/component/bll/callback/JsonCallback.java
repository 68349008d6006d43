/*
 * Receives a success result either as raw text or as parsed JSON.
 */
package com.jaltelio.QDReader.component.bll.callback;

import org.json.JSONObject;

public interface JsonCallback
{

    public abstract void onSuccess(String s);

    public abstract void onSuccess(JSONObject jsonobject);
}
