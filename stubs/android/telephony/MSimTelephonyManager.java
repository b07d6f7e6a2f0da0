/*
 * Stand-in for the vendor multi-SIM telephony manager android.telephony.MSimTelephonyManager that
 * some dual-SIM ROMs ship in their framework; on such a ROM the framework's own class is loaded
 * instead of this one. Each call answers for one SIM slot from the platform's telephony state:
 * the slot's SIM state, and the TelephonyManager of the subscription active in that slot (none:
 * null). Only the members the dual-SIM models call are declared.
 */
package android.telephony;

import android.app.ActivityThread;

import java.util.function.Function;

public class MSimTelephonyManager {

    public static MSimTelephonyManager getDefault() {
        // A new instance on each call, where the vendor class hands back one shared instance; this
        // one holds no state.
        return new MSimTelephonyManager();
    }

    private static TelephonyManager telephony() {
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class);
    }

    /** What the TelephonyManager of the subscription in the slot answers; null with none there. */
    private static <T> T forSlot(int slot, Function<TelephonyManager, T> query) {
        SubscriptionInfo info = ActivityThread.currentApplication()
                .getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? null : query.apply(telephony().createForSubscriptionId(info.getSubscriptionId()));
    }

    public int getSimState(int slot) {
        return telephony().getSimState(slot);
    }

    public boolean hasIccCard(int slot) {
        return getSimState(slot) != TelephonyManager.SIM_STATE_ABSENT;
    }

    public String getSubscriberId(int slot) {
        return forSlot(slot, TelephonyManager::getSubscriberId);
    }

    public String getSimSerialNumber(int slot) {
        return forSlot(slot, TelephonyManager::getSimSerialNumber);
    }

    public String getSimOperator(int slot) {
        return forSlot(slot, TelephonyManager::getSimOperator);
    }

    public String getLine1Number(int slot) {
        return forSlot(slot, TelephonyManager::getLine1Number);
    }

    public int getCallState(int slot) {
        Integer state = forSlot(slot, TelephonyManager::getCallState);
        return state == null ? TelephonyManager.CALL_STATE_IDLE : state;
    }

    public int getDataState() {
        return telephony().getDataState();
    }

    public void listen(PhoneStateListener listener, int events) {
        telephony().listen(listener, events);
    }
}
