/*
 * Redirects Setter writes into a JSONObject, keyed by field name, so a FieldParsible object can
 * decide what toJSON serializes for each field.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.Setter;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setter that allows for the use of a JSONObject
 */
public class JSONSetter extends Setter {

	JSONObject mJSONInstance;
	
	public JSONSetter(Field field, Object pInstance) {
		super(field, pInstance);
		// The instance must be a JSONObject; anything else throws ClassCastException here.
		mJSONInstance = (JSONObject) pInstance;
	}

	@Override
	public void set(Object inData) {
		try {
			mJSONInstance.put(mField.getName(), inData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFieldInObject(String fieldName, Object value) {
		try {
			// putOpt skips the write when the key or value is null.
			mJSONInstance.putOpt(fieldName, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isSerializing() {
		return true;
	}
}
