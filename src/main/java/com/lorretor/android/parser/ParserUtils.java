package com.lorretor.android.parser;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ParserUtils {

	/**
	 * Builds a map of the field's declared type (HashMap for an interface or abstract type) holding
	 * every key of json with its raw JSON value.
	 */
	public static Map parseHashMap(FieldWrapper field, JSONObject json) throws IllegalAccessException, InstantiationException {
		Class<?> type = field.getType();
		Map map;
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			map = new HashMap();
		} else {
			map = (Map) type.newInstance();
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			map.put(key, json.opt(key));
		}
		return map;
	}
}
