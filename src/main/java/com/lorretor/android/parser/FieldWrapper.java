package com.lorretor.android.parser;

import java.lang.reflect.Field;

/**
 * Wraps a Field for the parsers. No handler is ever registered, so hasHandler() is always false.
 */
public class FieldWrapper {

	private final Field mField;

	public FieldWrapper(Field field) {
		mField = field;
	}

	public void setAccessible(boolean accessible) {
		mField.setAccessible(accessible);
	}

	public Field toField() {
		return mField;
	}

	public Class<?> getType() {
		return mField.getType();
	}

	public boolean hasHandler() {
		return false;
	}

	public void set(Object target, Object value) throws IllegalAccessException {
		mField.set(target, value);
	}
}
