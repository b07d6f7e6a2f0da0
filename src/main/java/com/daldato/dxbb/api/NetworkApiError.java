/*
 * Wraps a server-reported status code and message as a Volley error for error listeners.
 */
package com.daldato.dxbb.api;

import com.android.volley.VolleyError;

public class NetworkApiError extends VolleyError {

    public String mMessage;
    public int mStatus;

    public NetworkApiError(int status, String message) {
        mMessage = message;
        mStatus = status;
    }

}
