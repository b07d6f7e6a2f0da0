/*
 * Fetches the list of report types from a remote HTTP endpoint and returns it as a JSON array,
 * with null standing for any failure.
 */
package com.daldato.dxbb.stranger;

import com.baidu.diting.constant.ApiConstants;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StrangeNumberServer {

    public final static String KEY_ID = "id";
    public final static String KEY_NAME = "name";

    private static final String TEST_REPORT_TYPE_LIST_URL =
            "http://test.example:8125/dxbb/reportType/query/list";
    private static final String REPORT_TYPE_LIST_URL = "http://api.example/dxbb/reportType/query/list";

    /**
     * @return a list of report types. If it failed, it returns null.
     */
    public static JSONArray fetchReportTypes() {
        // Sends a GET to whatever address ApiConstants.redirect returns for the URL, using a new
        // DefaultHttpClient on each call. The call blocks until the response body is read.
        try {
            String url = REPORT_TYPE_LIST_URL;

            HttpGet get = new HttpGet(ApiConstants.redirect(url));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(get);
            int statuesCode = response.getStatusLine().getStatusCode();
            // Only status 200 is parsed. The body is read as a JSON object and its "response"
            // array is returned; any other status falls through to null.
            if (statuesCode == HttpStatus.SC_OK) {
                String responseStr = EntityUtils.toString(response
                        .getEntity());
                JSONObject jsonObject = new JSONObject(responseStr);
                return jsonObject.getJSONArray("response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
