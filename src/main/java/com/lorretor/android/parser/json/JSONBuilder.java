package com.lorretor.android.parser.json;

import org.json.JSONObject;

/**
 * Convenience class to create JSONObjects. Can handle strict mode.
 */
public class JSONBuilder {
	private JSONObject mObject = new JSONObject();
	private boolean mStrictMode = false;

	/**
	 * Default constructor, will not throw an Exception if there is a JSONException.
	 */
	public JSONBuilder() {
		
	}
	
	/**
	 * In strict mode a failing {@link JSONObject} put() throws a RuntimeException.
	 * @param strictMode
	 */
	public JSONBuilder(boolean strictMode) {
		mStrictMode = strictMode;
	}

	/**
	 * Specify the name value. Specifies the value. 
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public JSONBuilder put(String name, Object value) {
		// A failed put, such as one with a non-finite number, leaves the object unchanged and the
		// chain continues unless strict mode is on.
		try {
			mObject.put(name, value);
		} catch (Throwable e) {
			if (mStrictMode) {
				throw new RuntimeException(e);
			}
		}
		return this;
	}

	/**
	 * Return the generated JSONObject.
	 * 
	 * @return
	 */
	public JSONObject build() {
		// This returns the live object, so later puts on this builder still change it.
		return this.mObject;
	}
}
