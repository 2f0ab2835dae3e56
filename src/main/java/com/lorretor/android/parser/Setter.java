package com.lorretor.android.parser;

import java.lang.reflect.Field;

/**
 * Sets values on the fields of an object being parsed.
 */
public class Setter {

	protected Field mField;
	protected Object mInstance;

	public Setter(Field field, Object instance) {
		mField = field;
		mInstance = instance;
	}

	public void set(Object value) {
		if (mField == null) {
			return;
		}
		try {
			mField.setAccessible(true);
			mField.set(mInstance, value);
		} catch (IllegalAccessException e) {
			ParserLog.printStackTrace(e);
		}
	}

	/**
	 * Sets the named field, looked up along the instance's class chain.
	 */
	public void setFieldInObject(String fieldName, Object value) {
		for (Class<?> c = mInstance.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(mInstance, value);
				return;
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				ParserLog.printStackTrace(e);
				return;
			}
		}
	}

	public boolean isSerializing() {
		return false;
	}
}
