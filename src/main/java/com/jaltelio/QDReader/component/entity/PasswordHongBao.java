/*
 * Holds one password red packet's password, expiry time and status, read from JSON and written
 * back with the same three keys, so parseToJSON's output can be parsed again.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordHongBao {
	private String password;
	private long expiredTime;
	private int status;
	
	public PasswordHongBao() {

	}
	
	/**
	 * A null object leaves password null and both numbers at 0, whereas a missing key gives an
	 * empty password.
	 */
	public PasswordHongBao(JSONObject json) {
		parseFromJSON(json);
	}
	
	private void parseFromJSON(JSONObject js) {
		if (js != null) {
			setPassword(js.optString("Password"));
			setExpiredTime(js.optLong("ExpiredTime"));
			setStatus(js.optInt("Status"));
		}
	}
	
	/**
	 * Returns null if a put throws, which PasswordHongBaoList then places into its array as is.
	 */
	public JSONObject parseToJSON() {
		JSONObject js = null;
		try {
			js = new JSONObject();
			js.put("Password", password);
			js.put("Status", status);
			js.put("ExpiredTime", expiredTime);
		} catch (JSONException e) {
			Logger.exception(e);
			js = null;
		}
		return js;
	}

	
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getExpiredTime() {
		return expiredTime;
	}
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
