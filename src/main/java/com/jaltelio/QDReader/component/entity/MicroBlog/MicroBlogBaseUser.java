/*
 * Parses a microblog user from JSON: id, name, avatar, follow flag, follower count, signature and
 * an AlgInfo string, plus the list index. Getters turn blank strings into "". setChased keeps the
 * follow flag and the follower count in step locally. Subclasses override getInformation,
 * getPopularity and getTitle to supply display text. Here information and popularity are never
 * assigned, so their base getters return "".
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.entity.QDCommonItem;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class MicroBlogBaseUser extends QDCommonItem{
	/**
	 * Codes for the dataType field set by subclasses; MicroBlogAuthorUser uses DATA_TYPE_AUTHOR.
	 */
	public static int DATA_TYPE_AUTHOR = 1; //作家信息
	public static int DATA_TYPE_SC_MASTER = 2;
	public static int DATA_TYPE_BRL_MASTER = 3;

	protected long userId;
	protected String userName;
	protected String userIcon;
	protected String information;
	protected String popularity;

	/**
	 * 是否已经被关注
	 */
	protected boolean beChased;
	protected long fansCount;
	protected String introduction;
	protected String titleStr;
	protected String algInfo;
	protected int index;

	public MicroBlogBaseUser(JSONObject object,int index) {
		if(object != null){
			userId = object.optLong("UserId",-1);
			userName = object.optString("Name","");
			userIcon = object.optString("HeadImage","");
			// IsFollow counts as followed only when it equals 1. Any other value or a missing key
			// means not followed.
			int c = object.optInt("IsFollow", 0);
			beChased = c == 1 ? true : false;
			// optInt reads the count as an int, which then widens to long.
			fansCount = object.optInt("FollowerCount", 0);
			introduction = object.optString("Sign", "");
			algInfo = object.optString("AlgInfo", "");
			this.index = index;
		}else{
			userId = -1;
			userName = "";
			userIcon = "";
			beChased = false;
			fansCount = 0;
			algInfo ="";
			this.index = 0;
		}
	}

	public long getUserId(){
		return userId;
	}

	public String getUserName(){
		return FormatUtils.isBlank(userName)?"":userName;
	}

	public String getUserIcon() {
		return FormatUtils.isBlank(userIcon)?"":userIcon;
	}

	public String getInformation() {
		return FormatUtils.isBlank(information)?"":information;
	}

	public String getPopularity() {
		return FormatUtils.isBlank(popularity)?"":popularity;
	}

	public long getFansCount(){
		return fansCount;
	}

	public boolean isBeChased() {
		return beChased;
	}

	/**
	 * Each call moves the count by one: following at 10 gives 11, and unfollowing at 0 gives -1,
	 * which is clamped back to 0. The previous flag is not consulted, so each call shifts the
	 * count even if the flag already had that value.
	 */
	public void setChased(boolean isChased){
		this.beChased = isChased;
		//判断关注状态改变关注数量
		if(this.beChased){
			fansCount ++;
		}else {
			fansCount --;
		}
		if (fansCount < 0) fansCount = 0;
	}

	/**
	 * Resolves a string resource through the app-wide context, for subclasses building display
	 * text.
	 */
	protected String getString(int resId){
		return AppContext.getInstance().getString(resId);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	public String getTitle(){
		return titleStr;
	}

	public String getIntroduction() {
		return FormatUtils.isBlank(introduction)? "":introduction;
	}
}
