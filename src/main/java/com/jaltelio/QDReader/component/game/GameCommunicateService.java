/*
 * Bound service that answers IGameCommunicate calls through its stub and keeps its state in
 * QDConfig settings rather than in fields. Callers get the binder from onBind. consumePoint and
 * clearPoint read and reset the game center point flag, and syncKeyVersion copies the point
 * version into a per-key setting.
 */
package com.jaltelio.QDReader.component.game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

public class GameCommunicateService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	Binder binder = new IGameCommunicate.Stub() {

		@Override
		public String getServiceUrl() throws RemoteException {
			return Urls.getH5GameDebugUrl();
		}

		@Override
		public boolean consumePoint() throws RemoteException {
			// Returns true only when the stored flag parses to exactly 1. The default 0 or any
			// other number gives false, and a non-integer value makes parseInt throw.
			boolean hasPoint = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingGameCenterPoint", String.valueOf(0))) == 1;
			// The flag is reset on every call, so a point can be consumed once: a second call
			// returns false until the flag is set to 1 again.
			QDConfig.getInstance().SetSetting("SettingGameCenterPoint", String.valueOf(0));
			return hasPoint;
		}

		@Override
		public void clearPoint() throws RemoteException {
			QDConfig.getInstance().SetSetting("SettingGameCenterPoint", String.valueOf(0));
		}

		@Override
		public void syncKeyVersion() throws RemoteException {
			String latestKeyname = QDConfig.getInstance().GetSetting("SettingGameCenterKeyName", "");
			// Without a key name there is no Find_ setting to update, so nothing happens.
			if(!FormatUtils.isBlank(latestKeyname)){
				int version = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingGameCenterPointVersion", "0"));
				int alreadyKnownVersion = Integer.parseInt(QDConfig.getInstance().GetSetting("Find_"+latestKeyname, "0"));
				// Example: with key name abc, version 3 and Find_abc at 2, Find_abc is set to 3.
				// Equal versions leave it untouched.
				if(version != alreadyKnownVersion){
					QDConfig.getInstance().SetSetting("Find_"+latestKeyname, String.valueOf(version));
				}
			}
		}
	};
}
