/*
 * A feed topic entry filled through setters rather than JSON; getters turn blank strings into "".
 * getType is overridden to return ShowType, so the show type set by callers is also the item's
 * type code. getTitle appends a full-width colon when a description follows: Title "News" with
 * Desc "today" gives "News：", while an empty Desc gives "News".
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.entity.QDCommonItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

public class MicroBlogFeedHandpickedItem extends QDCommonItem {

	/**
	 * A fixed tag string with no setter or getter.
	 */
	private String Col = "feedtopic";
	private String Title;
	private String Icon;
	private String ActionUrl;
	private String Desc;
	private int Pos;
	private int ShowType;

	public String getIcon() {
		return FormatUtils.isBlank(Icon) ? "" : Icon;
	}

	public void setIcon(String Icon) {
		this.Icon = Icon;
	}

	public String getTitle() {
		if (FormatUtils.isBlank(Title))
			return "";
		if (FormatUtils.isBlank(Desc))
			return Title;
		return String.format("%1$s：", Title);
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getDesc() {
		return FormatUtils.isBlank(Desc) ? "" : Desc;
	}

	public void setDesc(String Desc) {
		this.Desc = Desc;
	}

	public String getActionUrl() {
		return ActionUrl;
	}

	public void setActionUrl(String ActionUrl) {
		this.ActionUrl = ActionUrl;
	}

	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int ShowType) {
		this.ShowType = ShowType;
	}

	public int getPos() {
		return Pos;
	}

	public void setPos(int Pos) {
		this.Pos = Pos;
	}

	private String TailDesc; //尾巴描述

	@Override
	public int getType() {
		return getShowType();
	}

	public String getTailDesc() {
		return TailDesc;
	}

	public void setTailDesc(String TailDesc) {
		this.TailDesc = TailDesc;
	}
}
