/*
 * Decides whether a tip indicator is needed. Each settings tab key in tabPrefKeyIds is checked
 * first, and a key whose preference is not yet true means tips are shown. The keyboard-size tab is
 * skipped when the enable_set_keyboard resource is false. After that come keyboard tips, an
 * available update and a new feedback reply.
 */
package com.baidu.android;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.duphone.appupdate.UpdateManager;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

/**
 * The tips management. It checks whether any tip should be shown.
 */
public class TipsManager {
    // Setting相关tip
    static int[] tabPrefKeyIds = {
        R.string.pref_key_set_default_home_tab,
        R.string.pref_key_set_keyboard_size_tab
    };
    /**
     * Check if show tips.
     */
    public static boolean shouldShowTips(Context mContext) {
        // Same result as checkTipsNeeded.
        boolean result = checkTipsNeeded(mContext);
        return result;
    }

    public static boolean checkTipsNeeded(Context context) {
        // 检测setting中的tab
        Resources res = DFPreferenceManager.getResources();
        // Returns at the first key whose stored preference is false or absent, because the default
        // is false.
        for(int i = 0; i < tabPrefKeyIds.length; i++) {
            // Example: with enable_set_keyboard false and the home-tab preference true, the
            // keyboard key is skipped, the loop ends without returning, and the result depends on
            // the three checks below.
            if (!Boolean.valueOf(context.getResources().getBoolean(R.bool.enable_set_keyboard))
                    && R.string.pref_key_set_keyboard_size_tab == tabPrefKeyIds[i]) {
                continue;
            }
            if(!DFPreferenceManager.getBoolean(res.getString(tabPrefKeyIds[i]), false)) {
                return true;
            }
        }
        // 检测升级、键盘、意见反馈
        boolean showTips = false;
        // Any one of these three is enough to show tips.
        if (Preferences.isShowKeyboardTips() || UpdateManager.hasNewVersion()
                || Preferences.isFeedbackNewTip()) {
            showTips = true;
        }

        return showTips;
    }
}
