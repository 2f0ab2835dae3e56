/*
 * Turns a request URL into a FuzzerExecutor.Response by reading the stored file as text and
 * parsing the success payload and the error list from it.
 */
package com.lorretor.android.network.executors;

import java.util.ArrayList;

/**
 * Loads stored API responses from disk.
 */
public class APILoader {

    static FuzzerExecutor.Response loadFromDisk(String url){
        FuzzerExecutor.Response response = new FuzzerExecutor.Response();
        // Read once; both parsers below work on this same text.
        String xmlData = openFileAsString(url);
        response.positive = readResponseForRequest(xmlData);
        response.errors = readErrors(xmlData);
        return  response;
    }

    private static ArrayList<String> readErrors(String xmlData) {
        return null;
    }

    private static String openFileAsString(String url) {
        return null;
    }

    static String readResponseForRequest(String requestIdentifier){
         return null;
    }
}
