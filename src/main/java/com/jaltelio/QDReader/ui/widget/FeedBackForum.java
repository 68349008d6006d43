package com.jaltelio.QDReader.ui.widget;

/**
 * State shared by the screens of one feedback thread.
 */
public class FeedBackForum {

    /**
     * Creator name of the replies from the service side; messages with this name are shown as
     * incoming. The thread screen sets it from the loaded thread.
     */
    public static String replierName;
}
