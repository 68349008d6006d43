/*
 * BaseEvent subclass adding nothing; subscribers can tell it apart by class.
 */
package com.jaltelio.QDReader.component.event;

public class DownloadEvent extends BaseEvent
{

    public DownloadEvent(int type)
    {
        super(type);
    }
}
