/*
 * Plain holder for one game entry. The constructor sets type, title, key, url, icon and
 * description, while package name, update time and install time are set later through setters.
 * priority is a public field that starts at -1. Two entries are equal when their keys are equal,
 * whatever their other fields.
 */
package com.jaltelio.QDReader.component.game;

public class GameInfo {
	private int type;
	private String title;
	private String key;
	private String url;
	private String iconUrl;
	private String description;
	public int priority = -1;
	private long updateTime;
	private long installTime;
    private String packageName;
	public GameInfo(int type, String text, String key, String url,String icon,String description) {
		super();
		this.type = type;
		this.title = text;
		this.key = key;
		this.url = url;
		this.iconUrl = icon;
		this.description = description;
	}
	public int getType() {
		return type;
	}
	public String getTitle() {
		return url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public String getUrl() {
		return title;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getKey() {
		return key;
	}
	public String getDescription() {
		return description;
	}
	
    @Override
    public boolean equals(Object o){
    	// Keys are compared with String.equals, so a null key on this object throws
    	// NullPointerException. Any argument that isn't a GameInfo, including null, gives false.
    	if(o instanceof GameInfo){
    		return getKey().equals(((GameInfo)o).getKey());
    	}else{
    		return false;
    	}
    }
}
