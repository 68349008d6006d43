/*
 * Named group of charge ways with an id, an action URL and action text, and its list of modes.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import java.util.ArrayList;

public class ChargeWayGroupItem
{
	public int GroupId;
	public String GroupName;
	public String ActionUrl;
	public String ActionText;
	public ArrayList<ChargeWayItem> Modes;

}
