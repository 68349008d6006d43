/*
 * Base callback with empty hooks that subclasses override; handleResponse turns a response's
 * integer "Result" field into exactly one hook call.
 */
package com.jaltelio.QDReader.component.bll.callback;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONObject;

public class HttpResultCallback
{

    public HttpResultCallback()
    {
    }

    public void onCommentsLoaded(JSONObject jsonobject, ArrayList<CommentItem> arraylist)
    {
    }

    public void onError(int i, QDHttpResp qdhttpresp)
    {
    }

    public void onStart()
    {
    }

    public void onSuccess(QDHttpResp qdhttpresp)
    {
    }

    /**
     * -50001 and -2 pass their own code to onError, 0 calls onSuccess, and any other value, or an
     * exception while reading the JSON such as a missing field, calls onError with -6. For example
     * Result 7 falls out of the switch to the final onError(-6). onStart and onCommentsLoaded are
     * never called here.
     */
    public void handleResponse(QDHttpResp qdhttpresp)
    {
        try
        {
            switch (qdhttpresp.toJson().getInt("Result"))
            {
            // This case returns, so after onError(-50001) control does not reach
            // the trailing onError(-6) and the callback fires once.
            case -50001: 
                onError(-50001, qdhttpresp);
                return;

            case -2: 
                onError(-2, qdhttpresp);
                return;

            case 0:
                onSuccess(qdhttpresp);
                return;
            }
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
            onError(-6, qdhttpresp);
            return;
        }
        onError(-6, qdhttpresp);
    }
}
