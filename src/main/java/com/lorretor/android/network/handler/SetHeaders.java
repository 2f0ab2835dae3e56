package com.lorretor.android.network.handler;

import java.util.Map;

/**
 * Implementers of this interface are allowed to read/or write to the header Map of the request, these headers will applied to each requests.
 */
public interface SetHeaders {
    /**
     * Read/ Write headers
     * @param headers Client Headers
     */
    void setHeaders(Map<String, String> headers);
}
