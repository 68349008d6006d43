/*
 * Builds localized labels for month and week ranks, week counts and interaction counts from string
 * resources. Both rank helpers format a placed rank only for 1 to 9999 and use a not-ranked string
 * otherwise.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

public class VoteTextUtil
{
    public static String getMonthRankText(Context context, int monthRank, int nModerId)
    {
        StringBuffer strRet = new StringBuffer();

        // Zero, negative ranks and anything above 9999 all get the not-ranked string.
        if ( monthRank > 0 && monthRank <= 9999 )
            strRet.append(context.getResources().getString(R.string.benyue_di_xx_ming, monthRank));
        else
            strRet.append(context.getString(R.string.benyue_weishangbang));

        return strRet.toString();
    }

    public static String getWeekRankText(Context context, int weekRank, int nModerId)
    {
        StringBuffer strRet = new StringBuffer();
        if ( weekRank > 0 && weekRank <= 9999)
            strRet.append(context.getResources().getString(R.string.benzhou_di_xx_ming, weekRank));
        else
            strRet.append(context.getString(R.string.benzhou_weishangbang));

        return strRet.toString();
    }

    public static String getWeekRenciText(Context context, int nModerId, int weekRenci)
    {
        return context.getResources().getString(R.string.benzhou_xx_renci, weekRenci);
    }

    public static String formatInteractionCount(long number, Context context) {
        String numberString = "";
        // A null context returns an empty string instead of throwing.
        if (context == null) {
            Logger.d("fixInteractionCount context is null");
            return "";
        }
        // Counts are truncated, not rounded, and marked with a plus sign. For example, 123456789
        // gives 1 with the num_yi unit and "+", and 25800 gives 2 with the num_wan unit and "+".
        if (number >= 100000000) {//亿
            long d = number / 100000000;
            numberString = d + context.getString(R.string.num_yi) + "+";
        }
        else if (number >= 10000) {//万
            long d = number / 10000;
            numberString = d + context.getString(R.string.num_wan) + "+";
        }
        else {
            // Below 10000, including zero and negative numbers, the plain number is used.
            numberString = number + "";
        }
        return numberString;
    }

}
