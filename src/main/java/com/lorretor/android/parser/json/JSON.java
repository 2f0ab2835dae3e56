package com.lorretor.android.parser.json;

import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class provides functionality for a variety of JO conversions.
 */
public final class JSON {
	
	/**
	 * Field names that are never serialized. "this$0" is the reference an inner class holds to its
	 * outer instance.
	 */
	private static final List<String> EXCLUDED_FIELDS = Arrays.asList("this$0", "shadow$_klass_", "shadow$_monitor_");
	
	/**
	 * Turns an Object into a JSONObject representation. Allows for collections
	 * of objects and objects within objects. Does this by iterating over the
	 * fields of the object. Can handle String, Number, Boolean, List,
	 * 
	 * @param object
	 * @return JSONObject representtion of the object
	 */
	public static JSONObject toJSON(Object object) {
		// A null object throws here; toJSONString checks for null before calling this.
		Field[] fields = ReflectionUtils.getAllFields(object.getClass());
		JSONObject jsonObject = new JSONObject();
		// if the field is parsible then what we will do is iterate over the
		// field's and then pass it off to the object to determine if we should
		// or should not serialize.. Tough one.
		if (object instanceof FieldParsible) {
			FieldParsible parsible = (FieldParsible) object;
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (Modifier.isStatic(field.getModifiers()) || ReflectionUtils.fieldHasAnnotation(field, JSONIgnore.class)) {
					continue;
				}
				String fieldName = field.getName();
				// Exclude synthetic fields because they are not useful
				if (EXCLUDED_FIELDS.contains(fieldName)) {
					continue;
				}
				Object value = null;
				try {
					field.setAccessible(true);
					value = field.get(object);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				// A false return means the object did not handle the field itself, so the default
				// reflection-based serialization runs.
				if (!parsible.parseField(fieldName, new JSONSetter(field, jsonObject), value)) {
					setValue(field, object, jsonObject);
				}
			}
		} else {
			// should be safe to iterate without calling the parse field
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				// Exclude synthetic fields because they are not useful
				if (EXCLUDED_FIELDS.contains(field.getName())) {
					continue;
				} else if (Modifier.isStatic(field.getModifiers()) || ReflectionUtils.fieldHasAnnotation(field, JSONIgnore.class)) {
					continue;
				}
				setValue(field, object, jsonObject);
			}
		}

		return jsonObject;
	}

	static void setValue(Field field, Object object, JSONObject jsonObject) {
		setValue(field, object, jsonObject, null);
	}

	static void setValue(Field field, Object object, JSONObject jsonObject, Class annotationClass) {
		field.setAccessible(true);
		try {
			Object attribute = field.get(object);
			// Scalars are stored as their toString() text, so 5 and true become "5" and "true" in
			// the output.
			if (attribute instanceof String || attribute instanceof Number || attribute instanceof Boolean) {
				try {
					jsonObject.put(field.getName(), attribute.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (attribute instanceof List) {
				try {
					// A non-null annotationClass reduces each non-scalar list element to its
					// JSONRequired fields.
					jsonObject.put(field.getName(), toJSONArray((List) attribute, annotationClass));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (attribute instanceof Map) {

				Map attributeMap = (Map) attribute;
				@SuppressWarnings("rawtypes")
				Iterator iterator = attributeMap.keySet().iterator();
				JSONObject jsonMap = new JSONObject();
				while (iterator.hasNext()) {
					// Map keys are written as their toString() text; values are put without
					// conversion.
					Object key = iterator.next();
					try {
						jsonMap.put(key.toString(), attributeMap.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				try {
					jsonObject.put(field.getName(), jsonMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (attribute != null) {
				try {
					jsonObject.put(field.getName(), toJSON(attribute));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a list into JSONArray -> converts to string
	 * 
	 * @param list
	 * @return String JsonArray representation of the List
	 */
	public static String toJSONArrayString(List list) {
		// A null list gives "[]".
		return toJSONArray(list).toString();
	}

	/**
	 * Converts a Object into JSONObject -> converts to string
	 * 
	 * @param objectToConvert
	 * @return JSONObject of objectToConvert in a string representation, returns
	 *         empty String if object is null
	 */
	public static String toJSONString(Object objectToConvert) {
		if (objectToConvert == null) {
			// Null yields an empty string, not "{}" or "null".
			return "";
		} else {
			return toJSON(objectToConvert).toString();
		}
	}

	/**
	 * Object -> JSONArray
	 * 
	 * @param inputList
	 * @return JSONArray
	 */
	public static JSONArray toJSONArray(List inputList) {
		JSONArray jsonArray = new JSONArray();
		// A null list yields an empty array.
		if (inputList != null) {
			for (Object object : inputList) {
				// A null element is written as JSON null.
				if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean) {
					jsonArray.put(object);
				} else {
					jsonArray.put(toJSON(object));
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Converts a Object-> JSONArray, using only the required fields of
	 * objects when an annotation class is given.
	 * 
	 * @param inputList
	 * @return JSONArray
	 */
	public static JSONArray toJSONArray(List inputList, Class annotationClass) {
		JSONArray jsonArray = new JSONArray();
		// Unlike the single-argument overload, inputList must not be null here.
		for (Object object : inputList) {
			if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean) {
				jsonArray.put(object);
			} else {
				// annotationClass only acts as a flag. Any non-null class selects getRequired,
				// which always uses JSONRequired.
				if (annotationClass != null) {
					jsonArray.put(getRequired(object));
				} else {
					jsonArray.put(toJSON(object));
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Takes in JSONObject and parses the values in the case where the data is
	 * represented as such {valueThatShouldBeIgnored: {valueThatShouldBeParsed:
	 * {foo: bar}, valueThatShouldBeParsed1: {foo: bar}}}
	 * 
	 * @param inData
	 * @return JSONArray of all of the JSONObject values
	 */
	public static JSONArray itemize(JSONObject inData) {
		// The keys are dropped; only the values are kept.
		Iterator<String> jsonKeys = inData.keys();
		JSONArray cleansedObject = new JSONArray();
		while (jsonKeys.hasNext()) {
			String key = jsonKeys.next();
			try {
				cleansedObject.put(inData.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cleansedObject;
	}

	/**
	 * Returns a JSONArray of JSONObjects where the key pointed to the
	 * JSONObject placed in the JSONArray.
	 * 
	 * @param keyForIndex
	 * @param inData
	 * @return
	 */
	public static JSONArray itemizeWithIndices(String keyForIndex, JSONObject inData) {
		Iterator<String> jsonKeys = inData.keys();
		JSONArray cleansedObject = new JSONArray();
		while (jsonKeys.hasNext()) {
			String key = jsonKeys.next();
			try {
				Object value = inData.get(key);
				if (value instanceof JSONObject) {
					((JSONObject) value).put(keyForIndex, key);
				}
				cleansedObject.put(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return cleansedObject;
	}

	/**
	 * @param json
	 *            - the json representation
	 * @param cls
	 *            Class to use per value. All of the Objects in json must be
	 *            that type of class.
	 * 
	 *            Note: if we use the Field class to get the generic type it
	 *            will work for the parent only.
	 * @return ArrayList of Objects of class type T
	 */
	public static <T> ArrayList<T> toArrayList(String json, Class<T> cls) {
		JSONParser<T, JSONObject, Object> parser = new JSONParser<T, JSONObject, Object>();
		return (ArrayList<T>) parser.parseList(ArrayList.class, cls, json);
	}

	/**
	 * Turn a JSONArray into an ArrayList of Objects of type T.
	 * 
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> ArrayList<T> toArrayList(JSONArray json, Class<T> cls) {
		JSONParser<T, JSONObject, JSONArray> parser = new JSONParser<T, JSONObject, JSONArray>();
		return (ArrayList<T>) parser.parseList(ArrayList.class, cls, json);
	}

	/**
	 * Turn a JSON string into an object.
	 * 
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T toObject(String json, Class<T> cls) {
		JSONObject object = null;
		try {
			// On malformed JSON, object stays null. The parser then returns a default-constructed
			// instance with no fields set.
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toObject(object, cls);
	}

	/**
	 * Turn a JSONObject into an object.
	 * 
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T toObject(JSONObject json, Class<T> cls) {
		JSONParser<T, JSONObject, JSONArray> parser = new JSONParser<T, JSONObject, JSONArray>();
		return parser.parse(cls, json);
	}

	/**
	 * Make a copy of an Object and return the new instance.
	 * 
	 * @param objectToCopy
	 * @param cls
	 * @return
	 */
	public static <T> T copyObject(T objectToCopy, Class<T> cls) {
		// The copy holds only what toJSON writes and toObject reads back. Static, skipped and null
		// fields keep their defaults in the new instance.
		JSONObject jsonObject = toJSON(objectToCopy);
		return toObject(jsonObject, cls);
	}

	/**
	 * Adds all of the JSONRequired field values to the JSONObject and returns
	 * it for you.
	 * 
	 * @param inObject
	 * @return
	 */
	public static JSONObject getRequired(Object inObject) {
		// Passing JSONRequired down also reduces nested list elements to their required fields.
		List<Field> fields = ReflectionUtils.getFieldsWithAnnotation(inObject.getClass(), JSONRequired.class);
		JSONObject jsonObject = new JSONObject();
		for (Field field : fields) {
			setValue(field, inObject, jsonObject, JSONRequired.class);
		}
		return jsonObject;
	}

	/**
	 * Method takes the two JSObjects and merges them into one json object. If
	 * there are any duplicate keys the second parameter trumps the first
	 * parameter in values.
	 * 
	 * @param dominantObject
	 * @param recessiveObject
	 * @return
	 */
	public static JSONObject merge(JSONObject dominantObject, JSONObject recessiveObject) {
		JSONObject jsonObject = null;
		try {
			// Copying through the string form leaves the caller's dominantObject unmodified.
			jsonObject = new JSONObject(dominantObject.toString());
			Iterator<String> keyIterator = recessiveObject.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				try {
					// getJSONObject throws for non-object values, which are then put as they are,
					// keeping arrays, numbers and booleans of their own type.
					jsonObject.put(key, recessiveObject.getJSONObject(key));
				} catch (JSONException e) {
					jsonObject.put(key, recessiveObject.get(key));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Will get the values in oldObject which are different in the newObject.
	 * This does not check for higher depth objects. Returns all of the values
	 * of the oldObject that are different in the newObject.
	 * 
	 * @param oldObject
	 * @param newObject
	 * @return
	 */
	public static JSONObject valueDifference(JSONObject oldObject, JSONObject newObject) {
		JSONObject jsonObject = new JSONObject();
		// Only keys of newObject are visited, and keys missing from oldObject are skipped.
		// Example: old {a:1,b:2} and new {a:3,c:4} give {a:1}.
		Iterator<String> keyIterator = newObject.keys();
		while (keyIterator.hasNext()) {
			Object oldValue = null;
			Object newValue = null;
			String key = keyIterator.next();
			try {
				oldValue = oldObject.get(key);
			} catch (JSONException e) {
			}
			try {
				newValue = newObject.get(key);
			} catch (JSONException e1) {
			}

			if (oldValue != null) {
				// Values are compared with equals(), so the string "5" and the number 5 count as
				// different.
				if (!oldValue.equals(newValue)) {
					try {
						jsonObject.put(key, oldValue);
					} catch (JSONException e) {
					}
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Includes the values that are different between the two JSONObjects and
	 * adds all of the required fields of the data.
	 * 
	 * @param data
	 * @param dataMap
	 * @param dataValue
	 * @return
	 */
	public static JSONObject getValueDifferenceAndRequired(Object data, JSONObject dataMap, JSONObject dataValue) {
		JSONObject requiredProperties = getRequired(data);
		// Required fields form the base; differing old values replace them on duplicate keys.
		return merge(requiredProperties, valueDifference(dataMap, dataValue));
	}

	/**
	 * This is a "full mode" we get the fields of the data class and determine
	 * if they are the same. It will then include the values that are different
	 * in the changes section and add all of the required fields.
	 * 
	 * @param data
	 * @param dataMap
	 * @return
	 */
	public static JSONObject getValueDifferenceAndRequired(Object data, JSONObject dataMap) {
		JSONObject requiredProperties = getRequired(data);
		// toJSON stores scalars as strings. A dataMap holding {"age":5} therefore differs from "5"
		// and is reported.
		JSONObject dataValue = JSON.toJSON(data);
		JSONObject compressedValues = valueDifference(dataMap, dataValue);
		return merge(requiredProperties, compressedValues);
	}

	/**
	 * @param key
	 * @param inData
	 *            - JSONObject
	 * @return
	 */
	public static <T> T get(String key, Object inData) {
		T value = null;
		if (inData instanceof JSONObject) {
			try {
				// A missing key gives null. The unchecked cast means a wrong T fails at the
				// caller's assignment, not here.
				value = (T) ((JSONObject) inData).get(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	/**
	 * Get an int from JSONObject
	 * 
	 * @param key
	 * @param inData
	 *            - JSONOBject
	 * @return
	 */
	public static int getInt(String key, Object inData) {
		int value = 0;
		if (inData instanceof JSONObject) {
			try {
				// A missing key, a non-numeric value or a non-JSONObject input all give 0, the
				// same as a stored 0.
				value = ((JSONObject) inData).getInt(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}
}
