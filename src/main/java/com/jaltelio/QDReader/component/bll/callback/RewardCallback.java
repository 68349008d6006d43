/*
 * Base callback with empty hooks for reward and ticket results; handleResponse only classifies the
 * response and leaves the success hooks to its caller.
 */
package com.jaltelio.QDReader.component.bll.callback;

import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

public class RewardCallback
{

    public RewardCallback()
    {
    }

    public void onDaShangSuccess(DaShangItem dashangitem)
    {
    }

    public void onError(int i, int j, QDHttpResp qdhttpresp)
    {
    }

    public void onResponse(QDHttpResp qdhttpresp)
    {
    }

    public void onStart()
    {
    }

    public void onTicketSuccess(int i, TicketItem ticketitem)
    {
    }

    /**
     * Reads the integer "Result": -2 calls onError(-2, i, resp) and returns false, 0 returns true
     * without calling any hook, and any other value or a read exception calls onError(-6, i, resp)
     * and returns false; i is passed through unchanged as onError's second argument.
     */
    public boolean handleResponse(int i, QDHttpResp qdhttpresp)
    {
        boolean flag = false;
        boolean flag1;
        try
        {
            int j = qdhttpresp.toJson().getInt("Result");
            if (j == -2)
            {
                onError(-2, i, qdhttpresp);
                flag1 = flag;
            } else
            if (j == 0)
            {
                flag1 = true;
            } else
            {
                onError(-6, i, qdhttpresp);
                return false;
            }
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
            onError(-6, i, qdhttpresp);
            return false;
        }
        return flag1;
    }
}
