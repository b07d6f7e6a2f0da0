/*
 * Lets the user make this app the default dialer or clear that default, guiding them through
 * system screens. A switch click reloads the current default for the dial intent. Turning it on
 * snapshots that default and returns at once when none is set, or else shows a one-time guide
 * whose result triggers the return. Turning it off opens the holder's app details plus a one-time
 * clearing guide. Each resume re-reads system state into the view and switch.
 */
package com.daldato.dxbb.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.activity.DialogFragmentActivity;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.services.DXWatchingService;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.utils.IntentUtils;
import com.daldato.dxbb.view.setting.DefaultDialerSettingView;
import com.daldato.dxbb.view.setting.PreferredActivityInfo;

public class DefaultDialerSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the set-default guide; onActivityResult uses it to continue into
     * returnToSettings.
     */
    private static final int requestCode = 0;

    private DefaultDialerSettingView settingView;
    private CheckBox switcher;
    /**
     * Snapshot taken when the switch is turned on; returnToSettings launches its intent, so it
     * must be assigned before that runs.
     */
    private PreferredActivityInfo preferredActivity;
    private PreferredActivityInfo preferredInfo;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.default_dialer_setting, container, false);
        switcher = (CheckBox) rootView.findViewById(R.id.default_dialer_switcher);
        switcher.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        settingView = (DefaultDialerSettingView) activity.findViewById(R.id.default_dialer_setting_view);
        preferredInfo = new PreferredActivityInfo(IntentUtils.dialIntent, activity);
    }

    /**
     * The clear guide (isClear true) is started without waiting for a result. The set guide picks
     * its layout by API level, with 16 and up using the second variant, and is started for a
     * result so that its closing leads to returnToSettings.
     */
    private void showDefaultDialerGuide(boolean isClear) {
        Intent it = new Intent(getActivity(), DialogFragmentActivity.class);
        it.putExtra("fragment", DefaultDialerSettingGuideFragment.class.getName());
        Bundle bundle = new Bundle();
        it.putExtra("bundle", bundle);
        if (isClear) {
            bundle.putInt(DefaultDialerSettingGuideFragment.guideLayoutIdExtra,
                    R.layout.clear_default_dialer_guide);
            startActivity(it);
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                bundle.putInt(DefaultDialerSettingGuideFragment.guideLayoutIdExtra,
                        R.layout.set_default_dialer_guide2);
            } else {
                bundle.putInt(DefaultDialerSettingGuideFragment.guideLayoutIdExtra,
                        R.layout.set_default_dialer_guide);
            }
            startActivityForResult(it, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DefaultDialerSettingFragment.requestCode:
                returnToSettings();
                break;
        }
    }

    /**
     * Launches the snapshotted default's intent with goto_default_dialer_setting set, then
     * finishes the host activity.
     */
    private void returnToSettings() {
        Intent intent = preferredActivity.getIntent();
        intent.putExtra("goto_default_dialer_setting", true);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        settingView.update();
        switcher.setChecked(IntentUtils.isDialPreferred(getActivity()));
        startWatchingService();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * When the reloaded info reports no default set, returns at once instead of waiting for the
     * guide's result.
     */
    private void setPreferredActivity(PreferredActivityInfo info) {
        preferredActivity = info;
        if (!info.isSet()) {
            returnToSettings();
        }
    }

    /**
     * Opens the details page of the package holding the dial default so the user can clear it
     * there; the clearing guide is shown on top only the first time.
     */
    private void handleSwitcherUnchecked() {
        String packageName = preferredInfo.reload().getPackageName();
        openAppDetails(packageName);
        if (!Preferences.isClearDefaultDialerGuideShown()) {
            showDefaultDialerGuide(true);
            Preferences.setClearDefaultDialerGuideShown(true);
        }
    }

    /**
     * API 8 lacks ACTION_APPLICATION_DETAILS_SETTINGS, which arrived in API 9, so it names the
     * settings app's details class directly with a pkg extra; the intent is launched only if some
     * activity can handle it.
     */
    private void openAppDetails(String packageName) {
        /* Android 2.2 */
        Intent intent;
        if (Build.VERSION.SDK_INT == 8) {
            intent = new Intent();
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", packageName);
        } else {
            Uri uri = Uri.fromParts("package", packageName, null);
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        if (SystemUtils.canHandleIntent(getActivity(), intent)) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        StatWrapper.event(getActivity(), "dx_default_dialer_switcher", "switcher", 1);
        if (switcher.isChecked()) {
            setPreferredActivity(preferredInfo.reload());
            if (!Preferences.isSetDefaultDialerGuideShown()) {
                showDefaultDialerGuide(false);
                Preferences.setSetDefaultDialerGuideShown(true);
            }
        } else {
            handleSwitcherUnchecked();
        }
    }

    public void startWatchingService() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DXWatchingService.class);
        getActivity().startService(intent);
    }
}
