/*
 * BaseEvent subtype that adds nothing beyond the event type passed to the base.
 */
package com.jaltelio.QDReader.event;

import com.jaltelio.QDReader.component.event.BaseEvent;

public class SimpleItem extends BaseEvent {
    public SimpleItem(int eventType) {
        super(eventType);
    }
}
