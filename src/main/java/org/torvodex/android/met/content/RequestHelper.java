package org.torvodex.android.met.content;

/**
 * Every MetRequest url is this prefix followed by the endpoint name. The system property
 * met.content.url points it at another content server, such as the local stand-in.
 */
public class RequestHelper {

    public static String getBaseUrl() {
        return System.getProperty("met.content.url", "https://resources.torvodex.org/resources/metapp/xml/v2/production/");
    }
}
