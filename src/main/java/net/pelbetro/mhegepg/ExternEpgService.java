/*
 * Binder interface with one call, hasEpgContentInCurrent. The Stub runs on the service side and
 * decodes transactions into calls on the implementing object. The Proxy runs on the client side
 * and turns each call into a transact on the remote binder. Both sides must use the same
 * DESCRIPTOR token and transaction code, and must read and write the reply in the same order: an
 * exception header followed by an int holding the boolean.
 */
package net.pelbetro.mhegepg;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExternEpgService extends IInterface {
	boolean hasEpgContentInCurrent() throws RemoteException;
	
	public static abstract class Stub extends android.os.Binder implements
			ExternEpgService {
		private static final String DESCRIPTOR = "net.pelbetro.mhegepg.ExternEpgService";

		static final int TRANSACTION_hasEpgContentInCurrent = IBinder.FIRST_CALL_TRANSACTION;

		/**
		 * Registers this object under DESCRIPTOR, so queryLocalInterface can find it within the
		 * same process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub directly when the binder lives in this process. Otherwise it
		 * wraps the binder in a Proxy, and it returns null for a null binder.
		 */
		public static ExternEpgService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ExternEpgService))) {
				return ((ExternEpgService) iin);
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
			// Rejects a call whose interface token does not match DESCRIPTOR. It then writes the
			// no-exception header and the result as 1 or 0.
			case TRANSACTION_hasEpgContentInCurrent: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = hasEpgContentInCurrent();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ExternEpgService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean hasEpgContentInCurrent() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					// The token written here is what enforceInterface checks on the receiving
					// side.
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_hasEpgContentInCurrent,
							_data, _reply, 0);
					// Rethrows any exception the remote side reported before the result int is
					// read. The parcels are recycled in finally on every path.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
