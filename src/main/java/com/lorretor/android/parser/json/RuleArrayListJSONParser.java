package com.lorretor.android.parser.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListParser that accepts {@link KeyToClassRule} to provide dynamic mapping for
 * a list of {@link JSONObject}s. Objects matching no rule are parsed into the
 * default class.
 * 
 * @param <Result>
 */
public class RuleArrayListJSONParser<Result> extends
		JSONParser<Result, JSONObject, JSONArray> {

	ArrayList<KeyToClassRule> mRules = new ArrayList<KeyToClassRule>();

	Class mDefaultClass;

	boolean firstCreate;

	public RuleArrayListJSONParser(KeyToClassRule... rules) {
		for (int i = 0; i < rules.length; i++) {
			mRules.add(rules[i]);
		}
	}
	
	/**
	 * If no rule matches and no default class is set, inDataClass is null. The
	 * NullPointerException is not caught here or in parseList.
	 */
	@Override
	public Result parse(Class inDataClass, JSONObject data) {
		Object instance = null;
		try {
			instance = inDataClass.newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		parse((Result) instance, data);
		return (Result) instance;
	}

	public void setRules(ArrayList<KeyToClassRule> rules) {
		mRules = rules;
	}

	public void setDefaultClass(Class defaultClass) {
		mDefaultClass = defaultClass;
	}

	/**
	 * If we have a list of many different ParseResults then we should attempt
	 * to keep our data parsed. We can do this by placing rules on which classes
	 * should be parsed for certain JSONObject values.
	 * 
	 * @param object
	 * @return
	 */
	Class getDataClass(JSONObject object) {
		KeyToClassRule rule = null;
		// The first matching rule wins, so order rules from most to least specific.
		for (int i = 0; i < mRules.size(); i++) {
			rule = mRules.get(i);
			if (rule.rule(object)) {
				break;
			}
			// The reset ensures that leaving the loop without a match yields null.
			rule = null;
		}
		Class ret;
		if (rule != null) {
			ret = rule.dataClass;
		} else {
			ret = mDefaultClass;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Result> parseList(JSONArray array) {
		// The override below ignores inDataClass, so null is accepted.
		return (ArrayList<Result>) parseList(ArrayList.class, null, array);
	}

	/**
	 * Parses each JSONObject into the class chosen by the rules.
	 */
	@Override
	public <P extends List<Result>> P parseList(Class listClass,
			Class inDataClass, JSONArray jsonArray) {
		P list = null;
		try {
			// listClass must be a concrete class. An interface such as List makes newInstance
			// fail, and null is returned.
			list = (P) listClass.newInstance();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// Every element must be a JSON object. A non-object element is logged and
						// skipped.
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Class dataClass = getDataClass(jsonObject);
						list.add(parse(dataClass, jsonObject));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return list;
	}
}
