package com.lorretor.android.parser;

/**
 * Implemented by objects that handle some of their own fields when parsed or serialized.
 * setter.isSerializing() tells the two directions apart.
 */
public interface FieldParsible {

	/**
	 * @return true if the key was handled, false to fall back to the default handling.
	 */
	boolean parseField(String key, Setter setter, Object value);
}
