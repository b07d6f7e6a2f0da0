/*
 * Fetches update information for the app and reports it to an IGetUpdateInfoCallback. A cached,
 * forced and newer update stored in preferences is reported at once without network traffic.
 * Otherwise GetUpdateInfoTask posts a JSON body with version and device details, parses the reply
 * in processContent, and caches the raw update JSON and the latest version fields. handleResponse
 * then maps the result to RESULT_HAS_UPDATE, RESULT_NO_UPDATE or RESULT_ERROR on the main thread.
 */
package com.baidu.duphone.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.callback.ConnectionResponse;
import com.baidu.diting.net.filter.ConnectionFilterChain;
import com.baidu.diting.net.filter.ConnectionToStringFilter;
import com.baidu.diting.net.proxy.ConnectionProxy;
import com.baidu.diting.net.proxy.HttpConnectStructProcessParam;
import com.baidu.diting.net.proxy.IHttpConnectStructProcessContentAdapter;
import com.baidu.diting.stats.DTStatsCommon;
import com.daldato.dxbb.AppInfoManager;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.Preferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultGetUpdateInfoStrategy implements IGetUpdateInfoStrategy {

	/**
	 * Saved by getUpdateInfo and used later by handleResponse, so it must be set before the task
	 * runs.
	 */
	private IGetUpdateInfoCallback callback;
	/**
	 * Preference key that holds the raw "updateInfo" JSON from the last successful reply.
	 */
	private static final String UPDATE_INFO_KEY = "update_info";
	/**
	 * Written with the current time each time a reply parses into an AppUpdateInfo, whether or not
	 * it has an update.
	 */
	public static final String LAST_UPDATE_CHECK_TIME = "last_update_check_time";

	@Override
	public void getUpdateInfo(IGetUpdateInfoCallback callback) {
		this.callback = callback;
		// With no cache the empty default parses to a blank AppUpdateInfo, with force false and
		// versionCode 0, so the network path is taken.
		AppUpdateInfo updateInfo = parseUpdateInfo(DFPreferenceManager.getString(
				UPDATE_INFO_KEY, ""));
		// Only a forced update newer than the installed build skips the network. For example,
		// cached 15 with force against installed 14 is reported at once, while a cached 14 or an
		// optional 15 triggers a new request.
		if (updateInfo.versionInfo.force
				&& updateInfo.versionInfo.versionCode > AppInfoManager.getInstance().getVersionCode()) {
			callback.onUpdateInfoResult(RESULT_HAS_UPDATE,
					updateInfo);
		} else {
			requestUpdateInfoFromNet();
		}

	}

	@Override
	public boolean hasUpdate() {
		// Always returns false and takes no part in the update flow.
		return false;
	}

	private void requestUpdateInfoFromNet() {
		DXbbLog.logInfo("AppUpdate", "getUpdateInfoFromNet");
		new GetUpdateInfoTask().execute();
	}

	/**
	 * Turns an update JSON into an AppUpdateInfo. Empty input returns the blank default. A
	 * JSONException stops parsing at the failing key, so fields read before it keep their values
	 * and the rest keep their defaults.
	 */
	private AppUpdateInfo parseUpdateInfo(String jsonString) {
		AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
		JSONObject jsonObj = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				jsonObj = new JSONObject(jsonString);
				appUpdateInfo.hasUpdate = jsonObj.getBoolean("hasUpdate");
				JSONObject versionObj = jsonObj
						.getJSONObject("updateVersionInfo");
				appUpdateInfo.versionInfo.versionCode = versionObj
						.getInt("versionCode");
				appUpdateInfo.versionInfo.versionName = versionObj
						.getString("versionName");
				appUpdateInfo.versionInfo.description = versionObj
						.getString("description");
				appUpdateInfo.versionInfo.force = versionObj
						.getBoolean("force");

				JSONObject infoObj = jsonObj.getJSONObject("updateAppInfo");
				appUpdateInfo.appInfo.url = infoObj.getString("url");
				appUpdateInfo.appInfo.checksum = infoObj.getString("checksum");
				appUpdateInfo.appInfo.size = infoObj.getLong("size");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appUpdateInfo;
	}

	private class GetUpdateInfoTask extends
			AsyncTask<Void, Object, ConnectionResponse> {

		@Override
		protected ConnectionResponse doInBackground(Void... params) {
			return requestUpdateInfo(params);
		}

		@Override
		protected void onPostExecute(ConnectionResponse response) {
			handleResponse(response);
		}

		/**
		 * Builds the request body: product, platform, installed version, and a filterInfo object
		 * of device, OS, telephony and channel values.
		 */
		private String buildRequestJson() {
			String result = null;
			JSONObject jsonObj = new JSONObject();
			Context context = DuphoneApplication.getInstance();
			try {
				jsonObj.put("productID", 1);
				jsonObj.put("platform", 1);
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				jsonObj.put("versionCode", packageInfo.versionCode);
				jsonObj.put("versionName", packageInfo.versionName);
				// for filter
				JSONObject filterObject = new JSONObject();
				filterObject.put("device", Build.DEVICE);
				filterObject.put("model", Build.MODEL);
				filterObject.put("product", Build.PRODUCT);
				filterObject.put("display", Build.DISPLAY);
				filterObject.put("osCode", android.os.Build.VERSION.SDK_INT);
				filterObject.put("osName", android.os.Build.VERSION.CODENAME);

				TelephonyManager tManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The telephony values are added only when the service is available, and channel
				// only when non-null.
				if (tManager != null) {
					filterObject.put("imei", tManager.getDeviceId());
					filterObject.put("imsi", tManager.getSubscriberId());
				}

				String channlId = DTStatsCommon.getChannel(context);
				if (channlId != null) {
					filterObject.put("channel", channlId);
				}
				jsonObj.put("filterInfo", filterObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			result = jsonObj.toString();
			return result;
		}

		/**
		 * Runs on the background thread. Returns null with no network, which handleResponse
		 * reports as RESULT_ERROR.
		 */
		protected ConnectionResponse requestUpdateInfo(Void... params) {
			ConnectionResponse response = null;
			if (NetUtils.isNetworkAvailable(DuphoneApplication.getInstance())) {
				DXbbLog.logInfo("AppUpdate", "start connection");
				response = ConnectionProxy.request(DuphoneApplication
						.getInstance(), 0,
						null, new IHttpConnectStructProcessContentAdapter() {

							@Override
							public HttpConnectStructProcessParam getParam() {
								HttpConnectStructProcessParam param = new HttpConnectStructProcessParam(
										ApiConstants.UPDATE_INFO_URL);
								// The body is built when the request parameters are asked for, so
								// it reflects the state at send time.
								String content = buildRequestJson();
								DXbbLog.logInfo("AppUpdate", content);
								param
										.put(
												HttpConnectStructProcessParam.HttpConnectionSpParameterKeys.CONTENT,
												content);
								return param;
							}

							@Override
							public Object processContent(Object content) {
								Object res = null;
								// Content that is not a String, or JSON that fails to parse,
								// leaves res null.
								if (content instanceof String) {
									try {
										String result = (String) content;
										DXbbLog.logInfo("AppUpdate", result);

										JSONObject jsonObj = new JSONObject(
												result);
										int statu = jsonObj.getInt("status");
										// A non-zero status becomes an AppUpdateErrorInfo.
										// handleResponse treats it as an error because it is not
										// an AppUpdateInfo.
										if (statu != 0) {
											AppUpdateErrorInfo errorInfo = new AppUpdateErrorInfo();
											JSONObject errorObj = jsonObj
													.getJSONObject("error");
											errorInfo.code = errorObj
													.getInt("code");
											errorInfo.msg = errorObj
													.getString("msg");
											res = errorInfo;
										} else {
											// The nested object is turned back into a string, so
											// the text that is parsed and the text that is cached
											// are the same.
											String updateInfoStr = jsonObj
													.getJSONObject("updateInfo")
													.toString();
											AppUpdateInfo appUpdateInfo = parseUpdateInfo(updateInfoStr);
											// Caching this string is what lets getUpdateInfo
											// answer a forced update later without the network.
											DFPreferenceManager
													.putString( UPDATE_INFO_KEY,updateInfoStr);
											// These values are saved for the force check that
											// DefaultUpdateStrategy.startUpdate makes through
											// Preferences.isUpdateLatestForce.
											Preferences.setUpdateLatestVersionCode(appUpdateInfo.versionInfo.versionCode);
											Preferences.setUpdateLatestForce(appUpdateInfo.versionInfo.force);
											Preferences.setUpdateLatestVersionName(appUpdateInfo.versionInfo.versionName);
											DXbbLog
													.logInfo(
															"AppUpdate",
															"save:"
																	+ Preferences
																			.getUpdateLatestVersionCode());
											DXbbLog
													.logInfo(
															"AppUpdate",
															"save:"
																	+ Preferences
																			.isUpdateLatestForce());
											res = appUpdateInfo;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								return res;
							}

							@Override
							public void configureHeaders(
									HashMap<String, String> headersMap) {
								headersMap.put("Content-Type",
										"text/json; charset=utf-8");
							}

							@Override
							public void configureFilters(
									ConnectionFilterChain filterChain) {
								filterChain.addFilter(new ConnectionToStringFilter(
										"utf-8",
										0));
							}

						});
			}
			return response;

		}

		protected void handleResponse(ConnectionResponse response) {
			// Reached on the main thread. A null response means no network or no result, and it is
			// reported as an error with null info.
			if (response == null) {
				callback.onUpdateInfoResult(
						RESULT_ERROR, null);
			} else {
				int status = response.getStatusCode();
				Object content = response.getResult();
				// Needs both HTTP 200 and a parsed AppUpdateInfo. A 200 that carries an
				// AppUpdateErrorInfo or null still gives RESULT_ERROR.
				if (200 == status
						&& content instanceof AppUpdateInfo) {
					DFPreferenceManager.putLong(
							LAST_UPDATE_CHECK_TIME,
							System.currentTimeMillis());
					AppUpdateInfo appUpdateInfo = (AppUpdateInfo) content;
					// The server's hasUpdate flag alone chooses the code. The versionCode is not
					// compared here.
					if (appUpdateInfo.hasUpdate) {
						callback.onUpdateInfoResult(
								RESULT_HAS_UPDATE,
								appUpdateInfo);
					} else {
						callback.onUpdateInfoResult(
								RESULT_NO_UPDATE,
								appUpdateInfo);
					}
				} else {
					callback.onUpdateInfoResult(
							RESULT_ERROR, null);
				}
			}
		}
	}
}
