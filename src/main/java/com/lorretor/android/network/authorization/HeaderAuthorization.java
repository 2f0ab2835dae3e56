/*
 * Keeps header names and values in two parallel lists matched by position, and authorize copies
 * each pair onto a request in list order. Adding a name that is already present drops its first
 * occurrence and appends the new pair at the end. The two-list and two-array constructors copy
 * their inputs into new lists but do not check that the lengths agree.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.request.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeaderAuthorization implements Authorization, Serializable, Cloneable {

    private List<String> key;
    private List<String> value;

    /**
     * Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException when the
     * last name has no value. Each string is copied with new String, so a null argument throws
     * NullPointerException.
     */
    public HeaderAuthorization(String... headerParams) {
        key = new ArrayList<String>();
        value = new ArrayList<String>();
        int i = 0;
        for (i = 0; i < headerParams.length; i += 2) {
            String firstItem = headerParams[i];
            String secondItem = headerParams[i + 1];
            key.add(new String(firstItem));
            value.add(new String(secondItem));
        }
    }

    public HeaderAuthorization(List<String> key, List<String> value) {
        this.key = new ArrayList<String>(key);
        this.value = new ArrayList<String>(value);
    }

    public HeaderAuthorization(String[] key, String[] value) {
        this.key = new ArrayList<String>(Arrays.asList(key));
        this.value = new ArrayList<String>(Arrays.asList(value));
    }

    /**
     * Only the first occurrence is removed, and names are compared case-sensitively with equals.
     */
    public void removeHeader(String header) {
        int index = key.indexOf(header);
        if (index != -1) {
            key.remove(index);
            value.remove(index);
        }
    }

    /**
     * Replacing a header moves it to the end: with names [A, B], addHeader(A, x) leaves [B, A].
     */
    public void addHeader(String key, String value) {
        int index = indexOfHeader(key);
        if (index != -1) {
            this.key.remove(key);
            this.value.remove(index);
        }
        this.key.add(key);
        this.value.add(value);
    }

    private int indexOfHeader(String key) {
        return this.key.indexOf(key);
    }

    @Override
    public void authorize(Request request) {
        for (int i = 0; i < key.size(); i++) {
            request.addHeader(key.get(i), value.get(i));
        }
    }

    public HeaderAuthorization duplicate() {
        return new HeaderAuthorization(key, value);
    }

    public boolean has(String keyInQuestion) {
        return this.key.contains(keyInQuestion);
    }

    public int size() {
        return key == null ? 0 : key.size();
    }

    public String getKeyAt(int index) {
        return key.get(index);
    }

    public String getValueAt(int index) {
        return value.get(index);
    }
}
