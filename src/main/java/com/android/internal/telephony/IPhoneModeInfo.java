/*
 * Defines a Binder IPC contract with one call, which returns the default phone type as an int.
 * Stub is the service side: it registers itself under DESCRIPTOR, decodes each incoming
 * transaction in onTransact and hands it to the subclass's getDefaultPhoneType. asInterface gives
 * a caller either that same object, when it lives in the caller's process, or a Proxy that writes
 * the call into a Parcel and sends it through the IBinder. Stub and Proxy must agree on DESCRIPTOR
 * and on the transaction code.
 */
package com.android.internal.telephony;

import android.os.IBinder;

/** 
 *  For getting the default phone type. 
 *  @hide 
 *  
 */  
public interface IPhoneModeInfo extends android.os.IInterface{
	
    /**
     * Get the constant of the default phone type.  
     */
	public int getDefaultPhoneType() throws android.os.RemoteException;
	
	/**
	 * A service subclasses Stub and implements getDefaultPhoneType; the Stub itself is the Binder
	 * object that gets published.
	 */
	public static abstract class Stub extends android.os.Binder implements com.android.internal.telephony.IPhoneModeInfo
    {
        private static final java.lang.String DESCRIPTOR = "com.android.internal.telephony.IPhoneModeInfo";
        public Stub()
        {
            // Registering under the descriptor makes queryLocalInterface on this binder return
            // this object, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static com.android.internal.telephony.IPhoneModeInfo asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process;
            // otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.android.internal.telephony.IPhoneModeInfo))) {
                return ((com.android.internal.telephony.IPhoneModeInfo)iin);
            }
            return new com.android.internal.telephony.IPhoneModeInfo.Stub.Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getDefaultPhoneType:
                    // Checks the token the Proxy wrote with writeInterfaceToken; a call carrying a
                    // different descriptor is rejected before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getDefaultPhoneType();
                    // The exception header must come before the int, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Both sides use this code; changing it on only one side breaks the call.
         */
        static final int TRANSACTION_getDefaultPhoneType = (IBinder.FIRST_CALL_TRANSACTION);
        private static class Proxy implements com.android.internal.telephony.IPhoneModeInfo {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
			public android.os.IBinder asBinder() {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
			public int getDefaultPhoneType()
            throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getDefaultPhoneType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
