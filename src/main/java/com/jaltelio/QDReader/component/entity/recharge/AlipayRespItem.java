/*
 * Response holder with a result code, tip texts, a tip URL, a message and a list of charge
 * products. The public fields are either set one by one after the empty constructor or all at once
 * through the full one.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import java.util.ArrayList;

public class AlipayRespItem extends ReChargeRespItem
{
	public int Result;
	public String Tips;
	public String GoodsTip;
	public String TipsUrl;
	public ArrayList<ChargeProductItem> Data;
	public String Message;

	public AlipayRespItem()
	{

	}

	public AlipayRespItem(int Result, String Tips, String GoodsTip, String TipsUrl, ArrayList<ChargeProductItem> Data, String Message)
	{
		this.Result = Result;
		this.Tips = Tips;
		this.GoodsTip = GoodsTip;
		this.TipsUrl = TipsUrl;
		this.Data = Data;
		this.Message = Message;
	}

}
