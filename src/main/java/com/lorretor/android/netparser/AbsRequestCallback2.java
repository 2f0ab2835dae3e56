/*
 * Turns a raw response body into a typed result on a two-thread background pool, then reports it
 * through onSuccess or onFailure on the main thread. process hands the body to _processBackground,
 * which may cache it, parses it as a JSON object or array, walks the path set with setPath, may
 * strip it, picks the target class and converts the node. A static registry filled by addType and
 * addDefaultType lets a value inside the payload choose the class. onSuccess fires only on the
 * second call to notifySuccess, so both the background parse and a separate success signal must
 * arrive. The Application context is held from setContext until a result is delivered.
 */
package com.lorretor.android.netparser;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.data.DataRequest;
import com.lorretor.android.network.handler.SetHeaders;
import com.lorretor.android.parser.json.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this class to easily download and parse data from json. If a response
 * returns successfully, <code>onSuccess</code> will be called, otherwise
 * onFailure will be called.
 */
abstract class AbsRequestCallback2<T> implements RequestCallback<RequestResponse>, RequestResponse<T>, SetHeaders {

    /**
     * Shared by every callback, so at most two bodies are parsed at once; later ones wait in the
     * pool's queue.
     */
    private static final ExecutorService PARSE_SERVICE = Executors.newFixedThreadPool(2);
    /**
     * Static registry shared by all callbacks: for each JSON key, a map from a value found under
     * that key to the class to parse into.
     */
    private static HashMap<String, HashMap<Object, Class>> sTypeMap;
    /**
     * Keys of sTypeMap in first-registration order; lookups try them in this order, so
     * earlier-registered keys take priority.
     */
    private static ArrayList<String> sKeys;
    /**
     * Set with setUrl; its hashCode names the cache file, so it must be set before any cache
     * method runs.
     */
    private String mUrl;
    /**
     * Fallback returned by getTypeToUse when no registered value matches.
     */
    private static Class sDefaultClass;

    /**
     * Registers value under key, e.g. addType("type", "user", User.class) maps a payload holding
     * "type":"user" to User. Registering the same value again under a key replaces its class, and
     * the key is listed only once. Values are matched by equals against what the payload holds.
     */
    public static void addType(String key, Object value, Class type) {
        if (sTypeMap == null) {
            sTypeMap = new HashMap<String, HashMap<Object, Class>>();
            sKeys = new ArrayList<String>();
        }

        HashMap<Object, Class> map = sTypeMap.get(key);
        if (map == null) {
            map = new HashMap<Object, Class>();
            sTypeMap.put(key, map);
        }

        map.put(value, type);

        if (!sKeys.contains(key)) {
            sKeys.add(key);
        }
    }

    /**
     * Tries each registered key in order and returns the class mapped to the data's value under
     * the first key whose value is registered; keys absent from the data throw JSONException and
     * are skipped. sDefaultClass is returned when nothing matches, including when data is not a
     * JSONObject or no keys exist, but hasKey is reset for each key, so if the last key tried is
     * absent from the data the result is null.
     */
    static Class getTypeToUse(Object data) {
        Class classToUse = null;
        Boolean hasKey = true;
        if (sKeys != null && data instanceof JSONObject) {
            for (Integer i = 0; i < sKeys.size(); i++) {
                hasKey = true;
                try {
                    String key = sKeys.get(i);

                    Object object = ((JSONObject) data).get(key);

                    HashMap<Object, Class> type = sTypeMap.get(key);
                    classToUse = type.get(object);

                    if (classToUse != null) {
                        break;
                    }
                } catch (JSONException e) {
                    hasKey = false;
                }
            }
        }

        if (classToUse == null && hasKey) {
            classToUse = sDefaultClass;
        }

        return classToUse;
    }

    /**
     * Defines what type the callback is parsing to.
     */
    private Class<T> mDataClass;

    /***
     * In case you want to parameterize your callback use this class to say what it should use.
     * For example:<br>
     * <code>RequestCallback<JSONObject> json = new RequestCallback<JSONObject>(Foo.class);</code><br>
     * <code>json</code> defines it should get a JSONObject. <code>Foo.class</code> is the JSONObject
     * that should get parsed from.
     */
    private Class mParameterizedClass;

    /**
     * Copied by setParametersSameAs and read through useGraphParser.
     */
    private boolean mGraphParser;

    /**
     * Starts false; the first notifySuccess call only sets it, and the second delivers onSuccess.
     */
    private volatile boolean mNotifySuccess;
    /**
     * Written by _processBackground on a worker thread and read through getData when results are
     * delivered.
     */
    private volatile T mData;
    /**
     * Set while a cached body is replayed so _processBackground does not save it again.
     */
    protected volatile boolean mByPassSave;
    private Application mContext;
    /**
     * Holds only the segments from the latest setPath call; mPathList accumulates every call's
     * segments and is what parsing walks.
     */
    String[] mPathToData;
    ArrayList<String> mPathList;

    public AbsRequestCallback2() {
        init(null, null);
    }

    public AbsRequestCallback2(Class<T> dataClass) {
        init(dataClass, null);
    }

    public AbsRequestCallback2(Class dataClass, Class parameterizedClass) {
        init(dataClass, parameterizedClass);
    }

    /**
     * Overwrites both classes unconditionally, unlike setDataClassIfNotSet, which fills only the
     * ones still null.
     */
    public void setDataClass(Class dataClass, Class parameterizedClass) {
        this.mDataClass = dataClass;
        this.mParameterizedClass = parameterizedClass;
    }

    public void setDataClassIfNotSet(Class dataClass, Class parameterizedClass) {
        if (this.mDataClass == null) {
            this.mDataClass = dataClass;
        }
        if (this.mParameterizedClass == null) {
            this.mParameterizedClass = parameterizedClass;
        }
    }

    /**
     * Called from every constructor, so a subclass override runs while the instance is being
     * built.
     */
    protected void init(Class dataClass, Class parameterizedClass) {
        this.mDataClass = dataClass;
        this.mParameterizedClass = parameterizedClass;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Forwards only the Set-Cookie header; if the header is absent the value passed on is
        // null.
        if (headers != null) {
            String cookies = headers.get("Set-Cookie");
            DataRequest.getConfig().addCookie(cookies);
        }
    }

    public Class getDataClass() {
        return mDataClass;
    }

    public Class getParameterizedClass() {
        return mParameterizedClass;
    }

    /**
     * True when an ArrayList would be an instance of the data class, so ArrayList, List,
     * Collection or Object all count; e.g. Object.class gives true, a plain model class gives
     * false.
     */
    public boolean isArrayList() {
        return mDataClass != null && mDataClass.isInstance(new ArrayList<Object>());
    }

    @Override
    public void setContext(Context context) {
        // Keeps the application context rather than the passed one; it is cleared again once a
        // result has been delivered.
        mContext = (Application) context.getApplicationContext();
    }

    /**
     * Like getTypeToUse but writes a match into mDataClass and never applies the default class;
     * keys missing from the data are skipped.
     */
    private void reconcileType(Object data) {
        if (sKeys != null && data instanceof JSONObject) {
            for (Integer i = 0; i < sKeys.size(); i++) {
                try {
                    String key = sKeys.get(i);

                    Object object = ((JSONObject) data).get(key);

                    HashMap<Object, Class> type = sTypeMap.get(key);
                    Class classToUse = type.get(object);

                    if (classToUse != null) {
                        mDataClass = classToUse;
                    }
                    // only the first key present in the data decides the type
                    return;
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Flattens an object into an array of its values: array values contribute only their first
     * element and empty arrays nothing, e.g. {"a":[1,2],"b":"x","c":[]} gives [1,"x"], in the
     * object's key iteration order. A value that fails to read is logged and left out.
     */
    protected Object strip(JSONObject object) {
        Iterator<String> it = object.keys();
        // result val
        JSONArray cleansedObject = new JSONArray();
        while (it.hasNext()) {
            // for each key
            String key = it.next();
            // possibly string or JSONArray or JSONObject
            try {
                Object value = object.get(key);

                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;

                    if (array.length() > 0) {
                        cleansedObject.put(array.get(0));
                    }
                } else {
                    cleansedObject.put(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cleansedObject;
    }

    public void setParametersSameAs(AbsRequestCallback2 callback) {
        this.mDataClass = callback.mDataClass;
        this.mParameterizedClass = callback.mParameterizedClass;
        this.mGraphParser = callback.mGraphParser;
    }

    /**
     * Subclasses return true to have _processBackground pass the path result through
     * strip(JSONObject).
     */
    public boolean strip() {
        return false;
    }

    public void setUseGraphParser(boolean use) {
        this.mGraphParser = use;
    }

    protected boolean useGraphParser() {
        return mGraphParser;
    }

    /**
     * Returns this at once; parsing happens later on PARSE_SERVICE and the outcome is posted to
     * the main looper, so the notifications it triggers run on the main thread.
     */
    @Override
    public RequestResponse process(final String string) {
        PARSE_SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());


                Runnable runnable;

                try {
                    // A parse failure, a false return from the hook, or any exception it throws, is
                    // delivered as a failure by the catch below.
                    _processBackground(string);
                    if (!onProcessInBackground(mData)) {
                        throw new RuntimeException("ERROR");
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            notifySuccess();
                        }
                    };
                } catch (final Throwable st) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            notifyFailure(st, "Error processing response in the background.");
                        }
                    };
                }

                handler.post(runnable);
            }
        });

        return this;
    }

    protected void addToBackgroundExecutor(Runnable runnable) {
        PARSE_SERVICE.execute(runnable);
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Acts only on the second call: process posts one call after a successful parse and done makes
     * another when the response is non-null, and whichever comes second delivers onSuccess with
     * the parsed data. The flag stays true afterwards, so any later call delivers again.
     */
    protected void notifySuccess() {
        if (mNotifySuccess) {
            onSuccess(getData());

            mContext = null;
        }

        mNotifySuccess = true;
    }

    /**
     * Unlike notifySuccess, delivers on the first call.
     */
    protected void notifyFailure(Throwable t, String message) {
        onFailure(t, message);

        mContext = null;
    }

    /**
     * Hook run on the worker thread after parsing; returning false turns the result into a
     * failure.
     */
    protected boolean onProcessInBackground(T data) {
        return true;
    }

    /**
     * Fills mData from the raw body. The body is cached first unless it is a cache replay. A
     * String data class takes the body unchanged; otherwise the body is parsed as an object, then
     * as an array, and a body that is neither throws.
     */
    void _processBackground(String string) {
        // Saving happens before parsing, so a body that later fails to parse is still cached.
        if (shouldUseCachedResultsIfNetworkIsUnavailable() && !mByPassSave) {
            saveToCache(string);
        }

        JSONObject jsonObject = null;
        // Matched by simple name, so any class named String is treated as text.
        if (mDataClass != null && mDataClass.getSimpleName().equals("String")) {
            mData = (T) string;
        } else {
            Object node = null;
            try {
                // jsonObject stays null when the root is an array, which skips the path walk
                // below.
                node = jsonObject = new JSONObject(string);
            } catch (JSONException e) {
                try {
                    node = new JSONArray(string);
                } catch (JSONException e1) {
                    throw new RuntimeException(e1);
                }
            }

            // Walks each path segment: object nodes by key, array nodes by numeric index, e.g.
            // path ("items","0") on {"items":[{"id":1}]} ends at {"id":1}. A non-numeric segment
            // on an array, or a scalar node, stops the walk; a missing key or index is logged and
            // the node stays put for the next segment.
            if (jsonObject != null && mPathList != null) {
                for (String path : mPathList) {
                    try {
                        if (node instanceof JSONObject) {
                            node = ((JSONObject) node).get(path);
                        } else if (node instanceof JSONArray) {
                            try {
                                Integer index = Integer.parseInt(path);
                                node = ((JSONArray) node).get(index);
                            } catch (NumberFormatException k) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (strip()) {
                // The cast requires the node reached by the path to be a JSONObject; otherwise the
                // exception reaches process and is delivered as a failure.
                node = strip((JSONObject) node);
            }

            // A registered key can replace the data class here, before the class checks below;
            // mDataClass must be non-null after this step.
            reconcileType(node);

            // JSONObject and JSONArray targets receive the node as is, without conversion.
            if (mDataClass.getSimpleName().equals("JSONObject") || mDataClass.getSimpleName().equals("JSONArray")) {
                try {
                    mData = (T) node;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                if (useGraphParser()) {
                }

                if (node instanceof JSONObject) {
                    mData = JSON.toObject((JSONObject) node, mDataClass);
                } else if (node instanceof JSONArray) {
                    try {
                        // Array nodes need a data class with an accessible no-argument constructor
                        // that implements List; elements are converted to mParameterizedClass. If
                        // construction fails the error is only logged and mData keeps its earlier
                        // value.
                        mData = mDataClass.newInstance();
                        if (mData instanceof List) {
                            ((List) mData).addAll(JSON.toArrayList((JSONArray) node, mParameterizedClass));
                        } else {
                            throw new RuntimeException(mDataClass.getSimpleName() + " does not implement List");
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Scalars such as strings or numbers reached by the path are assigned
                        // directly.
                        mData = (T) node;
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void clearCache() {
        // The cache file is named by the decimal hashCode of the URL inside the app cache
        // directory, so URLs with equal hashes share one file.
        File file = new File(getContext().getCacheDir(), "" + mUrl.hashCode());
        file.delete();
    }

    private void saveToCache(String result) {
        ObjectOutputStream os = null;
        try {
            File file = new File(getContext().getCacheDir(), "" + mUrl.hashCode());
            FileOutputStream out = new FileOutputStream(file);
            os = new ObjectOutputStream(out);
            // writeUTF limits the encoded body to 65535 bytes; a longer body throws, and the body
            // is then not cached.
            os.writeUTF(result);
        } catch (Throwable t) {
            // caching is best effort
        } finally {
            try {
                // os is still null if opening failed; the exception that causes is swallowed too.
                os.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Returns an empty string when the file is missing or unreadable, so callers check
     * hasCachedResult first.
     */
    String getCachedResult() {
        ObjectInputStream is = null;
        String result = "";
        try {
            File file = new File(getContext().getCacheDir(), "" + mUrl.hashCode());
            FileInputStream in = new FileInputStream(file);
            is = new ObjectInputStream(in);
            result = is.readUTF();
        } catch (Throwable t) {
            // fall back to an empty result
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
        }

        return result;
    }

    /**
     * Uses the Context argument instead of the stored one, so it works after mContext has been
     * cleared.
     */
    boolean hasCachedResult(Context context) {
        File file = new File(context.getCacheDir(), "" + mUrl.hashCode());
        return file.exists();
    }

    public T getData() {
        return mData;
    }

    public String[] pathToData() {
        return mPathToData;
    }

    /**
     * Segments append to mPathList, so setPath("data") followed by setPath("items") walks data and
     * then items.
     */
    public AbsRequestCallback2 setPath(String... path) {
        mPathToData = path;

        if (mPathList == null) {
            mPathList = new ArrayList<String>();
        }

        mPathList.addAll(Arrays.asList(path));
        return this;
    }

    /**
     * Subclasses return true to cache bodies and replay them on NoNetworkConnection.
     */
    public boolean shouldUseCachedResultsIfNetworkIsUnavailable() {
        return false;
    }

    /**
     * Global: applies to every callback's getTypeToUse.
     */
    public static void addDefaultType(Class classType) {
        sDefaultClass = classType;
    }

    public abstract void done(Context context, RequestResponse response, Throwable st, String error);

    public void setUrl(String url) {
        mUrl = url;
    }

    public abstract void onFailure(Throwable t, String message);

    public abstract void onSuccess(T object);
}
