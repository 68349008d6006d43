/*
 * Static helper that starts and binds GameCommunicateService for a Context and publishes the
 * connected IGameCommunicate in the static service field. Each bind wraps the caller's
 * ServiceConnection in a DelegatingServiceConnection. The wrapper is remembered per Context, so
 * unbindFromService can pass the same object to unbindService. The wrapper sets service before
 * forwarding onServiceConnected and clears it after forwarding onServiceDisconnected.
 */
package com.jaltelio.QDReader.component.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.HashMap;

public class GameServiceConnector {

	/**
	 * This field is null until a connection arrives and becomes null again after a disconnect, so
	 * callers must check it before use.
	 */
	public static IGameCommunicate service = null;

	private static HashMap<Context, DelegatingServiceConnection> connections = new HashMap<Context, DelegatingServiceConnection>();

	public static boolean bindToService(Context context, ServiceConnection connection) {
		try {
			// bindService is called with flags 0, which omits BIND_AUTO_CREATE. The service is
			// therefore started first so that it exists for the binding.
			context.startService(new Intent(context, GameCommunicateService.class));
			DelegatingServiceConnection delegatingServiceConnection = new DelegatingServiceConnection(connection);
			// Only one wrapper is kept per Context: binding again from the same Context replaces
			// the stored one.
			connections.put(context, delegatingServiceConnection);
			return context.bindService(new Intent().setClass(context, GameCommunicateService.class), delegatingServiceConnection, 0);
		} catch (Exception exception) {
			Log.e("bindToService", exception.toString());
		}
		return false;
		
	}

	public static void unbindFromService(Context context) {
		try {
			// The entry is removed first, so an unknown or already unbound Context does nothing.
			DelegatingServiceConnection delegatingServiceConnection = connections.remove(context);
			if (delegatingServiceConnection != null)
				context.unbindService(delegatingServiceConnection);
		} catch (Exception exception) {
			Logger.exception(exception);
		}
	}

	private static class DelegatingServiceConnection implements ServiceConnection {
		ServiceConnection delegate;

		DelegatingServiceConnection(ServiceConnection connection) {
			this.delegate = connection;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IGameCommunicate.Stub.asInterface(binder);
			if (this.delegate != null)
				this.delegate.onServiceConnected(name, binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (this.delegate != null)
				this.delegate.onServiceDisconnected(name);
			service = null;
		}
	}
}
