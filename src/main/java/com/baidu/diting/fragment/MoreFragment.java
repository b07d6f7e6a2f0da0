/*
 * Runs the "more" settings screen and the flows it starts. onCreateView inflates the layout, binds
 * the fields through the generated injector and registers for feedback tips, and onResume
 * refreshes every item from stored or system state. Clicks go through handleClick to an update
 * check, the theme screen, the default-dialer toggle or a confirm-then-delete of all call logs. On
 * MIUI the default-dialer toggle sends the user through guide screens and system settings and
 * re-reads the real state on the next resume. Elsewhere it stores a flag and notifies
 * DXWatchingService. Turning the option off asks for feedback, which is posted with Volley; the
 * reply becomes a toast through the static feedbackHandler.
 */
package com.baidu.diting.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.TipsProviderManager;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ThemeFragment;
import com.baidu.android.volley.VolleyManager;
import com.baidu.diting.activity.DialogFragmentActivity;
import com.baidu.diting.activity.SettingThemeActivity;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.dial.ui.XiaomiUtils;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.services.DXWatchingService;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.timeline.event.CallLogResetEvent;
import com.baidu.duphone.appupdate.UpdateManager;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.api.BaseDuphoneRequest;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.fragment.setting.DefaultDialerSettingGuideFragment;
import com.daldato.dxbb.model.CallLogDataStore;
import com.daldato.dxbb.preference.ActivityPreference;
import com.daldato.dxbb.preference.CheckboxPreference;
import com.daldato.dxbb.preference.FragmentPreference;
import com.daldato.dxbb.preference.ImagePreference;
import com.daldato.dxbb.preference.PreferenceScreen;
import com.daldato.dxbb.utils.IntentUtils;
import com.daldato.dxbb.view.setting.PreferredActivityInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class MoreFragment extends ThemeFragment implements ITipProvider.IDataChangeListener {
    /**
     * Message codes that feedbackHandler turns into success or failure toasts.
     */
    public static final int feedbackSuccessWhat = 0;
    public static final int feedbackFailedWhat = 1;
    /**
     * Request code for the set-default guide screen; onActivityResult matches it to open the
     * settings screen next.
     */
    private static final int defaultDialerRequestCode = 0;

    /**
     * The handler is static and its toasts use the application context, so a reply that arrives
     * after the fragment is gone can still be shown. Messages come from feedbackErrorListener and
     * from the thread that parses the server reply.
     */
    private static Handler feedbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case feedbackSuccessWhat:
                    Toast.makeText(DuphoneApplication.getInstance(),
                            DuphoneApplication.getInstance().getString(R.string.feedback_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                case feedbackFailedWhat:
                    Toast.makeText(DuphoneApplication.getInstance(),
                            DuphoneApplication.getInstance().getString(R.string.feedback_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @InjectView(R.id.preference_screen)
    PreferenceScreen mScreen;

    @InjectView(R.id.data_update)
    FragmentPreference mDataUpdateItem;

    @InjectView(R.id.image_preference_update)
    ImagePreference mUpdatePref;

    @InjectView(R.id.image_preference_theme)
    ImagePreference mThemePref;

    @InjectView(R.id.image_preference_default_dialer)
    ImagePreference mDefaultDialerPref;

    @InjectView(R.id.dual_set)
    FragmentPreference mDualSetPref;

    @InjectView(R.id.call_log_merge)
    CheckboxPreference mCalllogMergePref;

    @InjectView(R.id.dual_set_line)
    View mDualSetLine;

    @InjectView(R.id.advice_item)
    ActivityPreference mAdviceItem;

    private View rootView;
    private PreferredActivityInfo preferredActivityInfo;
    /**
     * Set when the user is sent to app details to clear the default dialer on MIUI.
     * refreshSettings then shows the feedback dialog if the app is no longer the default, and
     * showFeedbackDialog clears the flag so this happens once.
     */
    private boolean awaitingSettingsResult;

    /**
     * State of the open feedback dialog: the option texts, their checked flags (same length) and
     * the dialog itself, all read by submitFeedback.
     */
    private String[] feedbackOptions;
    private boolean[] feedbackChecked;
    private DialerAlertDialog feedbackDialog;

    /**
     * Call-log merge setting as stored when the view was created, compared with the checkbox in
     * onStop.
     */
    private boolean callLogMergeInitial;

    @Override
    public void onStop() {
        // Only a real change of the merge checkbox during this visit posts the reset event on
        // timelineBus.
        if (callLogMergeInitial != mCalllogMergePref.isChecked()) {
            EventBusFactory.timelineBus.post(new CallLogResetEvent());
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.diting_dialer_setting, container, false);
        preferredActivityInfo = new PreferredActivityInfo(IntentUtils.dialIntent, getActivity());
        // A newly created view is never waiting for a result from the settings screen.
        awaitingSettingsResult = false;
        // Must run before mCalllogMergePref and mAdviceItem are used below, since both are filled
        // in by this injection.
        ButterKnife.inject(this, rootView);

        // Reads the stored value under the checkbox's key and falls back to its default, so the
        // snapshot matches what the checkbox starts with.
        callLogMergeInitial = DFPreferenceManager.getBoolean(mCalllogMergePref.getKey(),
            mCalllogMergePref.getDefaultChecked());

        // Paired with removeListener in onDestroyView, so the provider never calls onDataChanged
        // on fields that were reset.
        TipsProviderManager.INSTANCE.getFeedBackProvider().addListener(this);

        mAdviceItem.setTitle(buildFeedbackTitle());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because returning from the update, theme or system settings screens
        // can change any item.
        mScreen.refreshCategories();
        refreshSettings();

    }

    @Override
    public void onDestroyView() {
        // Nulls the injected fields first; updateFeedbackIcon must not be called by the provider
        // after this, which the removal on the next line ensures.
        ButterKnife.reset(this);
        TipsProviderManager.INSTANCE.getFeedBackProvider().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onThemeChanged() {
    }

    /**
     * The title is a fixed label followed by a suffix. The colour span c6 and the size span t3
     * cover only the suffix, from start, where the label ends, to end, the full length.
     */
    private SpannableStringBuilder buildFeedbackTitle() {
        SpannableStringBuilder title = new SpannableStringBuilder("\u610f\u89c1\u53cd\u9988");
        int start = title.length();
        title.append("(QQ\u7fa4:100000000)");
        int end = title.length();
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c6)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(
                new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.t3)),
                start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }

    @OnClick({
            R.id.image_preference_update, R.id.image_preference_theme,
            R.id.image_preference_default_dialer, R.id.delete_all_calllogs
    })
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.image_preference_update:
                UpdateManager.getInstance().update(false);
                break;

            case R.id.image_preference_theme:
                SystemUtils.startActivityOfClass(getActivity(), SettingThemeActivity.class);
                break;

            case R.id.image_preference_default_dialer:
                // Passes the opposite of the shown state, so each click toggles the default-dialer
                // option.
                boolean isChecked = mDefaultDialerPref.isChecked();
                StatWrapper.event(getActivity(), "id_dd_click", "data", 1);
                setDefaultDialer(!isChecked);
                break;
            case R.id.delete_all_calllogs:
                StatWrapper.event(getActivity(), "dx_more_delete_all", "delete_all", 1);
                showClearCallLogsDialog();
                break;
        }
    }

    private void setDefaultDialer(boolean isChecked) {
        // Outside MIUI, switching off asks for feedback at once. On MIUI the dialog waits until
        // refreshSettings sees that the app really stopped being the default.
        if (!isChecked && !XiaomiUtils.isMiui()) {
            showFeedbackDialog();
        }
        // On MIUI the check mark is not set here; refreshSettings later reads it from the system's
        // preferred dial activity.
        if (XiaomiUtils.isMiui()) {
            applyDefaultDialerChange(isChecked);
        } else {
            mDefaultDialerPref.setChecked(isChecked);
            Preferences.setSetDefaultDialer(isChecked);
            DebugLog.debug("set default dialer = " + isChecked);
            if (isChecked) {
                Toast.makeText(getActivity(), getString(R.string.set_default_dialer_successed),
                        Toast.LENGTH_SHORT).show();
            }
            // The service learns of the change through two extras and is started for both on and
            // off.
            Intent intent = new Intent();
            intent.setClass(getActivity(), DXWatchingService.class);
            intent.putExtra("DEFAULT_DIALER_CHANGED", true);
            intent.putExtra("DEFAULT_DIALER_SETTINGS", isChecked);
            getActivity().startService(intent);

        }
    }

    /**
     * Takes option texts from stored words if any exist, else from the resource array. If both are
     * empty, no dialog is shown.
     */
    private void showFeedbackDialog() {
        // Cleared first, so the resume that follows the dialog cannot open it a second time.
        awaitingSettingsResult = false;
        ArrayList<String> words = Preferences.getDefaultWords();
        if (words == null || words.size() == 0) {
            DebugLog.debug("no words in preference");
            feedbackOptions = getResources().getStringArray(R.array.set_default_dialer_feedback);
        } else {
            DebugLog.debug("get string from preference " + words);
            feedbackOptions = new String[words.size()];
            words.toArray(feedbackOptions);
        }
        if (feedbackOptions == null || feedbackOptions.length <= 0) {
            return;
        }
        // A fresh array for each dialog means no earlier selection carries over; the multi-choice
        // listener keeps it in step with the ticks.
        feedbackChecked = new boolean[feedbackOptions.length];
        feedbackDialog = (DialerAlertDialog) new DialerAlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.set_default_dialer_fb_title))
                .setMultiChoiceItems(feedbackOptions, feedbackChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        feedbackChecked[which] = isChecked;
                    }
                }).setPositiveButton(R.string.feedback_commit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        submitFeedback();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        feedbackDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Joins the checked options in order, adding "|" after each one. For example, options A, B, C
     * with A and C ticked give "A|C|". The guard returns if no dialog has been built yet.
     */
    private void submitFeedback() {
        if (feedbackChecked == null || feedbackOptions == null || feedbackDialog == null) {
            return;
        }
        StringBuffer selections = new StringBuffer();
        for (int pos = 0; pos < feedbackChecked.length; pos++) {
            if (feedbackChecked[pos]) {
                selections.append(feedbackOptions[pos]);
                if (pos != feedbackChecked.length) {
                    selections.append("|");
                }
            }
        }

        FragmentActivity activity = getActivity();
        // With nothing ticked, only a hint toast appears and the dialog stays open; it is
        // dismissed only after the request is queued.
        if (selections.length() == 0) {
            Toast.makeText(activity, getString(R.string.select_fb_hint), Toast.LENGTH_SHORT)
                    .show();
        } else {
            StatWrapper.event(activity, "id_dd_commit", "data", 1);
            VolleyManager volleyManager = VolleyManager.getInstance(activity);
            String url = DTStatsCommon.getDeviceId2(activity);
            // Posts to the /feedback/setdefault path under SEARCH_BASE_URL with the joined
            // selections as "text". The outcome reaches feedbackListener or feedbackErrorListener.
            BaseDuphoneRequest request = new BaseDuphoneRequest(Request.Method.POST, url,
                    ApiConstants.SEARCH_BASE_URL, "/feedback/setdefault", feedbackListener,
                    feedbackErrorListener);
            request.addParam("text", selections.toString());
            volleyManager.addRequest(request);
            feedbackDialog.dismiss();
        }
    }

    public void refreshSettings() {
        // When a newer version exists, the hint shows its version name, or a generic "new version"
        // text if the name is empty, and the tips marker is turned on.
        if (UpdateManager.hasNewVersion()) {
            String version = UpdateManager.getUpdateVersion();
            if (TextUtils.isEmpty(version)) {
                version = getString(R.string.setting_update_new_version_available);
            }
            mUpdatePref.setHint(version);
            mUpdatePref.setTipsVisible(true);
        } else {
            mUpdatePref.setHint(getString(R.string.setting_update_no_new_version));
            mUpdatePref.setTipsVisible(false);
        }

        // Reads the data-update state off the main thread; the task holds the preference only
        // weakly.
        new LoadUpdateIconTask(mDataUpdateItem).execute();

        if (Preferences.isShowKeyboardTips()) {// 是否显示键盘换肤TIPS
            mThemePref.setTipsVisible(true);
        } else {
            mThemePref.setTipsVisible(false);
        }

        // On MIUI the check mark reflects whether this app is the preferred dial handler.
        // Elsewhere it shows the flag stored by setDefaultDialer.
        if (XiaomiUtils.isMiui()) {
            boolean isDefaultDialer = IntentUtils.isDialPreferred(getActivity());
            mDefaultDialerPref.setChecked(isDefaultDialer);
            if (!isDefaultDialer && awaitingSettingsResult) {
                showFeedbackDialog();
            }
        } else {
            mDefaultDialerPref.setChecked(Preferences.isSetDefaultDialer());
        }

        // The dual-SIM row and its divider are shown only in dual mode and hidden with GONE
        // otherwise.
        if (DualSimManager.INSTANCE.isDualMode()) {
            mDualSetLine.setVisibility(View.VISIBLE);
            mDualSetPref.setVisibility(View.VISIBLE);
        } else {
            mDualSetLine.setVisibility(View.GONE);
            mDualSetPref.setVisibility(View.GONE);
        }

        updateFeedbackIcon();
    }

    /**
     * Deletion happens only after OK in this confirmation dialog, through
     * ClearCallLogsByFilterTask with the ALL filter; cancel does nothing.
     */
    private void showClearCallLogsDialog() {
        DialerAlertDialog dialog = (DialerAlertDialog) new DialerAlertDialog.Builder(getActivity())
                .setTitleResource(R.string.alertdialog_menu_hint)
                .setMessageResource(R.string.more_delete_all_calllogs_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClearCallLogsByFilterTask task =
                                new ClearCallLogsByFilterTask(CallLogFilter.ALL);
                        task.execute();
                    }

                }).setNegativeButton(R.string.cancel, null).create();
        // Shown through DialerDialogFragment under the tag "dialog".
        DialerDialogFragment fragment = new DialerDialogFragment(dialog);
        fragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Deletes the call logs that match one filter in the background, with a toast before the work
     * and another one only on success.
     */
    class ClearCallLogsByFilterTask extends AsyncTask<String, Void, Boolean> {
        CallLogFilter filter;
        private Context context;

        public ClearCallLogsByFilterTask(CallLogFilter filter) {
            this.filter = filter;
            // The application context is taken at construction, so getActivity must not be null
            // then. The toasts still have a context after the fragment detaches.
            context = getActivity().getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(context, R.string.toast_being_deleted, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteCallLogs(params);
        }

        /**
         * The selection arguments are not used. A null filter returns false, which skips the
         * success toast.
         */
        protected Boolean deleteCallLogs(String... selectionArgs) {
            if (filter == null) {
                return false;
            }
            CallLogDataStore.getInstance(context).deleteByFilter(filter);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showDeleteResult(result);
        }

        /**
         * A failed or skipped delete shows nothing.
         */
        protected void showDeleteResult(Boolean success) {
            if (success) {
                Toast.makeText(context, R.string.toast_delete_success, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Checks off the main thread whether a data update is pending and shows the result as the
     * preference's value text.
     */
    private class LoadUpdateIconTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<FragmentPreference> preferenceRef;

        public LoadUpdateIconTask(FragmentPreference target) {
            preferenceRef = new WeakReference<FragmentPreference>(target);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadUpdateFlag(params);
        }

        /**
         * The label address is checked first and the location address only if the label is empty.
         * Either one being non-empty gives true.
         */
        protected Boolean loadUpdateFlag(Void... params) {
            boolean hasUpdate = false;
            String address = Preferences.getDataUpdatePhoneLabelAddress();
            if (!TextUtils.isEmpty(address)) {
                hasUpdate = true;
            } else {
                address = Preferences.getDataUpdatePhoneLocationAddress();
                if (!TextUtils.isEmpty(address)) {
                    hasUpdate = true;
                }
            }
            return hasUpdate;
        }

        @Override
        protected void onPostExecute(Boolean hasUpdate) {
            applyUpdateFlag(hasUpdate);
        }

        protected void applyUpdateFlag(Boolean hasUpdate) {
            // If the preference has been collected, for example after the view was destroyed, the
            // result is dropped.
            FragmentPreference target = preferenceRef.get();
            if (target != null) {
                if (hasUpdate) {
                    target.setValue("\u6709\u66f4\u65b0");
                } else {
                    target.setValue("");
                }
            }
        }
    }

    /**
     * Parses the reply on a new thread. A "status" of 0 means success; any other status, a missing
     * field or bad JSON sends the failure message.
     */
    private Response.Listener<String> feedbackListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(final String responseStr) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data;
                    try {
                        data = new JSONObject(responseStr);
                        final int status = data.getInt("status");
                        if (status == 0) {
                            MoreFragment.feedbackHandler.sendEmptyMessage(feedbackSuccessWhat);
                        } else {
                            MoreFragment.feedbackHandler.sendEmptyMessage(feedbackFailedWhat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MoreFragment.feedbackHandler.sendEmptyMessage(feedbackFailedWhat);
                    }
                }
            }).start();
        }
    };

    /**
     * Network or HTTP errors from Volley show the failure toast.
     */
    private Response.ErrorListener feedbackErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            feedbackHandler.sendEmptyMessage(feedbackFailedWhat);
        }
    };

    /**
     * Called by the feedback tip provider registered in onCreateView.
     */
    @Override
    public void onDataChanged() {
        updateFeedbackIcon();
    }

    /**
     * The red feedback icon is shown while the feedback provider is enabled, and the plain icon
     * otherwise.
     */
    private void updateFeedbackIcon() {
        if (TipsProviderManager.INSTANCE.getFeedBackProvider().isEnabled()) {
            mAdviceItem.setIcon(R.drawable.setting_icon_feedback_red);
        } else {
            mAdviceItem.setIcon(R.drawable.setting_icon_feedback);
        }
    }

    /**
     * Used only on MIUI. Enabling re-reads the preferred dial activity: with none set it goes
     * straight to settings. With one set, the first time shows the set-default guide, whose result
     * opens settings through onActivityResult; later times go straight to settings. Disabling goes
     * to requestLeaveDefaultDialer.
     */
    private void applyDefaultDialerChange(boolean flag) {
        if (flag) {
            preferredActivityInfo.reload();
            if (!preferredActivityInfo.isSet()) {
                startDefaultDialerSettings();
            } else {
                if (!Preferences.isSetDefaultDialerGuideShown()) {
                    showDefaultDialerGuide(false);
                    Preferences.setSetDefaultDialerGuideShown(true);
                } else {
                    startDefaultDialerSettings();
                }
            }
        } else {
            requestLeaveDefaultDialer();
        }
    }

    private void requestLeaveDefaultDialer() {
        // Set before leaving, so the refresh in onResume can show the feedback dialog once the app
        // is no longer the default.
        awaitingSettingsResult = true;
        // Opens the app-details screen of the package that currently holds the dial default, where
        // its defaults can be cleared.
        openAppDetails(preferredActivityInfo.reload().getPackageName());
        if (!Preferences.isClearDefaultDialerGuideShown()) {
            // The clear guide is shown only the first time, tracked by a stored flag.
            showDefaultDialerGuide(true);
            Preferences.setClearDefaultDialerGuideShown(true);
        }
    }

    private void openAppDetails(String packageName) {
        Intent intent;
        // On API level 8 the settings app's InstalledAppDetails screen is named directly with a
        // "pkg" extra. Every other level uses ACTION_APPLICATION_DETAILS_SETTINGS with a package:
        // URI.
        if (Build.VERSION.SDK_INT == 8) {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", packageName);
        } else {
            Uri packageUri = Uri.fromParts("package", packageName, null);
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    packageUri);
        }
        // If no activity can handle the intent, nothing is opened.
        if (SystemUtils.canHandleIntent(getActivity(), intent)) {
            SystemUtils.startActivitySafely(getActivity(), intent, null);
        }
    }

    /**
     * With true, the clear guide is started plainly. With false, the set guide is picked by SDK
     * level (2 from 16 up) and started for a result, so onActivityResult continues to the settings
     * screen. Either way the chosen layout goes to DefaultDialerSettingGuideFragment in the
     * "bundle" extra.
     */
    private void showDefaultDialerGuide(boolean flag) {
        Intent intent = new Intent(getActivity(), DialogFragmentActivity.class);
        intent.putExtra("fragment",
                DefaultDialerSettingGuideFragment.class.getName());
        Bundle bundle = new Bundle();
        intent.putExtra("bundle", bundle);
        if (flag) {
            bundle.putInt("guide_layout_id", R.layout.clear_default_dialer_guide);
            SystemUtils.startActivitySafely(getActivity(), intent, null);
        } else {
            int layoutResId;
            if (Build.VERSION.SDK_INT >= 16) {
                layoutResId = R.layout.set_default_dialer_guide2;
            } else {
                layoutResId = R.layout.set_default_dialer_guide;
            }
            bundle.putInt("guide_layout_id", layoutResId);
            SystemUtils.startActivityForResultSafely(getActivity(), intent, defaultDialerRequestCode,
                    null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for the guide, including cancel, goes on to the settings screen.
        switch (requestCode) {
            case defaultDialerRequestCode:
                startDefaultDialerSettings();
                break;
            default:
        }
    }

    private void startDefaultDialerSettings() {
        // Starts the preferred-activity intent with the goto_default_dialer_setting extra.
        Intent intent = preferredActivityInfo.getIntent();
        intent.putExtra("goto_default_dialer_setting", true);
        SystemUtils.startActivitySafely(getActivity(), intent, null);
    }
}
