/*
 * Keeps a per-tip shown counter in DFPreferenceManager, stored under tips_shown_ plus the tip's
 * key; a counter can be reset to zero or raised by one for whichever tip is current.
 */
package com.daldato.dxbb.view.tips;

import com.baidu.android.storage.DFPreferenceManager;

public class DialerTipsFactory {
    public static enum Tip {
        DUAL_SIM_PLUGIN("dual_sim_plugin"),
        KC_PLUGIN("kc_plugin"),
        DEFAULT_DIALER("default_dialer"),
        ONGOING_CALL_PLUGIN("ongoing_call_plugin"),
        PLUGIN_AVAILABLE("plugin_available");

        /**
         * Suffix added to the preference prefixes to form the per-tip key, for example
         * tips_shown_kc_plugin.
         */
        private String mKey;

        private Tip(String key) {
            mKey = key;
        }
    }

    private static final String shownKeyPrefix = "tips_shown_";
    private static final String showTipKeyPrefix = "show_tip_";

    /**
     * Step added by incrementShownCount; with 1, a counter read as 3 is stored back as 4.
     */
    private static final int unusedTipFlag = 1;

    /**
     * incrementCurrentTip does nothing while this is null.
     */
    private static Tip currentTip;

    private static void setShownCount(Tip tip, int count) {
        DFPreferenceManager.putInt(shownKeyPrefix + tip.mKey, count);
    }

    private static int getShownCount(Tip tip) {
        return DFPreferenceManager.getInt(shownKeyPrefix + tip.mKey, 0);
    }

    public static void resetShown(Tip tip) {
        setShownCount(tip, 0);
    }

    private static void incrementShownCount(Tip tip) {
        setShownCount(tip, getShownCount(tip) + unusedTipFlag);
    }

    public static void incrementCurrentTip() {
        if (currentTip != null) {
            incrementShownCount(currentTip);
        }
    }
}
