/*
 * BaseEvent subclass adding nothing; subscribers can tell it apart by class.
 */
package com.jaltelio.QDReader.component.event;

public class BookEvent extends BaseEvent
{

    public BookEvent(int type)
    {
        super(type);
    }
}
