/*
 * Contract a dialer fragment offers other fragments: show, hide or clear the dialer, dial a
 * number, report dialing state and register reset listeners.
 */
package com.daldato.dxbb.fragment;

import android.support.v4.app.Fragment;

/**
 * 拨号器的接口，提供给其他Fragment调用接口
 */
public interface DialerFragmentCallback {
    Fragment getFragment();
    void setDialpadVisible(boolean show);
    boolean isDialing();
    void hideDialer();
    void dialNumber(String phoneNumber);
    void showDialer();
    void clearInput();

    public interface OnDialerResetListener {
        void onDialerReset();
    }
    public void registerResetListener(OnDialerResetListener listener);
}
