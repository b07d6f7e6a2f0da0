/*
 * Reports device and dual-SIM detector details to two server endpoints and stops once each has
 * succeeded. uploadInfoIfNeeded starts two independent background tasks. Each task checks its own
 * boolean preference, builds a parameter list from Build fields, the app version and the detector
 * id, sends it, and sets its flag only when the server answers 200. The first task sends a GET to
 * the click-stat URL. The second adds call log, SMS, telephony and system service details from
 * DualStatUtils and POSTs them to a log path on the search host. A failed or non-200 attempt
 * leaves its flag unset, so the next call retries.
 */
package com.baidu.diting.dualsim;

import android.os.Build;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.dualsim.commons.DualStatUtils;
import com.baidu.diting.dualsim.models.IDualDetector;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.diting.net.DXHttpHelper;
import com.daldato.dxbb.AppInfoManager;
import com.daldato.dxbb.DuphoneApplication;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Collet info about user's sim card info, and upload.
 */
public class DualSimInfoCollector {

    /**
     * Preference key prefix for the first upload's done flag; the key actually read and written is
     * this prefix with "1" appended.
     */
    private static final String PREFERNCE_PRIFIX = "upload_dualsim_info_v_";
    /**
     * The second, extended upload uses the same scheme with its own flag, so one upload can finish
     * while the other keeps retrying.
     */
    private static final String PREFERNCE_UNSUPPORT_PRIFIX = "upload_dualsim_info_unsupport_v_";

    /**
     * Lazily created by getInDualSimInfo; the upload tasks build their own DualSimInfo and do not
     * use this one.
     */
    private DualSimInfo info = null;

    private DualSimInfoCollector() {
    }

    /**
     * Holder-class idiom: the instance is created when SingletonFactory is first loaded, which the
     * JVM does only once.
     */
    public static DualSimInfoCollector getInstance() {
        return SingletonFactory.instance;
    }

    private static class SingletonFactory {
        private static DualSimInfoCollector instance = new DualSimInfoCollector();
    }

    /**
     * Inner class to save dual sim info.
     */
    public static class DualSimInfo {

        /**
         * Each field is copied from Build when a DualSimInfo is constructed.
         */
        public String manufacturer = Build.MANUFACTURER;
        public String device = Build.DEVICE;
        public String model = Build.MODEL;
        public int sdk = Build.VERSION.SDK_INT;
    }

    /**
     * Creates the cached DualSimInfo on the first call and returns that same object on later
     * calls.
     */
    public DualSimInfo getInDualSimInfo() {
        if (info == null) {
            info = new DualSimInfo();
        }
        return info;
    }

    /**
     * Uploads device and detector info unless it was already uploaded.
     * @param simInterface detected sim interface, may be null
     */
    public void uploadInfoIfNeeded(final ISimInterface simInterface) {
        // Network I/O runs inside doInBackground, so the caller's thread never waits on the
        // request.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Skips the whole upload once an earlier run has stored true after a 200 answer.
                boolean uploaded = DFPreferenceManager.getBoolean(
                        PREFERNCE_PRIFIX + 1, false);
                if (!uploaded) {
                    DualSimInfo info = new DualSimInfo();
                    List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
                    ps.add(new BasicNameValuePair("tag",
                            "dx-dualcard"));
                    ps.add(new BasicNameValuePair("version_code",
                            AppInfoManager.getInstance().getVersionCode() + ""));
                    ps.add(new BasicNameValuePair("version_name",
                            AppInfoManager.getInstance().getVersionName()));

                    ps.add(new BasicNameValuePair("model", info.model));
                    ps.add(new BasicNameValuePair("manufacturer", info.manufacturer));
                    ps.add(new BasicNameValuePair("device", info.device));
                    ps.add(new BasicNameValuePair("sdk", info.sdk + ""));

                    // The detector id comes from the interface only when it also implements
                    // IDualDetector; a null interface or any other implementation reports "0".
                    if (simInterface != null && simInterface instanceof IDualDetector) {
                        IDualDetector detector = (IDualDetector) simInterface;
                        ps.add(new BasicNameValuePair("detector", detector.getDetectorId() + ""));
                    } else {
                        ps.add(new BasicNameValuePair("detector", 0 + ""));
                    }

                    try {
                        // Parameters are form-encoded in UTF-8 and appended after "?", for example
                        // tag=dx-dualcard&version_code=...; the GET carries no body.
                        String q = URLEncodedUtils.format(ps, "UTF-8");
                        URI uri = new URI(ApiConstants.CLICK_STAT_URL + "?" + q);
                        HttpResponse res = DXHttpHelper.get(new DefaultHttpClient(), uri, null, false);
                        // Only a 200 status marks the upload as done; other codes leave the flag
                        // false, so the next call tries again.
                        if (res.getStatusLine().getStatusCode() == 200) {
                            DFPreferenceManager.putBoolean(PREFERNCE_PRIFIX + 1, true);
                        }
                        DebugLog.info("resCode = " + res.getStatusLine().getStatusCode());
                    } catch (Exception e) {
                        // An exception also leaves the flag unset, so the upload is retried on a
                        // later call.
                        e.printStackTrace();
                    }
                }
                return null;
            }

        }.execute();

        // upload extra info for possibly unsupported devices.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // This flag is checked separately, so this task still runs when the first upload
                // has already succeeded.
                boolean uploaded = DFPreferenceManager.getBoolean(
                        PREFERNCE_UNSUPPORT_PRIFIX + 1, false);
                if (!uploaded) {
                    DualSimInfo info = new DualSimInfo();
                    List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
                    ps.add(new BasicNameValuePair("tag",
                            "dx-dualcard"));
                    ps.add(new BasicNameValuePair("version_code",
                            AppInfoManager.getInstance().getVersionCode() + ""));
                    ps.add(new BasicNameValuePair("version_name",
                            AppInfoManager.getInstance().getVersionName()));

                    ps.add(new BasicNameValuePair("model", info.model));
                    ps.add(new BasicNameValuePair("manufacturer", info.manufacturer));
                    ps.add(new BasicNameValuePair("device", info.device));
                    ps.add(new BasicNameValuePair("sdk", info.sdk + ""));

                    if (simInterface != null && simInterface instanceof IDualDetector) {
                        IDualDetector detector = (IDualDetector) simInterface;
                        ps.add(new BasicNameValuePair("detector", detector.getDetectorId() + ""));
                    } else {
                        ps.add(new BasicNameValuePair("detector", 0 + ""));
                    }

                    // The application instance serves as the context for the DualStatUtils lookups
                    // below.
                    DuphoneApplication instance = DuphoneApplication.getInstance();

                    ps.add(new BasicNameValuePair("call_log_uri_field", DualStatUtils
                            .getCallLogUriFilelds(instance)));
                    ps.add(new BasicNameValuePair("sms_uri_field", DualStatUtils
                            .getSmsUriFilelds(instance)));
                    ps.add(new BasicNameValuePair("telephony_one_class", DualStatUtils
                            .getTelephonyOneClassInfo(instance)));
                    ps.add(new BasicNameValuePair("system_service", DualStatUtils.getSystemService()));

                    try {
                        DefaultHttpClient client = new DefaultHttpClient();
                        URI r = URIUtils.createURI("http", ApiConstants.SEARCH_HOST, ApiConstants.SEARCH_PORT, "/asynLog/filelog",
                                null, null);
                        HttpResponse response = DXHttpHelper.post(DuphoneApplication.getInstance(), client, r, ps);
                        // A null response counts as a failure, and the flag stays unset.
                        if (null != response) {
                            // The body is read in full and logged at debug level before the status
                            // is checked.
                            String result = EntityUtils.toString(response.getEntity());
                            int statusCode = response.getStatusLine().getStatusCode();
                            DebugLog.debug("Content:" + result);
                            if (statusCode == 200) {
                                DFPreferenceManager.putBoolean(PREFERNCE_UNSUPPORT_PRIFIX + 1, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return null;
            }

        }.execute();
    }
}
