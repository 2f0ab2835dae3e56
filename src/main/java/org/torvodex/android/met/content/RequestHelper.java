package org.torvodex.android.met.content;

/**
 * Every MetRequest url is this prefix followed by the endpoint name.
 */
public class RequestHelper {

    public static String getBaseUrl() {
        return "https://resources.torvodex.org/resources/metapp/xml/v2/production/";
    }
}
