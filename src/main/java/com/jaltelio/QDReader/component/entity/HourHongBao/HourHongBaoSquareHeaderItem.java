/*
 * Holds the hongbao square header state: open time, marquee messages, total amount, status, texts
 * before and after opening, and remaining grab count. The constructor delegates to update, which
 * can later be called again with fresh JSON to refresh the same instance in place. The marquee
 * list is cleared and refilled rather than replaced, so a list reference taken earlier from
 * getMarqueeMessage sees the new messages. Setters let callers adjust amount, status and remaining
 * grabs locally between updates.
 */
package com.jaltelio.QDReader.component.entity.HourHongBao;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HourHongBaoSquareHeaderItem {
	private long mOpenTime; //开抢时间
	private ArrayList<String> mMarqueeMessage; //跑马灯内容
	private int mTotalAmount; //红包总金额
	private int mStatus; //状态
	private String mBeforeOpenStr; //打开前的文字
	private String mAfterOpenStr; //打开后的文字
	private int mLeftGrabTimes; //剩余抢红包次数

	public HourHongBaoSquareHeaderItem(JSONObject object){
		if(object != null){
			update(object);
		}else{
			defaultInit();
		}
	}

	public void update(JSONObject object){
		// A null object is ignored, keeping all previous values.
		if(object != null){
			// A missing StartTime falls back to the current time, so the header counts as opening
			// now.
			mOpenTime = object.optLong("StartTime",System.currentTimeMillis());
			// The list is created on the first update and reused on later ones.
			if(mMarqueeMessage == null){
				mMarqueeMessage = new ArrayList<>();
			}else{
				mMarqueeMessage.clear();
			}
			//加入跑马灯内容
			JSONArray messageArray = object.optJSONArray("MessageLoop");
			// Elements are added in array order, and a null entry becomes "". An absent or empty
			// MessageLoop leaves the list empty.
			if(messageArray != null && messageArray.length() > 0){
				for(int i = 0 ; i< messageArray.length(); i ++){
					mMarqueeMessage.add(messageArray.optString(i,""));
				}
			}
			mTotalAmount = object.optInt("TotalAmount",0);
			mBeforeOpenStr = object.optString("BeforeDoc","");
			mAfterOpenStr = object.optString("AfterDoc","");
			mStatus = object.optInt("Status",0);
			mLeftGrabTimes = object.optInt("LeftGrabTimes",0);
		}
	}

	private void defaultInit(){
		mOpenTime = System.currentTimeMillis();
		mMarqueeMessage = new ArrayList<>();
		mTotalAmount = 0;
		mStatus = 0;
		mBeforeOpenStr = "";
		mAfterOpenStr = "";
		mLeftGrabTimes = 0;
	}

	public long getOpenTime(){
		return mOpenTime;
	}

	public ArrayList<String> getMarqueeMessage(){
		return mMarqueeMessage;
	}

	public int getTotalAmount() {
		return mTotalAmount;
	}

	public void setTotalAmount(int totalAmount) {
		mTotalAmount = totalAmount;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public String getBeforeOpenStr() {
		return FormatUtils.isBlank(mBeforeOpenStr)?"":mBeforeOpenStr;
	}

	public String getAfterOpenStr() {
		return FormatUtils.isBlank(mAfterOpenStr)?"":mAfterOpenStr;
	}

	public int getLeftGrabTimes() {
		return mLeftGrabTimes;
	}

	public void setLeftGrabTimes(int leftGrabTimes) {
		mLeftGrabTimes = leftGrabTimes;
	}
}
