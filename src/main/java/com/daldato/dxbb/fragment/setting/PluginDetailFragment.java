/*
 * Detail page for one plugin: shows its name and description and offers update, settings or
 * launch, and uninstall. All plugin data is re-read from the fragment arguments on each resume, so
 * returning to the page re-checks the package. A plugin that is not installed either prompts for
 * download, when a URL was given, or closes the activity. Installed plugins supporting the
 * dual-SIM extension get a settings entry; any other plugin is loaded as a universal extension and
 * gets a launch entry.
 */
package com.daldato.dxbb.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.StatsReporter;
import com.daldato.dxbb.DXbbApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.log.Logger;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.PluginDownloader;
import com.daldato.dxbb.extension.UniversalExtension;
import com.daldato.extension.ExtensionRegistry;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.PluginStatus;

/**
 * 扩展详情
 */
public class PluginDetailFragment extends BaseFragment implements View.OnClickListener {
    private String pluginPackage;
    /**
     * Version offered with the arguments, compared against the installed versionCode; it is 0 when
     * the argument is missing, so a positive installed versionCode then never shows an update.
     */
    private int pluginVersion;
    private String pluginLabel;
    private String pluginDescription;
    String pluginUrl;

    private TextView nameView;
    private TextView descriptionView;
    private Button updateButton;
    private View launchView;
    private View settingsView;

    private ExtensionRegistry extensionManager;

    /**
     * Only one of the two is loaded on a given resume, chosen by whether the plugin supports the
     * dual-SIM extension; onClick null-checks each before use.
     */
    private DualSimExtension dualSimExtension;
    private UniversalExtension universalExtension;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_plugin_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The registry and views are bound once here, while the plugin data itself is read in
        // onResume.
        extensionManager = ExtensionRegistry.getInstance(getActivity());

        // find views
        View root = getView();
        nameView = (TextView) root.findViewById(R.id.plugin_name);
        descriptionView = (TextView) root.findViewById(R.id.description);
        updateButton = (Button) root.findViewById(R.id.update);
        launchView = root.findViewById(R.id.launch);
        settingsView = root.findViewById(R.id.setting);

        // assign listener
        updateButton.setOnClickListener(this);
        launchView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        root.findViewById(R.id.uninstall).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without arguments the page keeps its inflated defaults and shows no plugin data.
        final Bundle args = getArguments();
        if (args != null) {
            pluginPackage = args.getString("arg_plugin_package");
            pluginUrl = args.getString("arg_plugin_url");
            pluginVersion = args.getInt("arg_plugin_version");
            pluginLabel = args.getString("arg_plugin_label");
            pluginDescription = args.getString("arg_plugin_description");

            Logger.debug("PluginDetailFragment", "Plugin detail package name = " + pluginPackage);
            Logger.debug("PluginDetailFragment", "Plugin detail download url = " + pluginUrl);
            Logger.debug("PluginDetailFragment", "Plugin detail version = " + pluginVersion);
            Logger.debug("PluginDetailFragment", "Plugin detail label = " + pluginLabel);
            Logger.debug("PluginDetailFragment", "Plugin detail description = " + pluginDescription);

            Context context = getActivity();

            PluginInfo info = PluginInfo.fromPackage(pluginPackage, context.getPackageManager());
            // Both branches return early, so name, description and buttons are filled only for an
            // installed plugin.
            if (info == null) {
                /*
                 * Plugin is not installed but has a download url, show 'deprecated dialog'.
                 */
                if (!TextUtils.isEmpty(pluginUrl)) {
                    showDeprecatedDialog();
                }

                /*
                 * Plugin has been uninstalled, finish this Activity.
                 */
                else {
                    getActivity().finish();
                }
                return;
            }

            PluginStatus status = extensionManager.getStatus(info);

            nameView.setText(info.getLabel());
            descriptionView.setText(info.getDescription());

            PackageManager pm = context.getPackageManager();
            PackageInfo plugin = null;
            // A missing package leaves plugin null, which simply means no update is offered.
            try {
                plugin = pm.getPackageInfo(pluginPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Ignored
            }

            // Example: installed versionCode 3 with argument version 5 gives true; 5 and 5, or a
            // package that vanished between the two lookups, gives false.
            boolean updateAvailable = plugin != null && plugin.versionCode < pluginVersion;

            // The update button needs all three: a valid status, a newer offered version and a URL
            // to download it from.
            updateButton.setVisibility((status.valid && updateAvailable && !TextUtils.isEmpty(pluginUrl)) ? View.VISIBLE
                    : View.GONE);

            // The extension is loaded by its interface name from the plugin package and given the
            // context before any settings or launch call; a null load leaves the entry visible but
            // inert.
            if (info.supports(DXbbApplication.dualSimExtension)) {
                dualSimExtension = (DualSimExtension) extensionManager.loadExtension(DXbbApplication.dualSimExtension.getName(),
                        pluginPackage);

                if (dualSimExtension != null) {
                    dualSimExtension.setContext(context);
                }

                settingsView.setVisibility(View.VISIBLE);
                launchView.setVisibility(View.GONE);
            } else {
                universalExtension = (UniversalExtension) extensionManager.loadExtension(DXbbApplication.universalExtension.getName(),
                        pluginPackage);

                Log.d("PluginDetailFragment", "load universal plugin " + universalExtension);

                if (universalExtension != null) {
                    universalExtension.setContext(context);
                }

                settingsView.setVisibility(View.GONE);
                launchView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDeprecatedDialog() {
        new DialogBuilder(getActivity()).setTitle(R.string.plugin_deprecated_title)
                .setMessage(R.string.plugin_deprecated_message)
                .setPositiveButton(R.string.button_text_download, new DownloadClickListener(this))
                .setNegativeButton("", new DismissClickListener(this)).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update:
                // Starts a download of pluginUrl; the button is only visible when that URL is
                // non-empty.
                PluginDownloader.getInstance(getActivity()).download(pluginUrl);
                break;

            case R.id.setting:
                if (dualSimExtension != null) {
                    dualSimExtension.launchSettings();
                }
                break;

            case R.id.launch:
                Log.d("PluginDetailFragment", "launch universal plugin " + universalExtension);
                if (universalExtension != null) {
                    // Usage stats are reported for two known plugin packages before launching;
                    // other plugins launch without a report.
                    if (pluginPackage.equals("com.daldato.dxbb.plugin.kc")) {
                        StatsReporter.report(getActivity(), "plugin_kc", "plugin_kc", 1);
                    } else if (pluginPackage.equals("com.daldato.dxbb.plugin.ongoing")) {
                        StatsReporter.report(getActivity(), "plugin_qiangpiao", "plugin_qiangpiao", 1);
                    }

                    universalExtension.launchActivity();
                }
                break;

            case R.id.uninstall:
                // Opens the system uninstall screen for the plugin package and finishes this
                // activity right away, without waiting for the outcome.
                final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pluginPackage, null));
                startActivity(intent);

                getActivity().finish();
                break;

            default:
                break;
        }
    }
}
