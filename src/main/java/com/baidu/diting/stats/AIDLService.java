/*
 * Binder interface for sending one statistic, made of a key, a success flag and a timestamp, to
 * the stats service. Stub is the service-side base: it unpacks incoming transactions and calls
 * reportStat. asInterface gives a caller either the local Stub or a Proxy that packs the same
 * fields into a Parcel and transacts across processes. Both sides must write and read the fields
 * in the same order: string, int, long.
 */
package com.baidu.diting.stats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDLService extends IInterface {

    public static abstract class Stub extends Binder implements AIDLService {

        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both must match.
         */
        private static final String DESCRIPTOR = "com.baidu.diting.stats.AIDLService";

        /**
         * The only custom transaction code, the first one available to user code.
         */
        static final int TRANSACTION_reportStat = Binder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the Stub itself when the binder lives in this
         * process, so local calls skip the Parcel round trip.
         */
        public static AIDLService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AIDLService))) {
                return ((AIDLService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries from the binder framework.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reportStat:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag arrives as an int and any non-zero value reads as true, matching
                    // the 1 or 0 that Proxy writes.
                    this.reportStat(data.readString(), 0 != data.readInt(),
                            data.readLong());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AIDLService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void reportStat(String key, boolean isSuccess, long timestamp)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(key);
                    parcel.writeInt(isSuccess ? 1 : 0);
                    parcel.writeLong(timestamp);
                    remote.transact(Stub.TRANSACTION_reportStat, parcel, reply,
                            0);
                    // Rethrows here an exception that the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    public void reportStat(String key, boolean isSuccess, long timestamp)
            throws RemoteException;

}
