/*
 * Wraps the Data object of a reward reply in a TicketItem tagged "1" or "0" by the method called,
 * or in a DaShangItem. Absent Data is passed on as null.
 */
package com.jaltelio.QDReader.component.bll;

import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;

import org.json.JSONObject;

public class RewardTicketParser {


	public static TicketItem parseTicketType1 (JSONObject json) {
	    return new TicketItem(json.optJSONObject("Data"), "1");
	}

    public static TicketItem parseTicketType0 (JSONObject json) {
        return new TicketItem(json.optJSONObject("Data"), "0");
    }
    
    public static DaShangItem parseDaShangItem (JSONObject json) {
    	return new DaShangItem(json.optJSONObject("Data"));
    }
  
}
