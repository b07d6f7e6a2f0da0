/*
 * Plugin list page: loads plugin entries into a ListView through background tasks, shows a tips
 * banner and a report entry, and records whether a plugin tip should be raised. On each resume it
 * registers a preference listener and loads the list remotely when the network is available, else
 * locally after a toast; onPause unregisters the listener. updateTipsVisibility adjusts the
 * banner, refreshes the adapter and scans the items to set the plugin-tip flag.
 */
package com.daldato.dxbb.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.net.ImageDownloader;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.extension.PluginTipsState;
import com.daldato.dxbb.extension.model.PluginItem;
import com.daldato.dxbb.preference.ActionRouterPref;
import com.daldato.dxbb.view.tips.DialerTipsFactory;
import com.daldato.dxbb.view.tips.DialerTipsFactory.Tip;
import com.daldato.dxcomponents.FeedbackReporter;
import com.daldato.extension.ExtensionRegistry;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.PluginStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展页面
 */
public class PluginFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Package-private, like inflater, extensionManager and pluginItems, so they are reachable from
     * the adapter, load tasks and listener that are built with this fragment.
     */
    ProgressBar progressBar;
    private ListView listView;
    private View allTipsContainer;
    private View tipsContainer;
    private View reportTipsContainer;

    LayoutInflater inflater;
    ExtensionRegistry extensionManager;

    /**
     * Backing list for the adapter; updateTipsVisibility and checkPluginStatus read it, so it must
     * hold the current items before they run.
     */
    List<PluginItem> pluginItems = new ArrayList<PluginItem>();

    /**
     * Plugin item adapter
     **/
    final BaseAdapter adapter = new PluginListAdapter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_plugin_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Sends a feedback report once per activity creation.
        FeedbackReporter.getInstance(activity).report(313);

        this.inflater = LayoutInflater.from(activity);
        extensionManager = ExtensionRegistry.getInstance(activity);

        View root = getView();

        allTipsContainer = root.findViewById(R.id.all_tips_cont);
        tipsContainer = root.findViewById(R.id.tips_cont);
        reportTipsContainer = root.findViewById(R.id.report_tips_cont);
        root.findViewById(R.id.report).setOnClickListener(this);

        listView = (ListView) root.findViewById(R.id.plugin_list);
        // The ListView shows this empty view whenever the adapter has no items.
        listView.setEmptyView(root.findViewById(R.id.empty_plugin_list));
        listView.setAdapter(adapter);

        progressBar = (ProgressBar) root.findViewById(R.id.loading_progress);
    }

    /**
     * Listener registered while the page is resumed
     */
    protected PluginPreferenceListener statusListener = new PluginPreferenceListener(this);

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the listener only receives changes while the
        // page is in the foreground.
        ActionRouterPref.instance.register(statusListener);

        if (ImageDownloader.isNetworkAvailable(getActivity())) {
            new RemotePluginLoadTask(this).execute();
        } else {
            showToast(R.string.toast_plugin_download_network_error);
            new LocalPluginLoadTask(this).execute();
        }
    }

    final void updateTipsVisibility() {
        // Show/Hide the banner of 'plugin tips'.
        if (PluginTipsState.shouldShowTips()) {
            allTipsContainer.setVisibility(View.VISIBLE);

            // Only one plugin: hide the report tips
            if (pluginItems.size() == 1) {
                tipsContainer.setVisibility(View.VISIBLE);
                reportTipsContainer.setVisibility(View.GONE);
            }
            // More plugins: show the report tips as well
            else {
                tipsContainer.setVisibility(View.VISIBLE);
                reportTipsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            allTipsContainer.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

        /*
         * Check plugin status.
         */
        checkPluginStatus();
    }

    /**
     * Stops at the first item that is invalid, disabled or newly installed and raises a tip for
     * its package; for example with A valid and enabled and B disabled, the tip is for B and later
     * items are not checked. With no such item, or an empty list, the flag is cleared.
     */
    private void checkPluginStatus() {
        for (PluginItem item : pluginItems) {
            PluginInfo info = item.getInfo();
            PluginStatus status = extensionManager.getStatus(info);

            if (!status.valid) {
                updateTipState(info.getPackageName(), true);
                return;
            }

            if (!status.enabled) {
                updateTipState(info.getPackageName(), true);
                return;
            }

            if (status.newlyInstalled) {
                updateTipState(info.getPackageName(), true);
                return;
            }
        }

        updateTipState(null, false);
    }

    private void updateTipState(String pkg, boolean show) {
        AppSettings.setHasPluginTip(show);

        // The per-package shown flag limits the tip to once per package, while the global has-tip
        // flag is updated on every call; a null package only arrives with show false, so the
        // lookup never sees it.
        if (show && !AppSettings.isPluginTipShown(pkg)) {
            DialerTipsFactory.addTip(Tip.PLUGIN_AVAILABLE);
            AppSettings.setPluginTipShown(pkg, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionRouterPref.instance.unregister(statusListener);
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        switch (view.getId()) {
            case R.id.report:
                if (ImageDownloader.isNetworkAvailable(activity)) {
                    FeedbackReporter.getInstance(activity).report(601);
                    showToast(R.string.report_model_hint);
                } else {
                    showToast(R.string.network_not_available);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips the toast when the fragment is no longer attached, where getActivity would give null.
     */
    final void showToast(int res) {
        if (isAdded()) {
            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
        }
    }
}
