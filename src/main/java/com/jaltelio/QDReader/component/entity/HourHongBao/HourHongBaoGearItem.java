/*
 * Parses one gear option from JSON: type, count, amount and two display texts, each with a fixed
 * fallback. A null object takes the same values as missing keys, so both paths give TYPE_NORMAL,
 * 20, 200 and empty strings.
 */
package com.jaltelio.QDReader.component.entity.HourHongBao;

import org.json.JSONObject;

public class HourHongBaoGearItem {
	/**
	 * This is not final, so it is a mutable static, and the default for mType uses whatever value
	 * it holds at construction time.
	 */
	public static int TYPE_NORMAL = 1;

	private int mType;
	private int mNum;
	private int mAmount;
	private String mSolgan;
	private String mPresent;

	public HourHongBaoGearItem(JSONObject object){
		if(object != null){
			mType = object.optInt("Type",TYPE_NORMAL);
			mNum = object.optInt("Num",20);
			mAmount = object.optInt("Amount",200);
			mSolgan = object.optString("BenifitDoc","");
			mPresent = object.optString("ExtDoc","");
		}else{
			defaultInit();
		}
	}

	private void defaultInit(){
		mType = TYPE_NORMAL;
		mNum = 20;
		mAmount = 200;
		mSolgan = "";
		mPresent = "";
	}

	public int getType(){
		return mType;
	}

	public int getNum(){
		return mNum;
	}

	public int getAmount(){
		return mAmount;
	}

	public String getSolgan(){
		return mSolgan;
	}

	public String getPresent(){
		return mPresent;
	}

}
