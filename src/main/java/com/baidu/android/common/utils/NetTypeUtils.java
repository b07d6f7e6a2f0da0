/*
 * Maps the active network to a small code for the kind of connection, using the same NetworkInfo
 * lookup as NetUtils. The checks run in order: no network or not connected, then Wi-Fi, then any
 * non-mobile type. For a mobile network, the subtype decides the generation.
 */
package com.baidu.android.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the current connection as a code: 0 disconnected, 1 Wi-Fi, 2 2G, 3 3G, 4 4G,
 * 5 any other.
 */
public class NetTypeUtils {

    public static int getNetworkType(Context context) {
        NetworkInfo info = NetUtils.getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, all give 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Subtypes not listed above, NETWORK_TYPE_UNKNOWN among them, also give 5, so an
            // unlisted mobile technology counts as other rather than 4G.
            default:
                return 5;
        }
    }
}
