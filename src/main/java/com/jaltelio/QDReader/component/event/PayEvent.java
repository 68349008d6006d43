/*
 * BaseEvent subclass adding nothing; subscribers can tell it apart by class.
 */
package com.jaltelio.QDReader.component.event;

public class PayEvent extends BaseEvent
{

    public PayEvent(int type)
    {
        super(type);
    }
}
