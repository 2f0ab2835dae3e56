package com.lorretor.android.parser.json;

import com.lorretor.android.parser.ClassFieldMap;
import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;
import com.lorretor.android.parser.ParserLog;
import com.lorretor.android.parser.ParserUtils;
import com.lorretor.android.parser.Setter;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reflection-based parser that fills Result fields from org.json data. Most failures are logged
 * and leave fields at their defaults.
 */
public class JSONParser<Result, InputType, ListInputType> implements
		Parser<Result, InputType, ListInputType> {

	@Override
	public Result parse(Class inDataClass, InputType data) {

		Object instance = null;
		try {
			// The class needs an accessible no-arg constructor. On failure instance is null, the
			// call below does nothing and null is returned.
			instance = inDataClass.newInstance();
		} catch (Throwable e) {
			ParserLog.printStackTrace(e);
		}

		parse((Result) instance, data);

		return (Result) instance;
	}

	/**
	 * Method will iterate over the json and set the values on the given
	 * object. Accepts a String or a JSONObject.
	 * 
	 * @param objectToParse
	 * @param data
	 */
	@Override
	public void parse(Result objectToParse, InputType data) {
		JSONObject object = null;
		// A malformed string leaves object null, so the target is left untouched.
		if (data instanceof String) {
			try {
				object = new JSONObject((String) data);
			} catch (JSONException e) {
			}

		} else if (data instanceof JSONObject) {
			object = (JSONObject) data;
		}

		if (object != null && objectToParse != null) {
			processJson(objectToParse, object,
					ClassFieldMap.getFieldMap(objectToParse.getClass()));
		}
	}

	/**
	 * Parse the list, will parse if you pass in a String or JSONArray.
	 * 
	 * @param listClass
	 * @param inDataClass
	 * @param inData
	 *            - JSONArray
	 * @return
	 */
	@Override
	public <P extends List<Result>> P parseList(Class listClass,
			Class inDataClass, final ListInputType inData) {

		JSONArray jsonArray = null;
		if (inData instanceof String) {
			try {
				jsonArray = new JSONArray((String) inData);
			} catch (JSONException e) {
			}
		} else if (inData instanceof JSONArray) {
			jsonArray = (JSONArray) inData;
		}

		P list = null;
		try {
			// The List interface cannot be instantiated, so ArrayList is used for it. Other
			// interfaces fail newInstance and the method returns null.
			if (listClass.isInterface()
					&& listClass.getName().equals("java.util.List")) {
				list = (P) new ArrayList<Result>();
			} else {
				list = (P) listClass.newInstance();
			}
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// Elements of java.lang classes are added as the raw JSON value, without
						// conversion.
						if (inDataClass.getName().startsWith("java.lang")) {
							list.add((Result) jsonArray.get(i));
						} else {
							list.add(parse(inDataClass,
									(InputType) jsonArray.get(i)));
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

	/**
	 * Parses a JSONObject into the Map type of the given field.
	 * 
	 * @param field
	 * @param inData
	 * @return
	 */
	@Override
	public <Q extends Map> Q parseMap(FieldWrapper field, InputType inData) {
		Q map = null;
		if (inData instanceof JSONObject) {
			try {
				map = (Q) ParserUtils.parseHashMap(field, (JSONObject) inData);
			} catch (IllegalAccessException e) {
				ParserLog.printStackTrace(e);
			} catch (InstantiationException e) {
				ParserLog.printStackTrace(e);
			}
		}
		return map;
	}

	/**
	 * Array is given directly from the object.
	 * 
	 * @param arrayClass
	 * @param listInputType
	 *            - JSONArray
	 */
	@Override
	public <P> P[] parseArray(Class<P> arrayClass, ListInputType listInputType) {
		// The input must be a JSONArray. Unlike parseList, a String throws ClassCastException
		// here.
		JSONArray jsonArray = (JSONArray) listInputType;
		P[] array = (P[]) Array.newInstance(arrayClass, jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				if (arrayClass.getName().startsWith("java.lang")) {
					Object value = jsonArray.get(i);
					// A value of another type, such as an integer for a Double array, is built with
					// the class's String constructor from its text; a JSON null gives null.
					if (!arrayClass.isInstance(value)) {
						value = value == JSONObject.NULL ? null : arrayClass.getConstructor(String.class).newInstance(value.toString());
					}
					Array.set(array, i, value);
				} else {
					Array.set(array, i,
							parse(arrayClass, (InputType) jsonArray.get(i)));
				}
			} catch (JSONException e) {
				ParserLog.printStackTrace(e);
			} catch (ReflectiveOperationException e) {
				ParserLog.printStackTrace(e);
			}
		}
		return array;
	}

	/**
	 * Returns the first type argument of the nearest parameterized superclass, or null if there is
	 * none. For class B extends A<List<Foo>> it returns List<Foo>. Throws when clazz extends
	 * Object directly.
	 */
	public Object getClass(Class clazz) {

		Class cl = clazz;

		if (Object.class.getSimpleName().equals(
				cl.getSuperclass().getSimpleName())) {
			throw new IllegalArgumentException(
					"Default constructor does not support direct instantiation");
		}

		// climb up to the first parameterized superclass
		while (!Object.class.getSimpleName().equals(
				cl.getSuperclass().getSimpleName())
				&& !(cl.getGenericSuperclass() instanceof ParameterizedType)) {
			cl = cl.getSuperclass();
		}

		Type type = null;
		if (cl.getGenericSuperclass() instanceof ParameterizedType) {
			ParameterizedType parameterized = (ParameterizedType) cl
					.getGenericSuperclass();
			type = parameterized.getActualTypeArguments()[0];
		}

		return type;
	}

	public Result processJson(Result inDataObject, JSONObject inJSONObject,
			HashMap<String, FieldWrapper> inFieldsMap) {
		// Only keys present in the JSON are visited; fields with no key keep their current values.
		Iterator<String> it = inJSONObject.keys();
		while (it.hasNext()) {
			String key = it.next();
			Field objectField = null;
			try {
				FieldWrapper f = inFieldsMap.get(key);
				// If no field was found and the object is not FieldParsible
				// skip the field
				if (f == null && !(inDataObject instanceof FieldParsible)) {
					continue;
				}

				Object valueFromJSON = inJSONObject.get(key);
				if (f != null) {
					f.setAccessible(true);
					objectField = f.toField();
				}
				// Allow for the handling of the setting to persist the json
				// object or to use a parent handler
				// If the FieldWrapper is not Parsible and if interface != null
				// then we know that the object likely has
				// its own parsing functionality.
				if (f != null && f.hasHandler()
						&& !(inDataObject instanceof FieldParsible)) {
					f.set(inDataObject, valueFromJSON);
				} else if (inDataObject instanceof FieldParsible
						&& (((FieldParsible) inDataObject).parseField(key,
								new Setter(objectField, inDataObject),
								valueFromJSON) || f == null)) {
				}
				// fields of type JSONOBject are handled generically
				else if (valueFromJSON instanceof JSONObject) {
					// This exception is not caught below and aborts the whole parse.
					if (f.toField().getType().isPrimitive()) {
						throw new RuntimeException(
								"The field type is primitive but the value is a "
										+ valueFromJSON.getClass()
												.getSimpleName());
					}
					try {
						if (ReflectionUtils.implementsInterface(f.toField(),
								"java.util.Map")) {
							f.set(inDataObject, parseMap(f,
									(InputType) valueFromJSON));
						} else if (f.toField().getGenericType() instanceof TypeVariable) {

							Class clazz = (Class) getClass(inDataObject
									.getClass());
							f.set(inDataObject, parse(clazz,
									(InputType) valueFromJSON));
						} else {
							f.set(inDataObject, parse(f.getType(),
									(InputType) valueFromJSON));
						}
					} catch (IllegalAccessException e) {
						ParserLog.printStackTrace(e);
					}
				}
				// fields of type JSONArray is handled generically
				else if (valueFromJSON instanceof JSONArray) {
					try {
						Class clazz;
						Field field = f.toField();
						if (field.getType().isArray()) {
							// then we are dealing with an array
							clazz = f.toField().getType().getComponentType();
							f.set(inDataObject, parseArray(clazz,
									(ListInputType) valueFromJSON));
						} else if (field.getGenericType() instanceof TypeVariable) {
							// The type argument must itself be parameterized. Base<ArrayList<Foo>>
							// gives list class ArrayList and element class Foo; otherwise the cast
							// throws, which is logged.
							ParameterizedType type = (ParameterizedType) getClass(inDataObject
									.getClass());

							clazz = (Class) type.getActualTypeArguments()[0];
							Class listClazz = (Class) type.getRawType();

							f.set(inDataObject, parseList(listClazz, clazz,
									(ListInputType) valueFromJSON));
						} else if (field.getType().getSimpleName()
								.equals("String")) {
							// A String field keeps the array's JSON text.
							f.set(inDataObject, valueFromJSON.toString());
						} else {
							// The field needs a declared generic type such as List<Foo>. A raw
							// List throws ClassCastException, which is logged, and the field is
							// skipped.
							ParameterizedType type = (ParameterizedType) f
									.toField().getGenericType();

							clazz = (Class) type.getActualTypeArguments()[0];
							f.set(inDataObject, parseList(f.getType(), clazz,
									(ListInputType) valueFromJSON));
						}
					} catch (ClassCastException c) {
						ParserLog.printStackTrace(c);
					}
				} else {
					// Try to create the class from the constructor which takes
					// in a String. This is a loose form of JSON
					// deserialization; failures are only logged.
					try {
						Constructor constructor;
						// The primitive name is capitalised to find its wrapper: "double" becomes
						// "Double", and "int" becomes "Int", then "Integer". The wrapper's String
						// constructor then builds the value.
						if (f.getType().isPrimitive()) {
							String className = f.getType().getName();
							className = className.replaceFirst(
									"" + className.charAt(0),
									new String("" + className.charAt(0))
											.toUpperCase());
							if (className.equals("Int")) {
								className = "Integer";
							} else if (className.equals("Char")) {
								className = "Character";
							}
							constructor = Class.forName(
									"java.lang." + className).getConstructor(
									String.class);
						} else if (f.getType().getName().equals("java.util.Date")){
							f.set(inDataObject, DateFormat.getInstance().parse(valueFromJSON.toString()));
							continue;
						} else {
							// Other types need a public constructor taking a single String, which
							// receives the value's toString() text.
							constructor = f.getType().getConstructor(
									String.class);
						}
						// A JSON null gives null, not the text "null".
						f.set(inDataObject, valueFromJSON == JSONObject.NULL ? null : constructor
								.newInstance(valueFromJSON.toString()));
					} catch (Throwable e) {
						ParserLog.printStackTrace(e);
					}
				}

			} catch (JSONException e) {
				ParserLog.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ParserLog.printStackTrace(e);
			}
		}
		return inDataObject;
	}

}
