/*
 * Holds one child entry under a discovery card, parsed from JSON. Col is not read from JSON; the
 * parent DiscoveryItem sets it to its own CardId.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class DiscoveryChildItem {

    public String Col;
    public String ShowName;
    public String IconUrl;
    public String ActionUrl;
    public String Content;
    public String Description;

    public DiscoveryChildItem() {
    }

    public DiscoveryChildItem(JSONObject object) {
        ShowName = object.optString("ShowName");
        IconUrl = object.optString("IconUrl");
        ActionUrl = object.optString("ActionUrl");
        Content = object.optString("Content");
        Description = object.optString("Description");
    }

}
