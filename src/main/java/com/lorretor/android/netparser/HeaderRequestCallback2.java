/*
 * Marks a RequestCallback2 as also implementing ResponseHeadersHandler, with no behaviour of its
 * own; constructors pass the data and parameterized classes straight through.
 */
package com.lorretor.android.netparser;

import com.lorretor.android.network.handler.ResponseHeadersHandler;

public abstract class HeaderRequestCallback2<T> extends RequestCallback2<T> implements ResponseHeadersHandler {

    public HeaderRequestCallback2() {
        super();
    }

    public HeaderRequestCallback2(Class<T> dataClass) {
        super(dataClass);
    }

    public HeaderRequestCallback2(Class dataClass, Class parameterizedClass) {
        super(dataClass, parameterizedClass);
    }
}
