/*
 * A process-wide holder for a single share-success listener. Code registers a listener, and
 * whoever finishes a share fetches it and reports the ShareItem.
 */
package com.jaltelio.QDReader.share;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Holds the one listener that hears of a finished share (ShareActivity tells it after a Facebook
 * share succeeds).
 */
public class ShareListenerManager {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static final ShareListenerManager instance = new ShareListenerManager();

    private ShareListener listener;

    public static ShareListenerManager getInstance() {
        return instance;
    }

    public ShareListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener because only one is kept. Passing null clears it.
     */
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void onShareSuccess(ShareItem shareItem);
    }
}
