/*
 * Passes the result type straight to BaseEvent and adds nothing of its own.
 */
package com.jaltelio.QDReader.component.share;

import com.jaltelio.QDReader.component.event.BaseEvent;

/**
 * Result of a share: 401 success, 402 cancelled, 403 denied, 404 unknown.
 */
public class ShareEvent extends BaseEvent {
    public ShareEvent(int type) {
        super(type);
    }
}
