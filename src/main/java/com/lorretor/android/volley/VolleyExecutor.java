package com.lorretor.android.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.lorretor.android.network.callback.RequestCallback;
import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;
import com.lorretor.android.network.request.Utility;

import java.net.HttpURLConnection;

public class VolleyExecutor implements RequestExecutor {
	/**
	 * Shared instance; its queue is created on first use and reused by every caller.
	 */
	public static final VolleyExecutor DEFAULT_EXECUTOR = new VolleyExecutor();

	private HttpStack mClientStack;
	int MY_SOCKET_TIMEOUT_MS = 15000;
	/**
	 * One retry, backoff 1f; the timeout of each attempt is the request's own time-out.
	 */
	private RetryPolicy mRetryPolicy = new FuzzDefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1f);

	private RequestQueue mQueue;

	public VolleyExecutor() {
	}

	public VolleyExecutor(HttpStack clientStack) {
		mClientStack = clientStack;
	}
	
	@Override
	public void execute(final Context context, final Request request) {
		// An empty tag leaves the Volley request with the request's own tag.
		execute(context, request, "");
	}
	
	public void execute(final Context context,final Request request, final String tag) {
		
		// A null queue means no context was ever given, and the request is then dropped without
		// any callback.
		RequestQueue queue = getQueue(context);
		if (queue != null) {

			String url = request.getUrl();

			Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    RequestCallback callback = request.getCallback();
                    if (callback != null) {
                        // The callback receives the preprocessor, and cleanup runs only after it
                        // returns.
                        callback.done(context, request.getPreproccesor(response), null, null);
                    }

                    request.cleanup();
                }
            };
			
			Response.ErrorListener eListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
                    // A handled redirect re-executes the same request, so this attempt neither
                    // calls back nor cleans up.
                    if (!handleRedirect(error, context, request, tag)) {
                        String errStr = "";
                        // networkResponse is null for errors with no response, such as timeouts;
                        // errStr then stays empty.
                        try {
                            errStr = new String(error.networkResponse.data);
                        } catch (Throwable t) {
                        }

                        RequestCallback callback = request.getCallback();
                        if (callback != null) {
                            callback.done(context, null, error, errStr);
                        }

                        request.cleanup();
                    }
				}
			};

			int method = request.getMethodType();

			// GET sends its params in the query string; other methods send them in the body.
			if (method == com.android.volley.Request.Method.GET) {
				url = Utility.formatURL(url, request.getRequestParams());
			} 

			com.android.volley.Request vRequest = VolleyRequestHelper.generateRequest(method, url, listener,eListener, request);
			
			// Volley's DefaultRetryPolicy keeps per-request retry counts and timeouts, so the
			// shared settings, with the request's time-out, are copied into a fresh one each time;
			// a custom policy is set as is and shared.
			if(mRetryPolicy instanceof FuzzDefaultRetryPolicy ) {
				FuzzDefaultRetryPolicy fuzzRetry = ((FuzzDefaultRetryPolicy) mRetryPolicy);
				vRequest.setRetryPolicy(new DefaultRetryPolicy((int) request.getTimeOut(), fuzzRetry.getMaxNumRetries(), fuzzRetry.getBackoffMultiplier() ));
			} else {
				vRequest.setRetryPolicy(mRetryPolicy);
			}

			vRequest.setTag(request.getTag());
			if (!TextUtils.isEmpty(tag)) {
				vRequest.setTag(tag);
			}
			
			queue.add(vRequest);
		}
	}

	private boolean handleRedirect(VolleyError error, Context context, Request request, String tag) {
		boolean handle = false;

		try {
            // Only 301 and 302 are followed; a missing response throws into the catch and counts
            // as not handled.
            switch (error.networkResponse.statusCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // The response headers carry the redirect target.
                    String url = error.networkResponse.headers.get("Location");

                    // the response headers contain the redirected url

                    request.setUrl(url);
                    execute(context, request, tag);
                    handle = true;
                    break;

                default:
                    break;
            }
        } catch (Throwable t) {
        }

		return handle;
	}

	@Override
	public void cancelRequests() {
		// Cancels every request in the queue, whatever its tag. Before the first request there is
		// no queue and nothing to cancel.
		if (mQueue == null) return;
		mQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});

	}


    @Override
    public void cancelRequest(final Request request) {
        if (mQueue == null) return;
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> volleyRequest) {
                // Matches, ignoring case, the URL the request was queued under: with its params
                // formatted in for GET, as given for the other methods, which send them in the body.
                String url = request.getMethodType() == com.android.volley.Request.Method.GET ? Utility.formatURL(request.getUrl(), request.getRequestParams()) : request.getUrl();
                return url.equalsIgnoreCase(volleyRequest.getUrl());
            }
        });
    }

    public void cancelRequests(String tag) {
		cancelRequestsByObjectTag(tag);
	}

	public void cancelRequestsByObjectTag(final Object tag) {
		if (mQueue == null) return;
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				Object rTag = request.getTag();
				// Requests without a tag never match.
				return rTag != null && rTag.equals(tag);
			}

		});
	}
	
	public void setRetryPolicy(RetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
	}

	/**
	 * Later contexts are ignored once the queue exists; with a null context and no queue yet this
	 * returns null.
	 */
	public RequestQueue getQueue(Context context) {
		if(context != null) {
			if (mQueue == null) {
				if(mClientStack == null) {
					mQueue = Volley.newRequestQueue(context);
				} else {
					mQueue = Volley.newRequestQueue(context, mClientStack);
				}
			}
		}
		return mQueue;
	}
}
