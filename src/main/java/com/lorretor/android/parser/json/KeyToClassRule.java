package com.lorretor.android.parser.json;

import org.json.JSONObject;

/**
 * Class defines conditions that must be met in order for a specific value to
 * parse a certain class.
 */
public class KeyToClassRule {

	String key = "";
	String pattern = "";
	Class dataClass;

	public KeyToClassRule(String key, String patternForValue,
			Class clazz) {
		this.key = key;
		this.pattern = patternForValue;
		this.dataClass = clazz;
	}

	/**
	 * check to see if this key to pattern to class type can be followed.
	 * 
	 * @param jsonObject
	 * @return
	 */
	public boolean rule(JSONObject jsonObject) {
		boolean obey = false;
		try {
			// This is a substring match: pattern "art" matches the value "article". A missing key
			// counts as no match.
			if (jsonObject.getString(key).contains(pattern)) {
				obey = true;
			}
		} catch (Throwable e) {
		}
		return obey;
	}
}
