/*
 * Lazily created single instance that holds a token string given through setToken.
 */
package com.jaltelio.QDReader.component.statistics;

public class AppConfigHolder {

	private static AppConfigHolder instance;

	private String token;

	private AppConfigHolder() {

	}

	public static AppConfigHolder getInstance() {
		if (instance == null) {
			instance = new AppConfigHolder();
		}
		return instance;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
