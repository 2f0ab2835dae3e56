package com.lorretor.android.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.callback.RequestTimerCallback;
import com.lorretor.android.network.handler.SlowConnectionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base object for performing HTTP Requests to the server using diff HTTPClient Libraries
 *
 * This Base request takes care of the following parameters
 *  <li>URL - Url of the HTTP Request
 *  <li>Request Header values
 *  <li>Query Params
 *  <li>Request Type
 *  <li>Callback Handler
 *
 * This is a base implementation and concrete implementations will be provided by the other
 * request executors. This request provides a uniform API for making queries to the different
 * HTTP Client to process the requests.
 */
public class Request {
	public static final int GET_METHOD    = 0;
	public static final int POST_METHOD   = 1;
	public static final int PUT_METHOD    = 2;
	public static final int DELETE_METHOD = 3;

    protected int id;
	protected Object mTag;

	protected RequestExecutor mRequestExecutor;
	/**
	 * Requests default to POST unless setMethodType is called.
	 */
	protected int methodType = POST_METHOD;
	protected Map<String, String> mHeaders;
	protected Map<String, String> mRequestParams;
	protected RequestCallback mCallback;
    protected String link = null;
	protected String contentType = "application/x-www-form-urlencoded";
	/**
	 * Default timeout; executors may overwrite it through setTimeOut.
	 */
	long mTimeOut = 15000;
	protected ArrayList<MultipartObject> fileList = new ArrayList<MultipartObject>();

	public Request setUrl(String url) {
		this.link = url;
		return this;
	}

	public Request setExecutor(RequestExecutor executor) {
		this.mRequestExecutor = executor;
		return this;
	}


	RequestCallback mWrappedCallback;
	protected String mBody;
	SlowConnectionHandler mSlowConnectionHandler;
	/**
	 * Shared by all requests, so a single thread schedules every slow connection timer.
	 */
	static volatile ScheduledExecutorService sSlowConnectionExecutor;
	RequestTimerCallback mTimerCallback;


	// Runs the request on the given executor, starting the slow connection timer if needed.
	private void requestWorker(Context context,RequestExecutor processor) {
		// With no executor nothing runs and the callback is never called.
		if(processor != null) {
			if(mTimerCallback != null) {
				instantiateExecutor();
				mSlowConnectionHandler = new SlowConnectionHandler(sSlowConnectionExecutor, mTimerCallback);
				// The timer starts before dispatch, so the first slow tick is measured from just
				// before execute.
				sSlowConnectionExecutor.schedule(mSlowConnectionHandler, mTimerCallback.getSlowConnectionTimeInMilliseconds(), TimeUnit.MILLISECONDS);
			}
			// Kept so that cancel can reach the executor that ran this request.
			this.mRequestExecutor = processor;
			this.mRequestExecutor.execute(context,this);
		}
	}

	/**
	 * Creates the shared scheduler lazily, and only for requests that have a timer callback.
	 */
	private void instantiateExecutor() {
		if(sSlowConnectionExecutor == null) {
			synchronized(Request.class) {
				if(sSlowConnectionExecutor ==  null) sSlowConnectionExecutor =	Executors.newSingleThreadScheduledExecutor();
			}
		}
	}

	public String getBody() {
		return this.mBody;
	}

	public String getContentType() {
		return this.contentType;
	}

	public Request setContentType(String inContentType) {
		// A null content type keeps the previous value.
		if(inContentType != null) {
			contentType = inContentType;
		}
		return this;
	}

	public void setTimeOut(long timeOut) {
		this.mTimeOut = timeOut;
	}

	public long getTimeOut() {
		return this.mTimeOut;
	}

	public void cancel(Context context) {
		if(mRequestExecutor != null) mRequestExecutor.cancelRequest(this);
	}

	public Request setCallback(RequestCallback callback) {
		mCallback = callback;
		return this;
	}

	public Request setTimerCallback(RequestTimerCallback callback) {
		// A callback with a zero or negative interval is ignored, so no timer is started and any
		// earlier timer callback stays.
		if(callback != null && callback.getSlowConnectionTimeInMilliseconds() > 0) 	mTimerCallback = callback;
		return this;
	}
	
	public void execute(Context context) {
        try {
            // With no network the callback receives NoNetworkConnection and the request is reset.
            // Without a callback nothing is reported and nothing is reset.
            if (org.torvodex.android.met.content.ConnectionReceiver.haveNetworkConnection(context)) {
                this.requestWorker(context, mRequestExecutor);
            } else if (mCallback != null) {
                mCallback.done(context, null, new NoNetworkConnection("No Network"), "No Network");
                cleanup();
            }
        } catch (NullPointerException e){
            throw e;
        }
	}

	public int getId() {
		return id;
	}

	public Request setId(int id) {
		this.id = id;
		return this;
	}

	public Request setTag(Object inTag) {
		mTag = inTag;
		return this;
	}

	public Object getTag() {
		return mTag;
	}

	/**
	 * Resets only params and executor; headers, body, parts and callback are kept.
	 */
	public void clear() {
		this.mRequestParams = null;
		this.mRequestExecutor = null;
	}

	public Request setMethodType(int inType) {
		methodType = inType;
		return this;
	}

	public static class NoNetworkConnection extends Exception {
		public NoNetworkConnection() {
			super();
		}
		public NoNetworkConnection(String message) {
			super(message);
		}
	}

	public Request addHeader(String key, String value) {
		// Maps are created on first use, so hasHeaders becomes true after the first addHeader.
		if(mHeaders == null) mHeaders = new HashMap<String, String>();
		this.mHeaders.put(key, value);
		return this;
	}

	public Request addHeader(Map<String, String> headers) {
		if(mHeaders == null) mHeaders = new HashMap<String, String>();
		this.mHeaders.putAll(headers);
		return this;
	}

	public Request addParams(String key, String value) {
		if(mRequestParams == null) mRequestParams = new HashMap<String, String>();
		this.mRequestParams.put(key, value);
		return this;
	}

	public Request addParams(Map<String, String> params) {
		if(mRequestParams == null) mRequestParams = new HashMap<String, String>();
		this.mRequestParams.putAll(params);
		return this;
	}

	public void addPart(String name, String value) {
		addPart(name, value, false);
	}

	public void addPart(String name, String value, boolean isFile) {
		// An empty name or value is dropped without notice.
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
			fileList.add(new MultipartObject(name, value, isFile));
		}
	}

	public Request withBody(String body) {
		if(!TextUtils.isEmpty(body)) {
			// The body is also added as a part named "Text". Calling this twice adds two parts,
			// while mBody holds only the last body.
			if(fileList != null) fileList.add(new MultipartObject("Text", body, false));
			this.mBody = body;
		}
		return this;
	}

    public ArrayList<MultipartObject> getFileList() {
        return fileList;
    }

    public int getMethodType() {
        return methodType;
    }

    public boolean hasHeaders() {
        return this.mHeaders != null;
    }

    public String getUrl() {
        return link;
    }

    public Map<String, String> getHeaders() {
        return this.mHeaders;
    }

    public Map<String, String> getRequestParams() {
        return this.mRequestParams;
    }

    public RequestCallback getCallback() {

		// A new wrapper is built on every call. It marks the slow connection handler completed
		// before passing the result on, which stops the timer ticks.
		if(mTimerCallback != null){
			mWrappedCallback = new RequestCallback() {
				@Override
				public void setContext(Context context) {
					mCallback.setContext(context);
				}

				@Override
				public void done(Context context, RequestResponse response, Throwable t, String error) {
					mSlowConnectionHandler.requestCompleted();
					mCallback.done(context, response, t, error);
				}
			};
		}
        // Without a timer callback the caller's callback is returned directly.
        return mWrappedCallback != null ? mWrappedCallback: mCallback;
    }

    // The caller's own callback, never the timer wrapper.
    public RequestCallback getOriginalCallback() {
        return mCallback;
    }

    // Request options are cleared after it is done, allowing for reuse.
    public void cleanup(){
        // The timer callback, headers, body and parts survive cleanup.
        preprocessor = null;
        this.mCallback = null;
        this.clear();
    }

    private RequestResponse preprocessor;

    /**
     * Set A PreProcessor Object Of Calling.
     * @param inPreprocessor a Class Implementation Can be used to get data from String
     *                       Response json/xml
     * @return {@link Request}
     */
    public Request setPreprocessor(RequestResponse inPreprocessor) {
        preprocessor = inPreprocessor;
        return this;
    }

    /**
     * Retrieves The Preprocessor implementation or a simple one returning the given response.
     * @param response of type need passed as field for Simple Processor implementation to return.
     *                 This allows for response to pass data to next request.
     * @return {@link com.lorretor.android.network.callback.RequestResponse} implementation or
     * a simple response retriever.
     */
    public <T> RequestResponse getPreproccesor(T response){
        RequestResponse ret = preprocessor;

        // With no preprocessor set, a pass-through is returned. Its process ignores the input, and
        // its data is the value given here.
        if(preprocessor == null) {
            ret = new RequestResponse<T>() {
                @Override
                public RequestResponse process(String response) {
                    return this;
                }
                @Override
                public T getData() {
                    return response;
                }

                @Override
                public String[] pathToData() {
                    return new String[0];
                }
            };
        }
        return ret;
    }


}
