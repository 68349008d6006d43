/*
 * BaseEvent carrying public time and count fields, both 0 until a caller sets them.
 */
package com.jaltelio.QDReader.event;

import com.jaltelio.QDReader.component.event.BaseEvent;

public class TimedItem extends BaseEvent {
    public long time = 0;
    public int count = 0;

    public TimedItem(int eventType) {
        super(eventType);
    }
}
