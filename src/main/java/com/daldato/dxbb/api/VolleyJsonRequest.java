/*
 * Builds a Volley request that decodes the body as text and parses it as one JSON object on
 * Volley's worker thread. The result goes to the listener through onJsonResponse, which subclasses
 * can override. A decoding or JSON error becomes a ParseError, which Volley hands to the error
 * listener.
 */
package com.daldato.dxbb.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJsonRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public VolleyJsonRequest(String url, Map<String, String> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The request method defaults to GET.
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    public VolleyJsonRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Volley encodes these as the body only for POST and PUT, and for a GET they are not added to
     * the URL.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    };

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> insdiaResponse;
        try {
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject json = new JSONObject(jsonStr);
            // The response's cache headers decide how long Volley's cache keeps this entry.
            insdiaResponse = Response.success(json,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            insdiaResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            insdiaResponse = Response.error(new ParseError(je));
        }
        return insdiaResponse;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        onJsonResponse(response);
    }

    /**
     * Overriding this lets a subclass intercept the parsed object before the listener sees it, or
     * instead of the listener.
     */
    protected void onJsonResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    };

}
