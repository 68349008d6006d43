/*
 * Keeps a process-wide handle to the audio player service and one connection proxy per context.
 * bindService starts the service and then binds through a proxy. When the proxy connects, it
 * stores the converted interface in the static field before forwarding to the caller. On
 * disconnect, it forwards first and then clears the field. unbindService removes the proxy stored
 * for a context and unbinds it.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jaltelio.QDReader.audiobook.IAudioPlayerService;

import java.util.HashMap;

public class AudioPlayerHolder {
	//由连接的程序控制
	public static IAudioPlayerService service = null; 
	private static HashMap<Context, ServiceConnectionProxy> sConnectionMap = new HashMap<Context, ServiceConnectionProxy>();
	
	public static boolean bindService(final Context context, final ServiceConnection callback){
		boolean bindBoolean = false;
		try {
			Intent startIntent = new Intent(context, AudioPlayerService.class);
			// Starting the service first keeps it running apart from the binding, which uses flags
			// 0 and so does not create the service itself.
			context.startService(startIntent);
			ServiceConnectionProxy connection = new ServiceConnectionProxy(callback);
			// A second bind from the same context replaces the stored proxy, so a later unbind
			// releases only the latest one.
			sConnectionMap.put(context, connection);
			bindBoolean = context.bindService(new Intent().setClass(context,AudioPlayerService.class), connection, 0);
		} catch (Exception e) {
			Log.e("bindToService", e.toString());
		}
		return bindBoolean;
	}
	
	public static void unbindService(Context context) {
		try {
			ServiceConnectionProxy connection = sConnectionMap.remove(context);
			if (connection != null) {
				context.unbindService(connection);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 把 IBinder 转换为 IAudioPlayerService，并把连接回调转发给调用方
	 */
	private  static class ServiceConnectionProxy implements ServiceConnection{
		ServiceConnection delegate;
		
		ServiceConnectionProxy(ServiceConnection delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder obj) {
			service = IAudioPlayerService.Stub.asInterface(obj);
			if(delegate != null){
				delegate.onServiceConnected(name, obj);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if(delegate != null){
				delegate.onServiceDisconnected(name);
			}
			service = null;
		}
	}
}
