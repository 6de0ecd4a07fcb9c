/*
 * Defines the binder interface of the DTV service and its hand-written stub. A single transaction
 * carries a request string in and the reply string out. asInterface gives the Stub object itself
 * when the binder lives in this process, and otherwise a Proxy that parcels the call. Both sides
 * must agree on DESCRIPTOR and the transaction code, because onTransact checks the token that the
 * Proxy writes.
 */
package android.ect.dtv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The box's DTV service: one call that takes a request message (DTVMsg) and answers its reply.
 * Indications come as the broadcast android.dtv.action.DTVMSG.
 */
public interface IDTVService extends IInterface {
	String sendDTVMsg(String msg) throws RemoteException;

	public static abstract class Stub extends android.os.Binder implements
			IDTVService {
		private static final String DESCRIPTOR = "android.ect.dtv.IDTVService";

		/**
		 * The only call's code; a peer built with another value would not reach sendDTVMsg.
		 */
		static final int TRANSACTION_sendDTVMsg = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDTVService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Returns the object registered by attachInterface when the binder is local, so no
			// parceling takes place.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDTVService))) {
				return ((IDTVService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_sendDTVMsg: {
				// Rejects a parcel whose interface token is not DESCRIPTOR. The exception header
				// is written before the string because the Proxy reads them in that order.
				data.enforceInterface(DESCRIPTOR);
				String _result = sendDTVMsg(data.readString());
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDTVService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String sendDTVMsg(String msg) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					// Flags 0 makes the call synchronous, so _reply holds the answer when transact
					// returns.
					mRemote.transact(Stub.TRANSACTION_sendDTVMsg, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
