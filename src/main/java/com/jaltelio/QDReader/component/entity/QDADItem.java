/*
 * Describes one advertisement built from JSON. FROM_CONFIG and FROM_GLOBAL_AD read exactly the
 * same keys, and any other type only records FromType. Several fields are looked up under more
 * than one key spelling, trying the next spelling only when the previous one gave a blank value.
 * isValid then tells whether the ad has any text, image or description to show.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class QDADItem{
	public static final int FROM_CONFIG = 1;
	public static final int FROM_GLOBAL_AD = 3;
	
	public int FromType;
	/**
	 * 每个广告都一个唯一的Id
	 */
	public long Id;
	/**
	 * 广告用于展示的Imgae是一个URL
	 */
	public String ADImage;
	/**
	 * 广点展示的文本
	 */
	public String ADText;
	/**
	 * 广告位标识
	 */
	public String PositionMark;
	/**
	 * 广告被点击后采取的动作
	 */
	public String Action;
	/**
	 * 类名称
	 */
	public String ClassName;
	/**
	 * 跳转到应用 的下载链接
	 */
	public String downloadUrl;
	/**
	 * 活动Url
	 */
	public String ActionUrl;
	/**
	 * 广告描述
	 */
	public String description;
	/**
	 * 图片宽
	 */
	public int width;
	/**
	 * 图片高
	 */
	public int height;
	/**
	 * 控制原生广告按钮显示内容
	 */
	public String Col;
	/**
	 * 请求广告时，服务端返回的消息
	 */
	public String Message;
	/**
	 * 气泡内容
	 */
	public String BubbleField;
	
	/**
	 * BookId and mOrder are not set by the JSON constructor and must be assigned directly.
	 */
	public long BookId;
	
	public int mOrder;//排序位置，区分广告
	
	public QDADItem(){
		
	}

	/**
	 * A null joData leaves every field at its default, including FromType at 0.
	 */
	public QDADItem(JSONObject joData, int fromType)
	{
		if (joData != null)
		{
			FromType = fromType;
			if(fromType == FROM_CONFIG) {
				Id = joData.optLong("Id");

				ADImage = joData.optString("ADImage");
				// For example, {"Image":"a.png"} with no "ADImage" gives an empty string first,
				// which is blank, so ADImage becomes "a.png".
				if(FormatUtils.isBlank(ADImage)){
					ADImage = joData.optString("Image");
				}
				ADText = joData.optString("ADText");
				if(FormatUtils.isBlank(ADText)){
					ADText = joData.optString("Text");
				}
				PositionMark = joData.optString("PositionMark");
				Action = joData.optString("Action");
				ClassName = joData.optString("ClassName");

				// Without an "Extra" object, downloadUrl, ActionUrl and description stay null, and
				// width and height stay 0.
				JSONObject extra = joData.optJSONObject("Extra");
				if (extra != null) {
					downloadUrl = extra.optString("downloadUrl");
					ActionUrl = extra.optString("actionUrl");
					// Tries "actionUrl", then "ActionUrl", then "Actionurl". Whatever the last
					// lookup returns is kept, which is an empty string if none is present.
					if (FormatUtils.isBlank(ActionUrl)) {
						ActionUrl = extra.optString("ActionUrl");
					}
					if (FormatUtils.isBlank(ActionUrl)) {
						ActionUrl = extra.optString("Actionurl");
					}

					description = extra.optString("description");
					if(FormatUtils.isBlank(description)){
						description = extra.optString("Description");
					}
					
					width = extra.optInt("width");
					height = extra.optInt("height");
				}

				BubbleField = joData.optString("BubbleField");

			}

			// Same reads as the FROM_CONFIG branch; a change to one branch must be made in the
			// other to keep both types parsed alike.
			if (fromType == FROM_GLOBAL_AD) {
				Id = joData.optLong("Id");
				
				ADImage = joData.optString("ADImage");
				if(FormatUtils.isBlank(ADImage)){
					ADImage = joData.optString("Image");
				}
				ADText = joData.optString("ADText");
				if(FormatUtils.isBlank(ADText)){
					ADText = joData.optString("Text");
				}
				PositionMark = joData.optString("PositionMark");
				Action = joData.optString("Action");
				ClassName = joData.optString("ClassName");

				JSONObject extra = joData.optJSONObject("Extra");
				if (extra != null) {
					downloadUrl = extra.optString("downloadUrl");
					ActionUrl = extra.optString("actionUrl");
					if (FormatUtils.isBlank(ActionUrl)) {
						ActionUrl = extra.optString("ActionUrl");
					}
					if (FormatUtils.isBlank(ActionUrl)) {
						ActionUrl = extra.optString("Actionurl");
					}

					description = extra.optString("description");
					if(FormatUtils.isBlank(description)){
						description = extra.optString("Description");
					}
					
					width = extra.optInt("width");
					height = extra.optInt("height");
				}

				BubbleField = joData.optString("BubbleField");
			}
		}
	}

	/**
	 * False only when description, ADImage and ADText are all blank according to
	 * FormatUtils.isBlank. Any one non-blank value makes the ad valid.
	 */
	public boolean isValid() {
		return !(FormatUtils.isBlank(description) && FormatUtils.isBlank(ADImage) && FormatUtils.isBlank(ADText));
	}
}
