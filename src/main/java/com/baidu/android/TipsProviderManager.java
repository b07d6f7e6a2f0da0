/*
 * An enum singleton that holds a tree of tip providers built by init; the getters return null
 * until init has run. mTopProvider contains mSettingProvider. mSettingProvider holds a
 * PreferenceProvider for each key in mSettingPrefKeyId, then the feedback directory (which holds
 * the FeedbackNotifyFilter), then a keyboard-tips PreferenceProvider and an update provider. init
 * is synchronized, and calling it again builds a new tree.
 */
package com.baidu.android;

import android.content.Context;

import com.baidu.diting.commons.tipprovider.ITipDirProvider;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.baidu.diting.commons.tipprovider.PreferenceProvider;
import com.baidu.diting.commons.tipprovider.TipBaseProvider;
import com.baidu.diting.commons.tipprovider.TipDirProvider;
import com.baidu.diting.feedback.FeedbackNotifyFilter;
import com.baidu.duphone.appupdate.UpdateManager;
import com.daldato.dxbb.R;

public enum TipsProviderManager {
    /**
     * The single constant makes one instance shared by the whole process.
     */
    INSTANCE;

    // 所有需要计算tip的配置项PrefKey
    private int[] mSettingPrefKeyId = {
        R.string.pref_key_set_keyboard_size_tab,
        R.string.pref_key_set_default_home_tab
    };

    private Context mContext;


    private FeedbackNotifyFilter mFeedbackNotifyFilter;

    // 意见反馈提示的文件夹
    private ITipDirProvider mFeedBackProvider;

    // 提供top界面显示的文件夹
    private ITipDirProvider mTopProvider;

    // top下显示的子项
    private ITipDirProvider mSettingProvider;

    /**
     * Each call creates new provider objects; references obtained earlier from the getters still
     * point to the old tree.
     */
    public synchronized void init(Context context) {
        mContext = context;
        mFeedBackProvider = TipDirProvider.create();

        mFeedbackNotifyFilter = new FeedbackNotifyFilter();
        mFeedBackProvider.addProvider(mFeedbackNotifyFilter);

        mTopProvider = TipDirProvider.create();
        mSettingProvider = TipDirProvider.create();
        // The settings directory is attached before its children are added; the same object is
        // filled in afterward, so they are still part of the top tree.
        mTopProvider.addProvider(mSettingProvider);

        // 配置项提示
        for(int i = 0; i < mSettingPrefKeyId.length; i++) {
            // Preference keys are string resource ids, resolved through the given context.
            mSettingProvider.addProvider(new PreferenceProvider(context.getString(mSettingPrefKeyId[i]), true, false));
        }
        // The feedback directory is nested inside the settings directory, not attached to the top
        // directly.
        mSettingProvider.addProvider(mFeedBackProvider);

        // 键盘提示
        mSettingProvider.addProvider(new PreferenceProvider(
                context.getString(R.string.pref_key_show_keyboard_tips), false, true));

        // 升级提示
        mSettingProvider.addProvider(new TipBaseProvider() {
            @Override
            public boolean isEnabled() {
                // Enabled whenever UpdateManager reports a newer version, while the reported tip
                // count stays 0.
                return UpdateManager.hasNewVersion();
            }

            @Override
            public int getTipCount() {
                return 0;
            }
        });
    }

    /**
     * Returns null until init has run.
     */
    public FeedbackNotifyFilter getFeedbackNotifyFilter() {
        return mFeedbackNotifyFilter;
    }

    public ITipProvider getFeedBackProvider() {
        return mFeedBackProvider;
    }

    public ITipProvider getTopProvider() {
        return mTopProvider;
    }
    
    public ITipProvider getSettingProvider() {
        return mSettingProvider;
    }
    
}
