/*
 * Holds one comment under a microblog post: author user, text, creation time, like count and
 * state, quoted parent nickname, id, and an essence flag given by the caller. User fields come
 * from the nested UserInfo object through MicroBlogBaseUser and are exposed by delegate getters.
 * setPraised keeps the like flag and the like count in step locally.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.entity.QDCommonItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class MicroBlogCommentItem extends QDCommonItem {
	protected MicroBlogBaseUser userItem;
	protected String content;
	protected long time;
	protected int praiseCount;
	protected boolean isPraised;
	protected String quoteUserName;
	protected long id;
	protected boolean isEssence;

	public MicroBlogCommentItem(JSONObject object,int index,boolean essence) {
		// The essence flag comes from the caller, not the JSON, and is kept on both paths.
		this.isEssence = essence;
		if(object != null){
			// The nested user gets index -1. A missing UserInfo still builds a user with default
			// fields. userItem is assigned on both paths, so the delegate getters need no null
			// checks.
			userItem = new MicroBlogBaseUser(object.optJSONObject("UserInfo"),-1);
			id = object.optLong("Id", 0);
			content = object.optString("Content", "");
			time = object.optLong("CreateTime", 0);
			praiseCount = object.optInt("LikeCount", 0);
			isPraised = object.optInt("IsLike", 0) == 1 ? true : false;
			quoteUserName = object.optString("ParentNickName", "");
		}else{
			userItem = new MicroBlogBaseUser(null,-1);
		}
	}

	public long getUserId(){
		return userItem.getUserId();
	}

	public String getUserName(){
		return userItem.getUserName();
	}

	public String getUserHeadImg(){
		return userItem.getUserIcon();
	}

	public String getContent() {
		return FormatUtils.isBlank(content)?"":content;
	}

	public long getTime(){
		return time;
	}

	public String getTimeStr(){
		// Formatting is delegated to DateFormatUtil2, using the raw CreateTime value.
		return DateFormatUtil2.formatTime(time);
	}

	public int getPraiseCount(){
		return praiseCount;
	}

	public long getId() {
		return id;
	}

	public boolean isPraised(){
		return isPraised;
	}

	/**
	 * This works like setChased: liking at 3 gives 4, and unliking at 0 gives -1, which is clamped
	 * to 0. The previous flag is not consulted.
	 */
	public void setPraised(boolean isPraised){
		this.isPraised = isPraised;
		//根据点赞状态改变点赞数量
		if(this.isPraised){
			praiseCount++;
		}else {
			praiseCount--;
		}
		if (praiseCount < 0) praiseCount = 0;
	}

	public boolean isEssence() {
		return isEssence;
	}

	public String getQuoteUserName() {
		return quoteUserName;
	}
}
