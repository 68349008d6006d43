/*
 * Looks up message type settings from the JSON stored under SettingMessageConfig. The UIInfo array
 * is parsed lazily into a map keyed by TypeId and the TypeInfo array into one keyed by Type; both
 * stay cached until saveConfig stores new JSON and drops them, while the ADInfo array is parsed
 * again on every call. loadTypes can replace the UI map directly without storing anything.
 */
package com.jaltelio.QDReader.component.msg;

import com.jaltelio.QDReader.component.entity.msg.MessageTypeInfo;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageTypeManager
{
	private android.support.v4.util.LongSparseArray<MessageTypeInfo> uiTypes;
	private android.support.v4.util.LongSparseArray<MessageTypeInfo> typeInfos;
	private static MessageTypeManager instance;

	private MessageTypeManager(){
	}

	public static MessageTypeManager getInstance(){
		if (instance == null) {
			instance = new MessageTypeManager();
		}
		return instance;
	}

	/**
	 * 加载类型列表
	 *
	 * @param types 类型列表
	 */
	public void loadTypes(JSONArray types)
	{
		// A null array leaves the current map unchanged; the new map is built in full before it is
		// swapped in, and for a repeated TypeId the later entry wins.
		if (types != null) {
			android.support.v4.util.LongSparseArray<MessageTypeInfo> uis = new android.support.v4.util.LongSparseArray<MessageTypeInfo>();
			for (int i = 0; i < types.length(); i++) {
				MessageTypeInfo info = new MessageTypeInfo(types.optJSONObject(i));
				uis.put(info.TypeId, info);
			}
			this.uiTypes = uis;
		}
	}

	/**
	 * 获得消息的ui类型信息
	 * 如果没有加载 则从配置中加载
	 */
	private android.support.v4.util.LongSparseArray<MessageTypeInfo> getUiTypes()
	{
		// An empty or unparsable setting, or a missing UIInfo array, throws inside the try, so an
		// empty map, or the entries read before the failure, is cached and kept until saveConfig
		// or loadTypes replaces it.
		if (uiTypes == null)
		{
			uiTypes = new android.support.v4.util.LongSparseArray<MessageTypeInfo>();
			try
			{
				JSONObject config = new JSONObject(QDConfig.getInstance().GetSetting("SettingMessageConfig", ""));
				JSONArray typesArray = config.optJSONArray("UIInfo");
				for (int i = 0; i < typesArray.length(); i++)
				{
					MessageTypeInfo info = new MessageTypeInfo(typesArray.optJSONObject(i));
					uiTypes.put(info.TypeId, info);
				}
			} catch (Exception ex) {
				Logger.exception(ex);
			}
		}
		return uiTypes;
	}

	/**
	 * 获得消息聚合的类型信息
	 */
	private android.support.v4.util.LongSparseArray<MessageTypeInfo> getTypeInfos()
	{
		if (typeInfos == null)
		{
			typeInfos = new android.support.v4.util.LongSparseArray<MessageTypeInfo>();
			try
			{
				JSONObject config = new JSONObject(QDConfig.getInstance().GetSetting("SettingMessageConfig", ""));
				JSONArray typesArray = config.optJSONArray("TypeInfo");
				for (int i = 0; i < typesArray.length(); i++)
				{
					MessageTypeInfo info = new MessageTypeInfo(typesArray.optJSONObject(i));
					// Keyed by Type rather than TypeId, unlike the UI map.
					typeInfos.put(info.Type, info);
				}
			} catch (Exception ex) {
				Logger.exception(ex);
			}
		}
		return typeInfos;
	}

	/**
	 * 获得所有的ad类型信息
	 */
	private ArrayList<MessageTypeInfo> getAdInfos()
	{
		ArrayList<MessageTypeInfo> adTypes = new ArrayList<MessageTypeInfo>();
		try
		{
			JSONObject config = new JSONObject(QDConfig.getInstance().GetSetting("SettingMessageConfig", ""));
			JSONArray typesArray = config.optJSONArray("ADInfo");
			for (int i = 0; i < typesArray.length(); i++)
			{
				MessageTypeInfo info = new MessageTypeInfo(typesArray.optJSONObject(i));
				adTypes.add(info);
			}
		} catch (Exception ex) {
			Logger.exception(ex);
		}

		return adTypes;
	}

	/**
	 * 获得消息通知类型
	 *
	 * @param type 消息类型
	 */
	public int getNoticeMode(long type)
	{
		MessageTypeInfo info = getUiTypes().get(type, null);
		// Returns 0 when the type is unknown or the config failed to load.
		return info != null ? info.NoticeMode : 0;
	}


	/**
	 * 获得消息聚合文本
	 */
	public String getAggregateText(int type)
	{
		MessageTypeInfo info = getTypeInfos().get(type, null);
		return info != null ? info.AggregateText : "";
	}

	/**
	 * 获得该消息类型下的广告类型
	 */
	public ArrayList<MessageTypeInfo> getAdInfosForType(long type)
	{
		ArrayList<MessageTypeInfo> adInfos = new ArrayList<MessageTypeInfo>();
		// Parses the config again on each call and keeps only ads whose TypeId equals type; a load
		// failure yields an empty list.
		ArrayList<MessageTypeInfo> allAds = getAdInfos();
		for (int i = 0; i < allAds.size(); i++)
		{
			MessageTypeInfo info = allAds.get(i);
			if ((info != null) && (info.TypeId == type))
			{
				adInfos.add(info);
			}
		}
		return adInfos;
	}

	/**
	 * 保存配置
	 */
	public void saveConfig(JSONObject config)
	{
		// The stored setting is updated and the caches are cleared, so they are read again from it.
		QDConfig.getInstance().SetSetting("SettingMessageConfig", config.toString());
		uiTypes = null;
		typeInfos = null;
	}

	/**
	 * 已经加载了 类型
	 */
	public boolean hasUiTypes(){
		// Triggers the lazy load, so it reports false when the config has no UIInfo entries.
		return getUiTypes().size()>0;
	}
}
