package com.lorretor.android.network.handler;

import java.util.Map;

/**
 * Implementors of this interface is guaranteed to receive the headers of the HTTP Response.
 */
public interface ResponseHeadersHandler {

    /**
     * HTTP Response Headers
     * @param headers Headers.
     */
    void onHeadersAvailable(Map<String, String> headers);
}
