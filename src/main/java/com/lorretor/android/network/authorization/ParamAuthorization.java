/*
 * Stores request parameters as parallel arrays and, on authorize, passes each pair to the
 * request's addParams in order, copying every string first.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.request.Request;

public class ParamAuthorization implements Authorization {

    final String[] key;
    final String[] value;

    public ParamAuthorization(String key, String value) {
        this.key = new String[]{key};
        this.value = new String[]{value};
    }

    /**
     * Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException. A call
     * with exactly two strings resolves to the two-argument constructor instead, with the same
     * result.
     */
    public ParamAuthorization(String... paramParams) {
        key = new String[paramParams.length / 2];
        value = new String[paramParams.length / 2];
        for (int i = 0, o = 0; i < paramParams.length; ++o, i += 2) {
            String firstItem = paramParams[i];
            String secondItem = paramParams[i + 1];
            key[o] = new String(firstItem);
            value[o] = new String(secondItem);
        }
    }

    @Override
    public void authorize(Request request) {
        for (int i = 0; i < key.length; i++) {
            String newKey = new String(key[i]);
            String newValue = new String(value[i]);
            request.addParams(newKey, newValue);
        }
    }
}
