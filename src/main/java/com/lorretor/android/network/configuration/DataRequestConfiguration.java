/*
 * Holds the shared settings for requests: a base URL, a header set, a timeout and a list of parsed
 * cookies. Headers live in one lazily created HeaderAuthorization that updateConnection copies
 * onto a URLConnection, and the cookie methods keep a single Cookie header in step with the stored
 * cookies. save writes the whole object with Java serialization to an app-private file, restore
 * reads it back into the current instance, and clear deletes that file and resets every field.
 */
package com.lorretor.android.network.configuration;

import android.content.Context;
import android.util.Base64;

import com.lorretor.android.network.authorization.HeaderAuthorization;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;

public class DataRequestConfiguration implements Serializable {

    /**
     * File name that save, restore and clear use in the app's private storage.
     */
    private static final String DISK_KEY = "__DATA_REQUEST_CONFIG";

    private volatile String mBaseURL;
    private volatile HeaderAuthorization mHeaderAuthorization;
    private volatile int mTimeOut;
    private volatile ArrayList<Cookie> mCookies = new ArrayList<Cookie>();

    /**
     * Any failure, including a field that cannot be serialized, is swallowed, so the caller cannot
     * tell whether anything was written.
     */
    public void save(Context context) {
        ObjectOutputStream objectOut = null;
        try {
            FileOutputStream fileOut = context.openFileOutput(DISK_KEY, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(this);
        } catch (Throwable t) {

        } finally {
            try {
                if (objectOut != null) {
                    objectOut.close();
                }
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Credentials are joined as 'user:password' and Base64-encoded without line breaks: 'a' and
     * 'b' give 'a:b', then 'YTpi', then the header 'Basic YTpi'. The bytes come from the platform
     * default charset.
     */
    public void addBasicAuthentication(String username, String password) {
        String authString = username + ":" + password;
        String authEncoded = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        String authValue = "Basic " + authEncoded;
        addHeader("Authorization", authValue);
    }

    public boolean hasHeader(String headerKey) {
        return getHeaderAuthorization().has(headerKey);
    }

    public void removeHeader(String headerKey) {
        getHeaderAuthorization().removeHeader(headerKey);
    }

    /**
     * Only an exact domain match is used, and its string replaces any existing Cookie header.
     */
    public void addCookieWithDomain(String domain) {
        Cookie cookieWithDomain = getCookieWithDomain(domain);
        if (cookieWithDomain != null) {
            addHeader("Cookie", cookieWithDomain.toString());
        }
    }

    public void clearCookies() {
        if (mCookies != null) {
            mCookies.clear();
        }
        removeHeader("Cookie");
    }

    /**
     * Content-Type is skipped, so the stored headers never set it, and setRequestProperty
     * overwrites any value already on the connection for the same name. The base URL and timeout
     * are not applied here.
     */
    public void updateConnection(URLConnection urlConnection) {
        if (mHeaderAuthorization != null) {
            for (int h = 0; h < mHeaderAuthorization.size(); h++) {
                String key = mHeaderAuthorization.getKeyAt(h);
                if (key.equals("Content-Type")) {
                    continue;
                }
                String value = mHeaderAuthorization.getValueAt(h);
                urlConnection.setRequestProperty(key, value);
            }
        }
    }

    public interface OnRestore {
        void onRestore(boolean restoredCorrectly);
    }

    /**
     * On any failure, such as a missing file or an incompatible saved class, the fields stay as
     * they were and the listener gets false. The listener is called synchronously on the calling
     * thread in either case.
     */
    public void restore(Context context, OnRestore listener) {
        FileInputStream fileInput = null;
        boolean restoredCorrectly = false;
        try {
            fileInput = context.openFileInput(DISK_KEY);
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            DataRequestConfiguration saved = (DataRequestConfiguration) objectInput.readObject();
            mBaseURL = saved.mBaseURL;
            mHeaderAuthorization = saved.mHeaderAuthorization;
            mTimeOut = saved.mTimeOut;
            mCookies = saved.mCookies;
            restoredCorrectly = true;
        } catch (Throwable t) {

        } finally {
            try {
                if (fileInput != null) {
                    fileInput.close();
                }
            } catch (Throwable t) {

            }
        }
        listener.onRestore(restoredCorrectly);
    }

    /**
     * Nulling the cookie list and the headers is recoverable: addCookie recreates the list and
     * getHeaderAuthorization recreates the header set on next use.
     */
    public void clear(Context context) {
        try {
            context.deleteFile(DISK_KEY);
        } catch (Throwable t) {

        }
        mCookies = null;
        mBaseURL = null;
        mHeaderAuthorization = null;
        mTimeOut = 0;
    }

    public DataRequestConfiguration setBaseURL(String baseURL) {
        mBaseURL = baseURL;
        return this;
    }

    public DataRequestConfiguration setHeader(HeaderAuthorization authorization) {
        mHeaderAuthorization = authorization;
        return this;
    }

    public DataRequestConfiguration addHeader(String key, String value) {
        getHeaderAuthorization().addHeader(key, value);
        return this;
    }

    public DataRequestConfiguration setTimeout(int timeOut) {
        mTimeOut = timeOut;
        return this;
    }

    /**
     * Returns true when no Cookie header is set, and false when no stored cookie has exactly this
     * domain. An expired match is removed along with the Cookie header. Cookies without a domain
     * never match.
     */
    public boolean isCookieWithDomainExpired(String domain) {
        boolean expired = true;
        Cookie toDelete = null;
        // Only the first cookie whose domain matches exactly is checked.
        if (hasSetCookies()) {
            expired = false;
            for (Cookie cook : mCookies) {
                if (cook.getDomain() != null && cook.getDomain().equals(domain)) {
                    expired = cook.isExpired();
                    if (expired) {
                        toDelete = cook;
                    }
                    break;
                }
            }
        }
        // Removal waits until after the loop, because removing from mCookies while iterating over
        // it would throw ConcurrentModificationException.
        if (toDelete != null && mCookies != null) {
            mCookies.remove(toDelete);
            removeHeader("Cookie");
        }
        return expired;
    }

    /**
     * Returns the first cookie whose domain equals the argument exactly, or null when none does or
     * the list is null.
     */
    public Cookie getCookieWithDomain(String domain) {
        Cookie passback = null;
        if (mCookies != null) {
            for (Cookie cook : mCookies) {
                String cookDomain = cook.getDomain();
                if (cookDomain != null && cookDomain.equals(domain)) {
                    passback = cook;
                    break;
                }
            }
        }
        return passback;
    }

    /**
     * Unlike getCookieWithDomain, this also matches subdomains: a cookie for ".example.com" or
     * "example.com" matches "api.example.com" but not "badexample.com". Cookies without a domain
     * never match. The first match in list order wins; no match gives "".
     */
    public String getCookieStringForDomain(String domain) {
        Cookie found = null;
        if (mCookies != null) {
            for (Cookie cook : mCookies) {
                String cookDomain = cook.getDomain();
                // A leading dot is stripped so '.example.com' and 'example.com' compare the same
                // way. The domain argument must not be null once any cookie has a domain.
                String bareDomain = cookDomain != null && cookDomain.startsWith(".") ? cookDomain.substring(1) : cookDomain;
                if (bareDomain != null && (domain.equals(bareDomain) || domain.endsWith("." + bareDomain))) {
                    found = cook;
                    break;
                }
            }
        }
        return found != null ? found.toString() : "";
    }

    public boolean hasSetCookies() {
        return hasHeader("Cookie");
    }

    /**
     * Only non-empty strings that contain 'expires' and do not contain 'deleted' anywhere are
     * stored, so a cookie without an expiry is ignored. An equal cookie, meaning one with the same
     * domain and path, is removed first, so the new cookie replaces it and moves to the end. The
     * Cookie header then holds only this cookie's string.
     */
    public void addCookie(String cookieString) {
        if (cookieString != null && cookieString.length() > 0 && ! cookieString.contains("deleted") && cookieString.contains("expires")) {
            Cookie cook = new Cookie(cookieString);
            if (mCookies == null) {
                mCookies = new ArrayList<Cookie>();
            }
            mCookies.remove(cook);
            mCookies.add(cook);
            addHeader("Cookie", cook.toString());
        }
    }

    public String getBaseURL() {
        return mBaseURL;
    }

    /**
     * Creates the header set on first use, so the header methods work after clear or before
     * setHeader.
     */
    public HeaderAuthorization getHeaderAuthorization() {
        if (mHeaderAuthorization == null) {
            mHeaderAuthorization = new HeaderAuthorization();
        }
        return mHeaderAuthorization;
    }

    public int getTimeout() {
        return mTimeOut;
    }

}
