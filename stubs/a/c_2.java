package a;

import android.content.Context;

/**
 * Stand-in for the request-signing library that the code names only by its shrunk name a.c: it
 * joins the values that make up a signature into one string for the caller to digest. The real
 * library's scheme is not available.
 */
public class c_2 {

    public static String signParams(Context context, String params, String timestamp, String channelId,
            String secretKey, String encrypted, int version, boolean wolfeye) {
        StringBuilder builder = new StringBuilder();
        builder.append(params).append('|').append(timestamp).append('|').append(channelId).append('|')
                .append(secretKey).append('|').append(encrypted).append('|').append(version);
        if (wolfeye) {
            builder.append("|1");
        }
        return builder.toString();
    }
}
