/*
 * Plain public fields that a response parser fills and callers read directly; the class holds no
 * logic or checks.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import org.json.JSONObject;

/**
 * Parsed answer of a charge request. Result 0 is success; Data holds what the request returned
 * (a product list, an order, a raw JSON object, ...), so readers cast it to what they asked for.
 */
public class ReChargeRespItem {
    public int Result;
    public String Message;
    public String Tips;
    /**
     * Casting it to the wrong type throws ClassCastException.
     */
    public Object Data;
    public String OrderId;
    public int PayType;
    public String AppId;
    public JSONObject Promotion;
}
