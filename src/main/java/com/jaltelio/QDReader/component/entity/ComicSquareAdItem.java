/*
 * Holds one ad entry for the comic square and orders entries by priority. The Extra string is
 * itself parsed as JSON to fill data, type and priority.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;


import org.json.JSONException;
import org.json.JSONObject;

public class ComicSquareAdItem implements Comparable<ComicSquareAdItem>
{
    public long Id;
    public String Text;
    public String Image;
    public String Extra;
    public int priority;
    public String type;
    public String data;
    public String Col;
    public int Pos;

    public ComicSquareAdItem()
    {
    }

    public ComicSquareAdItem(JSONObject jsonObject)
    {
        Id = jsonObject.optLong("Id");
        Text = jsonObject.optString("Text");
        Image = jsonObject.optString("Image");

        Extra = jsonObject.optString("Extra");
        // A missing or empty Extra skips parsing. For a malformed Extra, the exception is printed
        // and data, type and priority stay null, null and 0.
        if (!TextUtils.isEmpty(Extra))
        {
            JSONObject data;
            try
            {
                data = new JSONObject(Extra);
                this.data = data.optString("data");
                this.type = data.optString("type");
                this.priority = data.optInt("priority");
            }
            catch (JSONException e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Sorts higher priority first. An item with priority 5 compared with one of priority 2 returns
     * -1, so it comes first. Equal priorities return 0.
     */
    @Override
    public int compareTo(ComicSquareAdItem o)
    {
        if (o.priority  < this.priority) {
            return -1;
        } else if (o.priority > this.priority) {
            return 1;
        }
        return 0;
    }
}
