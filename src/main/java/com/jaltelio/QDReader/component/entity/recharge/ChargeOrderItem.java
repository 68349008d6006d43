/*
 * Order record with a pay type, a status, an order id, a raw data string, a result code, a message
 * and a promotion JSON object.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import org.json.JSONObject;

public class ChargeOrderItem
{
	public int PayType;
	public int Status;//0:待支付，1：已支付，-1：已取消
	public String OrderId;
	public String Data;//json
	public int Result;
	public String Message;
	public JSONObject Promotion;

	public ChargeOrderItem()
	{

	}

	/**
	 * Promotion is not a parameter and stays null until assigned.
	 */
	public ChargeOrderItem(int PayType,int Status, String OrderId, String Data, int Result, String Message)
	{
		this.PayType =PayType;
		this.Status = Status;
		this.OrderId = OrderId;
		this.Data = Data;
		this.Result = Result;
		this.Message = Message;
	}

}
