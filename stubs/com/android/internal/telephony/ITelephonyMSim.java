/*
 * Stub overrides no onTransact, so binder transactions never reach these methods. asInterface
 * gives null for a remote binder, where AIDL-generated code would wrap it in a Proxy.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor multi-SIM telephony binder interface com.android.internal.telephony.ITelephonyMSim
 * (service "phone_msim") that some dual-SIM ROMs ship in their framework. On such a ROM the
 * framework's own class is loaded instead of this one; elsewhere there is no "phone_msim" service
 * and no remote proxy to talk to, so {@link Stub#asInterface} only finds an in-process
 * implementation. Only the per-slot calls the dual-SIM models make are declared.
 */
public interface ITelephonyMSim extends IInterface {

    void answerRingingCall(int subscription) throws RemoteException;

    boolean endCall(int subscription) throws RemoteException;

    void cancelMissedCallsNotification(int subscription) throws RemoteException;

    boolean isRadioOn(int subscription) throws RemoteException;

    abstract class Stub extends Binder implements ITelephonyMSim {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephonyMSim";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the implementation registered in this process for the binder, or null when the
         * binder is null or belongs to another process.
         */
        public static ITelephonyMSim asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITelephonyMSim) {
                return (ITelephonyMSim) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
