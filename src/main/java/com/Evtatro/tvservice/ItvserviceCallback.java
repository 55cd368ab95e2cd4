/*
 * A Binder interface for delivering a DVBEvent to a listener that may live in another process.
 * asInterface returns the local object when the binder is in the same process and a Proxy
 * otherwise. Proxy.onEvt parcels the event, makes a blocking transact call and copies the returned
 * event back into the caller's object. Stub.onTransact unparcels the event, calls onEvt and writes
 * the possibly changed event into the reply.
 */
package com.Evtatro.tvservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ItvserviceCallback extends IInterface {
	
	void onEvt(DVBEvent  de) throws RemoteException;

	public abstract static class Stub extends Binder implements
			ItvserviceCallback {
		private static final String DESCRIPTOR = "com.Evtatro.tvservice.ItvserviceCallback";
		static final int TRANSACTION_onEvt = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ItvserviceCallback asInterface(IBinder obj) {
			if (obj == null)
				return null;

			// Finds the object attached by the Stub constructor when caller and callee share a
			// process, so the call skips parceling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ItvserviceCallback)
				return (ItvserviceCallback) iin;

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			DVBEvent _arg0;
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_onEvt: {
				// Throws a SecurityException unless the token written by the Proxy's
				// writeInterfaceToken matches this descriptor.
				data.enforceInterface(DESCRIPTOR);
				if (0 != data.readInt())
					_arg0 = DVBEvent.CREATOR.createFromParcel(data);
				else
					_arg0 = null;
				onEvt(_arg0);
				reply.writeNoException();
				// Echoes the event back so that changes made in onEvt reach the Proxy, which reads
				// this flag and the fields into its own argument.
				if (_arg0 != null) {
					reply.writeInt(1);
					_arg0.writeToParcel(reply,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ItvserviceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onEvt(DVBEvent  de) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (de != null) {
						_data.writeInt(1);
						de.writeToParcel(_data,0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 makes this a synchronous call, so the caller waits until the remote
					// onEvt has returned and the reply is filled.
					mRemote.transact(Stub.TRANSACTION_onEvt, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						de.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
