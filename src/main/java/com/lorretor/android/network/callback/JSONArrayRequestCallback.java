package com.lorretor.android.network.callback;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONArrayRequestCallback implements RequestCallback<JSONArrayRequestCallback>, RequestResponse<JSONArray> {

	JSONArray mResponse;
	
	@Override
	public void setContext(Context context) {
		
	}

	public abstract void onSuccess(JSONArray response);
	
	public abstract void onFailure(Throwable t, String message);

	@Override
	public void done(Context context, JSONArrayRequestCallback response, Throwable t, String message) {
		// Success depends only on a non-null response object; getData may still be null when
		// parsing failed.
		boolean success = response != null;
		if (success) {
			onSuccess(response.getData());
		} else {
			onFailure(t, message);
		}
	}

	@Override
	public RequestResponse process(String response) {
		// With a path, the root is tried as an object, then as an array. Each step reads a key or
		// a numeric index, so ("0", "items") reads items of the first element. A body or path
		// that yields no array throws, so the request is delivered as a failure.
		String[] path = pathToData();
		if (path.length > 0) {
			Object toUse = null;
			try {
				toUse = new JSONObject(response);
			} catch (Throwable t) {
				try {
					toUse = new JSONArray(response);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			// A failed step throws, and a non-numeric step on an array throws
			// NumberFormatException.
			for (Integer i = 0; i < path.length; i++) {
				if (toUse instanceof JSONObject) {
					try {
						toUse = ((JSONObject) toUse).get(path[i]);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				} else if (toUse instanceof JSONArray) {
					try {
						toUse = ((JSONArray) toUse).get(Integer.parseInt(path[i]));
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
			}
			// The final node must be an array.
			if (toUse instanceof JSONArray) {
				mResponse = (JSONArray) toUse;
			} else {
				throw new RuntimeException("No JSON array at the data path");
			}
		} else {
			try {
				// Without a path, the whole body must be an array.
				mResponse = new JSONArray(response);
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}
		return this;
	}

	public String[] pathToData() {
		return new String[]{};
	}
	
	public static class BaseJSONArrayCallback extends JSONArrayRequestCallback {

		@Override
		public void onSuccess(JSONArray response) {
			
		}

		@Override
		public void onFailure(Throwable t, String message) {
			
		}
		
	}

	@Override
	public JSONArray getData() {
		return mResponse;
	}
}
