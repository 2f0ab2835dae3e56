/*
 * A RequestCallback2 whose onSuccess and onFailure do nothing, for requests whose result needs no
 * handling.
 */
package com.lorretor.android.netparser;

public class NoHandlingCallback<T> extends RequestCallback2<T> {

    /**
     * Still registers with the cancel queue through the inherited init.
     */
    public NoHandlingCallback() {

    }

    public NoHandlingCallback(Class<T> dataClass) {
        super(dataClass);
    }

    public NoHandlingCallback(Class dataClass, Class parameterizedClass) {
        super(dataClass, parameterizedClass);
    }

    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onFailure(Throwable st, String message) {
    }
}
