/*
 * Row in the plugin settings list for one remote PluginItem. setRemotePluginInfo shows the label
 * and picks buttons and icon from the ExtensionRegistry status. Not installed shows download,
 * installed and enabled shows disable with the enabled icon, and installed but disabled shows
 * enable. Taps enable, disable or download the plugin, or open its detail page when the row itself
 * is tapped. Every tap then posts a PluginAction on the ActionRouterPref bus. setRemotePluginInfo
 * must be called after inflation, and before any tap, because onClick reads pluginInfo.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.action.PluginAction;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.extension.PluginDownloader;
import com.daldato.dxbb.extension.remote.PluginDownloadInfo;
import com.daldato.dxbb.extension.remote.PluginItem;
import com.daldato.dxbb.fragment.setting.PluginDetailFragment;
import com.daldato.dxbb.preference.ActionRouterPref;
import com.daldato.dxbb.preference.action.PreferenceAction;
import com.daldato.extension.ExtensionRegistry;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.PluginStatus;

public class SettingPluginListItem extends RelativeLayout implements View.OnClickListener {

    private ImageView iconView;
    private ImageView enabledIconView;
    private TextView pluginNameView;
    private Button enableButton;
    private Button disableButton;
    private Button downloadButton;
    /**
     * Holds both the plugin's local info and its download info. Set only by setRemotePluginInfo.
     */
    private PluginItem pluginInfo;

    /**
     * Set in onFinishInflate, so setRemotePluginInfo cannot run before inflation.
     */
    ExtensionRegistry pluginManager;

    public SettingPluginListItem(Context context) {
        // Both shorter constructors chain down to the three-argument one, ending with attrs null
        // and defStyle 0.
        this(context, null);
    }

    public SettingPluginListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPluginListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.icon);
        enabledIconView = (ImageView) findViewById(R.id.enabled_icon);
        enableButton = (Button) findViewById(R.id.enable);
        enableButton.setOnClickListener(this);
        disableButton = (Button) findViewById(R.id.disable);
        disableButton.setOnClickListener(this);
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        pluginNameView = (TextView) findViewById(R.id.plugin_name);
        setOnClickListener(this);
        pluginManager = ExtensionRegistry.getInstance(getContext());
    }

    public void setRemotePluginInfo(PluginItem item) {
        pluginInfo = item;
        PluginInfo info = item.getPluginInfo();
        PluginStatus status = pluginManager.getStatus(info);
        pluginNameView.setText(info.getLabel());
        // Both icons are reset first, so the result depends only on the current status and not on
        // an earlier call.
        iconView.setVisibility(View.VISIBLE);
        enabledIconView.setVisibility(View.GONE);

        if (status.installed) {
            downloadButton.setVisibility(View.GONE);
            if (status.enabled) {
                enableButton.setVisibility(View.GONE);
                disableButton.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                enabledIconView.setVisibility(View.VISIBLE);
            } else {
                enableButton.setVisibility(View.VISIBLE);
                disableButton.setVisibility(View.GONE);
            }
        } else {
            // now the plugin is not installed, we should show the download button
            downloadButton.setVisibility(View.VISIBLE);
            enableButton.setVisibility(View.GONE);
            disableButton.setVisibility(View.GONE);
        }
    }

    public void setPluginIcon(int icon) {
        iconView.setImageResource(icon);
    }

    /**
     * The parameter shadows the field of a different type. The confirm listener receives this row
     * and the plugin's info.
     */
    private void showIncompatibleDialog(PluginInfo pluginInfo) {
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.plugin_enable_incompatible);
        builder.setPositiveButton(R.string.ok, new IncompatibleConfirmListener(this, pluginInfo));
        builder.setNegativeButton(R.string.cancel, null);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // Anything that is not one of the three buttons, including this row itself, falls to
        // default.
        switch (v.getId()) {
        case R.id.enable: {

            PluginInfo pInfo = pluginInfo.getPluginInfo();
            PluginStatus status = pluginManager.getStatus(pInfo);
            // An incompatible plugin is not enabled here; only the dialog is shown.
            if (!status.compatible) {
                showIncompatibleDialog(pInfo);

            } else {
                pluginManager.setEnabled(pInfo, true);
                // For this one package, the registry's component switch is set along with the
                // enabled flag, and the disable branch clears it in the same way.
                if ("com.daldato.dxbb.plugin.kc".equals(pInfo.getPackageName())) {
                    ExtensionRegistry.getInstance(getContext()).setComponentEnabled(
                            "com.daldato.dxbb.plugin.kc",
                            true);
                }
            }
            break;
        }

        case R.id.disable: {
            pluginManager.setEnabled(pluginInfo.getPluginInfo(), false);
            if ("com.daldato.dxbb.plugin.kc".equals(pluginInfo.getPluginInfo().getPackageName())) {
                ExtensionRegistry.getInstance(getContext()).setComponentEnabled(
                        "com.daldato.dxbb.plugin.kc",
                        false);
            }
            break;
        }
        case R.id.download: {
            PluginDownloader downloader = PluginDownloader.getInstance(getContext());
            // Starts a download of the URL from the item's download info.
            downloader.download(pluginInfo.getDownloadInfo().getUrl());
            break;
        }
        default:
            openPluginDetail();
            break;
        }
        // Posted after every branch, including when only the incompatibility dialog was shown and
        // nothing changed yet.
        ActionRouterPref.bus.post(PluginAction.getAction());
    }

    private void openPluginDetail() {
        PluginInfo pluginInfo = this.pluginInfo.getPluginInfo();
        PluginDownloadInfo downloadInfo = this.pluginInfo.getDownloadInfo();
        // A tap on a plugin that is not installed opens nothing; only the post in onClick follows.
        if (pluginManager.getStatus(pluginInfo).installed) {
            Bundle args = new Bundle();
            // Whoever reads this bundle has to use these same literal keys.
            args.putString("arg_plugin_package", pluginInfo.getPackageName());
            String name = pluginInfo.getLabel().toString();
            args.putString("arg_plugin_label", name);
            args.putString("arg_plugin_description", pluginInfo.getDescription()
                    .toString());
            args.putInt("arg_plugin_version", pluginInfo.getVersion());
            String clazzName = PluginDetailFragment.class.getName();
            args.putString("arg_plugin_url", downloadInfo.getUrl());
            args.putString("actionbarTitle",
                    getResources().getString(R.string.setting_plugin_detail));
            // The detail fragment is named by class name and posted on the preference bus,
            // together with these arguments.
            PreferenceAction action = PreferenceAction.create(clazzName, args);
            ActionRouterPref.bus.post(action);
        }
    }

}
