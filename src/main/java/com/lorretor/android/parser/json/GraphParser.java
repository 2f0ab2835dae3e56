package com.lorretor.android.parser.json;

import com.lorretor.android.parser.ParserLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GraphParser that allows the parser to determine which Class to use based on the current values of the
 * JSON object.
 * 
 * The ClassResolver can be replaced for complex mapping.
 *
 * @param <Result>
 */
public class GraphParser<Result> extends StrictJSONParser<Result> {

	protected ClassResolver mResolver;
	
	/**
	 * Resolves a new instance based on the ClassResolver.
	 * 
	 * @param data
	 * @return
	 */
	protected Result newInstance(JSONObject data) {
		Result object = null;
		try {
			// The resolver picks the class from the JSON itself. Any failure, including a null
			// resolver or a null class, is logged and yields null.
			object = (Result) mResolver.getClassToUse(data).newInstance();
		} catch (Throwable e) {
			ParserLog.printStackTrace(e);
		}
		return object;
	}
	
	/**
	 * Set a new ClassResolver to determine the Class to use.
	 * 
	 * @param resolver
	 */
	public void setClassResolver(ClassResolver resolver) {
		mResolver = resolver;
	}
	
	/**
	 * Check to see if a subClass can be used.
	 * 
	 */
	@Override
	public Result parse(Class inDataClass, JSONObject data) {
		// A null result falls back to the class passed in, so a resolver only needs to handle the
		// cases it recognises.
		Result objectToParse = newInstance(data);
		if (objectToParse != null) {
			parse(objectToParse, data);
		} else {
			objectToParse = super.parse(inDataClass, data);
		}
		return objectToParse;
	}
	
	public interface ClassResolver {
		public Class getClassToUse(Object data);
	}

	@Override
	public <P extends List<Result>> P parseList(Class listClass,
			Class inDataClass, JSONArray inData) {
		P list = null;
		try {
			list = (P) listClass.newInstance();
			if (inData != null) {
				for (int i = 0; i < inData.length(); i++) {
					try {
						// Elements of java.lang classes are added as the raw JSON value, without
						// object parsing.
						if (inDataClass.getName().startsWith("java.lang")) {
							list.add((Result) inData.get(i));
						} else {
							list.add(parse(inDataClass, (JSONObject) inData.get(i)));
						}
					} catch (JSONException e) {
						ParserLog.printStackTrace(e);
					}
				}
			}
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return list;
	}
}
