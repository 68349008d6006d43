/*
 * Gson-mapped result of buying comic sections: the comic id, buy type, amount consumed, and the
 * lists of bought and unbought section ids.
 */
package com.jaltelio.QDReader.comic.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QDBuyComicSectionResult {
    @SerializedName("CmId")
	public String comicId;
    @SerializedName("BuyType")
	public int buyType;
	@SerializedName("Comsume")
	public int cost;
	/**
	 * Section ids are strings. For example, a partial purchase could list two ids here and one id
	 * in the unbought list.
	 */
	@SerializedName("BoughtSections")
	public List<String> sectionIdListSuccess;
	@SerializedName("UnBoughtSections")
	public List<String> sectionIdListRemain;
	@Expose(serialize = false, deserialize = false)
	public boolean buyAll;
}
