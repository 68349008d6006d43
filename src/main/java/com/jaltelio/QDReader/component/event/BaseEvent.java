/*
 * An event carrying an int type and an optional args array, dispatched through the EventBus
 * singleton. post attaches the args and then posts; a null event is ignored, and posting failures
 * are logged rather than thrown.
 */
package com.jaltelio.QDReader.component.event;

import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class BaseEvent
{

    private Object args[];
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int type;

    public BaseEvent()
    {
    }

    public BaseEvent(int type)
    {
        this.type = type;
    }

    public static void post(BaseEvent event, Object args[])
    {
        if (event == null)
        {
            return;
        }
        event.setArgs(args);
        try
        {
            EventBus.getInstance().post(event);
            return;
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
    }

    public Object[] getArgs()
    {
        return args;
    }

    public int getType()
    {
        return type;
    }

    public void setArgs(Object args[])
    {
        this.args = args;
    }
}
