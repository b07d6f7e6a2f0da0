/*
 * Fetches the remote plugin list on the IntentService worker thread and checks each entry against
 * the local registry. The first plugin that is not installed, not enabled or has an update stops
 * the scan and sets the plugin-available flag, showing a tip once per package; otherwise the flag
 * is cleared. Without network nothing changes.
 */
package com.daldato.dxbb.extension;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.diting.net.ImageDownloader;
import com.daldato.dxbb.common.log.Logger;
import com.daldato.dxbb.extension.model.PluginDownloadInfo;
import com.daldato.dxbb.view.tips.DialerTipsFactory;
import com.daldato.dxbb.AppSettings;
import com.daldato.extension.ExtensionRegistry;
import com.daldato.extension.PluginDescription;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.PluginStatus;

import java.util.List;

public class ExtensionTimingCheckService extends IntentService {

	public ExtensionTimingCheckService() {
		super("ExtensionTimingCheckService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ImageDownloader.isNetworkAvailable(this)) {
			Logger.log("ExtensionTimingCheckService",
					"start to check remote plugins is received");
			// 创建安装包信息集合
			List<PluginDownloadInfo> downloadInfos;
			try {
				downloadInfos = PluginRepository.getInstance(this).getRemotePlugins();

				// A null list is treated like an empty one: the loop is skipped and the flag is
				// cleared.
				if (downloadInfos != null) {
					// 循环获取单个安装包信息
					for (PluginDownloadInfo downloadInfo : downloadInfos) {
						// 创建单个插件信息对象
						PluginInfo pi = new PluginInfo(
								downloadInfo.getPackageName(),
								downloadInfo.getVersionCode(),
								downloadInfo.getVersionName(),
								downloadInfo.getDownloadUrl());

						pi.setDescription(new PluginDescription(
								downloadInfo.getName(),
								downloadInfo.getDescription(), 
								downloadInfo.getIconUrl()));

						PluginStatus ps = ExtensionRegistry.getInstance(this).getStatus(pi);
						if (!ps.installed) {
							// 如果插件未安装,提示安装
							notifyResult(downloadInfo.getPackageName(), true);
							// Returning here reports at most one plugin per run and skips
							// notifyResult(null, false) below.
							return;
						} else if (!ps.enabled) {
							// 如果插件未启用
							notifyResult(downloadInfo.getPackageName(), true);
							return;
						} else if (ps.updateAvailable) {
							// 如果插件需要更新
							notifyResult(downloadInfo.getPackageName(), true);
							return;
						}
					}
				}
				notifyResult(null, false);
			} catch (Exception e) {
				Logger.logException(e);
			}

		}

	}

	/**
	 * Always stores yew as the flag; the tip shows only when yew is true and pkg is not yet
	 * marked, then marks it so it does not repeat. With yew false the && stops early, so a null
	 * pkg is never looked up.
	 */
	private void notifyResult(String pkg, boolean yew) {
		AppSettings.setPluginAvailable(yew);
		if (yew && !AppSettings.isPluginTipShown(pkg)) {
			DialerTipsFactory.showTip(DialerTipsFactory.Tip.PLUGIN_AVAILABLE);
			AppSettings.setPluginTipShown(pkg, true);
		}
	}
}
