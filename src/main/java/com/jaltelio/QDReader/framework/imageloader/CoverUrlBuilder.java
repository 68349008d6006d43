package com.jaltelio.QDReader.framework.imageloader;

import com.jaltelio.QDReader.framework.core.AppContext;

public class CoverUrlBuilder {
    /** The cover server's address (the app's qd.server.url setting may point it elsewhere). */
    public static String host = "https://img.example/";

    public static String getBookCoverUrl(long QDBId) {
        int targetSize = getTargetSize();
        String url = String.format(host + "cover/349573/%1$d/%2$d", QDBId, targetSize);
        return url;
    }

    public static String getAudioCoverUrl(long QDBId) {
        // Size is fixed at 300, unlike getBookCoverUrl.
        String url = String.format(host + "cover/349573/s_%1$d/%2$d", QDBId, 300);
        return url;
    }

    /**
     * Produces exactly the same URL as getAudioCoverUrl.
     */
    public static String getAudioSquareCoverUrl(long QDBId) {
        String url = String.format(host + "cover/349573/s_%1$d/%2$d", QDBId, 300);
        return url;
    }

    public static String getComicCoverUrl(long QDBId) {
        String url = String.format(host + "cover/349573/m_%1$d/%2$d", QDBId, 300);
        return url;
    }

    // Picks a cover size bucket from a third of the screen width
    private static int getTargetSize() {
        int targetSize;
        // Examples: 1080 px wide gives 360 and bucket 180; 360 px gives 120 and bucket 150; 240 px
        // gives 80 and bucket 90. Only 90, 150 or 180 is returned.
        int screenWidth = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
        int avgWidth = screenWidth / 3;
        if (avgWidth > 90) {
            if (avgWidth > 90 && avgWidth <= 150)
                targetSize = 150;
            else if (avgWidth > 150 && avgWidth <= 180)
                targetSize = 180;
            else targetSize = 180;
        } else {
            targetSize = 90;
        }
        return targetSize;
    }
}
