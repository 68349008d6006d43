/*
 * BaseEvent subtype that adds nothing beyond the event type passed to the base.
 */
package com.jaltelio.QDReader.event;

import com.jaltelio.QDReader.component.event.BaseEvent;

public class ItemHolder extends BaseEvent {
    public ItemHolder(int eventType) {
        super(eventType);
    }
}
