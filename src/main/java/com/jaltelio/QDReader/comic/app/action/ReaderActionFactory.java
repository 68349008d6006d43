/*
 * Turns an action code into a ReaderAction bound to one ComicReaderContext, so that the action
 * reads the context's state when perform runs, not when create is called.
 */
package com.jaltelio.QDReader.comic.app.action;

import com.jaltelio.QDReader.comic.app.ComicReaderContext;

/**
 * What the reader does itself when no pay listener answers for it.
 */
public class ReaderActionFactory {

    public static final int ACTION_BUY_ENTRY_SECTION = 0;
    public static final int ACTION_ENTRY_SECTION_PAID = 3;

    public interface ReaderAction {
        void perform(Object arg);
    }

    /**
     * 0 buys the section the reader was opened at, 3 opens the comic again once it is bought;
     * other codes do nothing.
     */
    public static ReaderAction create(final int action, final ComicReaderContext readState) {
        return new ReaderAction() {
            @Override
            public void perform(Object arg) {
                if (action == ACTION_BUY_ENTRY_SECTION) {
                    // When there is no buy thread, the buy action does nothing at all.
                    if (readState.buyThread != null) {
                        // When the entry section id is null or empty, the purchase falls back to
                        // the current section.
                        readState.buyThread.autoBuy(readState.entrySectionId != null && readState.entrySectionId.length() > 0
                                ? readState.entrySectionId : readState.currentSectionId);
                    }
                } else if (action == ACTION_ENTRY_SECTION_PAID) {
                    readState.reload();
                }
            }
        };
    }
}
