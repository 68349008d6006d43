/*
 * Snapshots a NetworkInfo as a connected flag and a type, so a caller can compare the last seen
 * state with a new one through isSameAs and adopt it with update.
 */
package com.jaltelio.QDReader.component.msg;

import android.net.NetworkInfo;

/**
 * The connection the message socket last saw: whether one is up, and of which type.
 */
public class NetworkState
{
	private boolean available;
	private int type;

	/**
	 * A null info counts as no connection.
	 */
	public NetworkState(NetworkInfo info)
	{
		available = info != null && info.isConnected();
		type = info == null ? -1 : info.getType();
	}

	public boolean isAvailable()
	{
		return available;
	}

	public boolean isSameAs(NetworkState other)
	{
		// Both fields must match, so a change of type while still connected counts as a different
		// state.
		return other != null && available == other.available && type == other.type;
	}

	public void update(NetworkState other)
	{
		available = other.available;
		type = other.type;
	}
}
