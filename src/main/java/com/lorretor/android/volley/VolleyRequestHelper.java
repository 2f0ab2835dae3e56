/*
 * Chooses how a library request becomes a Volley request. Registered generators are asked in the
 * order they were added, and the first whose shouldGenerate accepts builds it; a plain
 * VolleyRequest is the fallback. The generator list is static, so registrations apply process-wide
 * and none is ever removed.
 */
package com.lorretor.android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;

public class VolleyRequestHelper {
    private static ArrayList<VolleyRequestGenerator> mGenerators = new ArrayList<VolleyRequestGenerator>();

    protected static Request generateRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, com.lorretor.android.network.request.Request fuzzRequest) {
        for(VolleyRequestGenerator generator : mGenerators) {
            if(generator.shouldGenerate(method, url, fuzzRequest)) {
                return generator.generateRequest(method, url, listener, errorListener, fuzzRequest);
            }
        }

        return new VolleyRequest(method, url, listener, errorListener, fuzzRequest);
    }

    public static void registerRequestGenerator(VolleyRequestGenerator generator) {
        mGenerators.add(generator);
    }
}
