/*
 * Looks up cloud labels for a batch of phone numbers. The static factory turns the numbers into
 * the JSON request body and keeps the same list on the request, because the parser walks that list
 * to pick each number's entry out of the reply. The parser turns the reply into either a list of
 * labels or an error for the error listener.
 */
package com.daldato.dxbb.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryNumberRequest extends AbsDXRequest<List<NModelCloudPhoneLabel>> {
    private static String QUERY_URL = "http://query.example/dxbb/5.0/report/query";

    private List<String> numbers;

    /**
     * Private so that instances come only from create, which sets numbers before any response can
     * be parsed.
     */
    private QueryNumberRequest(String cuid, JSONObject params,
            Response.Listener<List<NModelCloudPhoneLabel>> listener, Response.ErrorListener errorListener)
            throws UnsupportedEncodingException, JSONException {
        super(cuid, QUERY_URL, params, listener, errorListener);
    }

    public static QueryNumberRequest create(String cuid, final List<String> numbers,
            Response.Listener<List<NModelCloudPhoneLabel>> listener, Response.ErrorListener errorListener)
            throws UnsupportedEncodingException, JSONException {
        NModelNumberQuery reqParam = new NModelNumberQuery(numbers);
        QueryNumberRequest request = new QueryNumberRequest(cuid, reqParam.toJson(), listener, errorListener);
        // parseNetworkResponse reads this list, so the result has the caller's order and length.
        request.numbers = numbers;
        return request;
    }

    @Override
    protected Response<List<NModelCloudPhoneLabel>> parseNetworkResponse(NetworkResponse response) {
        Response insdiaResponse;
        try {
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject json = new JSONObject(jsonStr);
            JSONObject header = json.getJSONObject("responseHeader");
            int status = header.getInt("status");
            // A header status other than 200 becomes a NetworkApiError with that status and the
            // server's msg, and the body is not read.
            if (header.getInt("status") != 200) {
                String msg = header.getString("msg");
                insdiaResponse = Response.error(new NetworkApiError(status, msg));
            } else {
                JSONObject body = json.getJSONObject("response");
                body = body.getJSONObject("datas");
                List<NModelCloudPhoneLabel> datas = new ArrayList<NModelCloudPhoneLabel>(numbers.size());
                // Every requested number must have an object under datas. A missing one throws
                // JSONException, so the whole batch fails as a ParseError instead of returning a
                // partial list.
                for (String number : numbers) {
                    JSONObject pnlData = body.getJSONObject(number);
                    NModelCloudPhoneLabel pnl = NModelCloudPhoneLabel
                            .fromJSONString(number, pnlData.toString());
                    datas.add(pnl);
                }
                insdiaResponse = Response.success(datas,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            insdiaResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            insdiaResponse = Response.error(new ParseError(je));
        } catch (Exception e) {
            // Any other exception while building the list is also reported as a ParseError.
            insdiaResponse = Response.error(new ParseError(e));
        }
        return insdiaResponse;
    }

}
