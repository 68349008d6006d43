/*
 * Parses one offer-wall game task from JSON, tolerating a missing icon array or prize object
 * through try blocks. A missing icon leaves sicon null, and a missing prize sets price to -1.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class WallOfferGameTaskItem {
    public int istage;

    public int ibagid;

    public String sname;

    public String sintroduction;

    public int iprizetype;
    
    /**
     * Is -1 when the "signprize" object or its "wood" value is missing or unreadable; otherwise it
     * holds that value.
     */
    public int price;

    public String sicon;

    public WallOfferGameTaskItem(JSONObject json) {
        istage = json.optInt("istage");
        ibagid = json.optInt("ibagid");
        sname = json.optString("sname");
        sintroduction = json.optString("sintroduction");
        iprizetype = json.optInt("iprizetype");
        try{
            // If "sicon" is absent, optJSONArray returns null and the call throws. The exception
            // is caught and printed, so construction continues with sicon null; an empty array
            // gives "".
            sicon = json.optJSONArray("sicon").optString(0);
        }catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
        try{
            // getJSONObject and getInt throw on missing or mistyped keys, which routes those cases
            // to the catch block.
            JSONObject json2 = json.getJSONObject("signprize");
            price = json2.getInt("wood");
        }catch(Exception ex){
            price = -1;
        }
    }
}
