/*
 * Asks the update server in the background whether new data of a type exists, and hands the answer
 * to a DataCheckCallback. A request carries the type, the app package name and the local database
 * version. The callback receives the reported size, plus a download URL only when the server's URL
 * differs from the one last stored for that type.
 */
package com.daldato.dxbb.update.download;

import android.content.Context;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.net.callback.ConnectionResponse;
import com.baidu.diting.net.proxy.ConnectionProxy;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.api.DXHttpGetAdapter;
import com.daldato.dxbb.api.DXNetDataUpdateAdapter;
import com.daldato.dxbb.api.NModelDataUpdate;
import com.daldato.dxbb.update.UpdateConfig;
import com.daldato.dxbb.update.check.DataCheckCallback;

import org.apache.http.HttpStatus;

/**
 * 更新检查管理
 */
public class DataCheckManager {
	public static DataCheckManager instance;
	private Context context;

	private DataCheckManager() {

	}

	private DataCheckManager(Context context) {
		this.context = context;
	}

	public static synchronized DataCheckManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataCheckManager(context.getApplicationContext());
		}

		return instance;
	}

	public void checkUpdate(DataCheckCallback callback, String type, int dbVersion) {
		// Each call runs its own task, so concurrent checks do not share state.
		DataCheckTask task = new DataCheckTask( callback, type, dbVersion);
		task.execute();
	}

	private class DataCheckTask extends AsyncTask<Void, Void, String> {
		private DataCheckCallback callback;

		private String type;

		private int updateSize;
		
		private int dbVersion;

		public DataCheckTask( DataCheckCallback callback, String type,int dbVersion) {
			this.callback = callback;
			this.type = type;
			this.dbVersion = dbVersion;
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchUpdateUrl(params);
		}

		protected String fetchUpdateUrl(Void... params) {
			DXHttpGetAdapter adapter = new DXNetDataUpdateAdapter("http://tls.update.example/2.0/cu");
			adapter.addParam("type", type);
			adapter.addParam("pkg", DuphoneApplication.getInstance().getPackageName());
			adapter.addParam("db_v", dbVersion);

			ConnectionResponse response = ConnectionProxy.request(DuphoneApplication.getInstance(), 0, null,
					adapter);

			// A non-200 status, or a null parsed model, yields null.
			if (HttpStatus.SC_OK == response.getStatusCode()) {
				NModelDataUpdate update = (NModelDataUpdate) response.getResult();
				if (update == null) {
					return null;
				}

				// The size is recorded before the URL comparison, so the callback receives it even
				// when the URL is withheld.
				updateSize = update.size;
				// 判断是否地址没有变，则不更新
				if (update.url == null
						|| !update.url.equals(DFPreferenceManager.getString(UpdateConfig.LAST_UPDATE_URL_PREFIX + type, ""))){
					return update.url;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			notifyCallback(result);
		}

		protected void notifyCallback(String result) {
			if (callback != null) {
				callback.onCheckResult(result,updateSize);
			}
		}
	}
}
