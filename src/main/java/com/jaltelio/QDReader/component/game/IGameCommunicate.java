/*
 * Binder interface for the game service that includes both ends of the call. Stub is what a
 * service extends to answer calls, and ServiceProxy turns each method into a transaction on a
 * remote IBinder. The proxy writes the interface token and a transaction code; the stub checks the
 * token, runs the method and writes the reply; the proxy then reads any remote exception before
 * the result. Proxy and stub must agree on codes, token and parcel layout, so a new method needs a
 * new code and handling on both sides.
 */
package com.jaltelio.QDReader.component.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameCommunicate extends IInterface {
	
	public abstract String getServiceUrl() throws RemoteException;
	
	public boolean consumePoint() throws RemoteException;
	
	public void clearPoint() throws RemoteException;
	
	public abstract void syncKeyVersion() throws RemoteException;
	
	public static abstract class Stub extends Binder implements com.jaltelio.QDReader.component.game.IGameCommunicate {
		
		/**
		 * The proxy writes this string as the interface token and the stub checks it with
		 * enforceInterface, so both sides must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.jaltelio.QDReader.component.game.IGameCommunicate";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can find it within the same process.
			this.attachInterface(this, DESCRIPTOR); 
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and follow method order. Each proxy method sends
		 * the matching code, so the codes and the switch cases must stay in step.
		 */
		static final int TRANSACTION_getServiceUrl = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_consumePoint = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_clearPoint = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_syncKeyVersion = (IBinder.FIRST_CALL_TRANSACTION + 3);
		
		public static com.jaltelio.QDReader.component.game.IGameCommunicate asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process the stub itself is returned and calls are made directly;
			// otherwise a ServiceProxy sends them over the binder. A null binder gives null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IGameCommunicate))) {
				return ((IGameCommunicate) iin);
			}
			return new ServiceProxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION is the system's descriptor query, and it is answered without a
			// token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getServiceUrl: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getServiceUrl();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_consumePoint: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.consumePoint();
				reply.writeNoException();
				// Booleans travel as an int, 1 or 0, and the proxy reads any nonzero value as
				// true.
				reply.writeInt(result?1:0);
				return true;
			}
			case TRANSACTION_clearPoint: {
				data.enforceInterface(DESCRIPTOR);
				this.clearPoint();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_syncKeyVersion: {
				data.enforceInterface(DESCRIPTOR);
				this.syncKeyVersion();
				reply.writeNoException();
				return true;
			}
			}
			
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class ServiceProxy implements com.jaltelio.QDReader.component.game.IGameCommunicate {
			
			ServiceProxy(IBinder remote) {
				mRemote = remote;
			}
			
			private IBinder mRemote;
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			@Override
			public String getServiceUrl() throws RemoteException {
				// Parcels come from a pool and are recycled in finally, so they are returned even
				// when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make this a blocking call that waits for the reply.
					mRemote.transact(TRANSACTION_getServiceUrl, _data, _reply, 0);
					// Rethrows an exception reported by the stub side. It must come before reading
					// the result, matching the stub's writeNoException before the value.
					_reply.readException();
					_result = _reply.readString();
					
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public boolean consumePoint() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_consumePoint, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public void clearPoint() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_clearPoint, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void syncKeyVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_syncKeyVersion, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
