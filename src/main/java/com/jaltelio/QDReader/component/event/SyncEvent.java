package com.jaltelio.QDReader.component.event;

/**
 * BaseEvent subclass adding nothing; subscribers can tell it apart by class.
 */
public class SyncEvent extends BaseEvent
{

    public SyncEvent(int type)
    {
        super(type);
    }
}
