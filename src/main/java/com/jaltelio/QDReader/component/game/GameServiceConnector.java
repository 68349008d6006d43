package com.jaltelio.QDReader.component.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.HashMap;

/**
 * Keeps one connection per Context and publishes the bound interface in the static service field.
 */
public class GameServiceConnector {

	public static IGameCommunicate service = null;

	private static HashMap<Context, DelegatingServiceConnection> connections = new HashMap<Context, DelegatingServiceConnection>();

	public static boolean bindToService(Context paramContext, ServiceConnection paramServiceConnection) {
		try {
			// Started as well as bound, so the service outlives unbinding until stopped; flag 0
			// means bind does not create it.
			paramContext.startService(new Intent(paramContext, GameCommunicateService.class));
			DelegatingServiceConnection delegatingServiceConnection = new DelegatingServiceConnection(paramServiceConnection);
			// Binding the same Context again replaces the stored connection, so the earlier one
			// can no longer be unbound here.
			connections.put(paramContext, delegatingServiceConnection);
			return paramContext.bindService(new Intent().setClass(paramContext, GameCommunicateService.class), delegatingServiceConnection, 0);
		} catch (Exception exception) {
			Log.e("bindToService", exception.toString());
		}
		return false;
		
	}

	public static void unbindFromService(Context paramContext) {
		try {
			// Removing first means a second unbind for the same Context does nothing.
			DelegatingServiceConnection delegatingServiceConnection = connections.remove(paramContext);
			if (delegatingServiceConnection != null)
				paramContext.unbindService(delegatingServiceConnection);
		} catch (Exception exception) {
			Logger.exception(exception);
		}
	}

	private static class DelegatingServiceConnection implements ServiceConnection {
		ServiceConnection delegate;

		DelegatingServiceConnection(ServiceConnection paramServiceConnection) {
			this.delegate = paramServiceConnection;
		}

		@Override
		public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
			// Set before the delegate runs, so its callback can already use service.
			service = IGameCommunicate.Stub.asInterface(paramIBinder);
			if (this.delegate != null)
				this.delegate.onServiceConnected(paramComponentName, paramIBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName paramComponentName) {
			if (this.delegate != null)
				this.delegate.onServiceDisconnected(paramComponentName);
			// Cleared after the delegate runs, so service is still set during that callback.
			service = null;
		}
	}
}
