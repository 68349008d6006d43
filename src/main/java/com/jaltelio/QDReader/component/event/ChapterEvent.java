/*
 * BaseEvent subclass adding nothing; subscribers can tell it apart by class.
 */
package com.jaltelio.QDReader.component.event;

public class ChapterEvent extends BaseEvent
{

    public ChapterEvent(int type)
    {
        super(type);
    }
}
