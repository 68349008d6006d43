/*
 * Lazily built singleton whose channelType is fixed from AppState's platform id and version. It is
 * 2 only for platform 36 with version 3, and 1 in every other case.
 */
package com.ixlefen.pay.core.utils;

public class DeviceProfile {
	
	public int channelType;
	
	private static DeviceProfile instance;
	
	private DeviceProfile(){
		if(AppState.platformId == 36 && AppState.platformVersion == 3)
			channelType = 2;
		else if(AppState.platformId == 43 && AppState.platformVersion == 3)
			channelType = 1;
		else if(AppState.platformId == 41 && AppState.platformVersion == 3)
			channelType = 1;
		else if(AppState.platformId == 44 && AppState.platformVersion == 2)
			channelType = 1;
		else
			channelType = 1;	
	}
	
	public static DeviceProfile getInstance(){
		// AppState must be filled before the first call; later changes to it don't alter the
		// cached channelType.
		if(instance == null)
			instance = new DeviceProfile();
		return instance;
	}
}
