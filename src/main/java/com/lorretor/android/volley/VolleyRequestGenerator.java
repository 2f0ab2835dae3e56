/*
 * Declares a plug-in that VolleyRequestHelper asks, in registration order, whether it builds the
 * Volley request for a given method, URL and library request.
 */
package com.lorretor.android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

public interface VolleyRequestGenerator {
    public boolean shouldGenerate(int method, String url, com.lorretor.android.network.request.Request request);
    public Request generateRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, com.lorretor.android.network.request.Request fuzzRequest);
}
