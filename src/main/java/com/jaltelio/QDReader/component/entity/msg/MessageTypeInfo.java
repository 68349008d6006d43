/*
 * Holds one message-type record read from a JSON object with opt getters, so absent keys leave 0
 * or an empty string rather than throwing. NoticeMode is meant to be compared against the
 * NOTICEMODE_ constants.
 */
package com.jaltelio.QDReader.component.entity.msg;

import org.json.JSONObject;

//消息类型单条记录
public class MessageTypeInfo {

	/**
	 * 消息类型
	 */
	public long TypeId;
	/**
	 * 消息类型
	 */
	public int Type;
	public String AggregateText;
	public long Id;
	public String Name;
	public String Text;
	/**
	 * 消息提醒方式
	 */
	public int NoticeMode;
	public String Url;
	public int Limit;
	/**
	 * 开始时间
	 */
	public long BeginTime;
	/**
	 * 结束时间
	 */
	public long EndTime;

	/**
	 * These three values are the known NoticeMode codes; a missing "NoticeMode" key reads as 0,
	 * which equals NOTICEMODE_NUMBER.
	 */
	public static final int NOTICEMODE_NUMBER = 0;// 数字
	public static final int NOTICEMODE_REDPOINT = 1;// 小红点
	public static final int NOTICEMODE_PLOYMERIC = 2;

	public MessageTypeInfo(JSONObject messageTypejsonObj) {
		TypeId = messageTypejsonObj.optLong("TypeId");
		NoticeMode = messageTypejsonObj.optInt("NoticeMode");
		Type = messageTypejsonObj.optInt("Type");
		AggregateText = messageTypejsonObj.optString("Name");
		Id = messageTypejsonObj.optLong("Id");
		Name = messageTypejsonObj.optString("Name");
		Text = messageTypejsonObj.optString("Text");
		Url = messageTypejsonObj.optString("Url");
		Limit = messageTypejsonObj.optInt("Limit");
		BeginTime = messageTypejsonObj.optLong("BeginTime");
		EndTime = messageTypejsonObj.optLong("EndTime");
	}



}
