package com.lorretor.android.parser;

import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each field name of a class (inherited fields included, static and synthetic ones left out)
 * to its FieldWrapper. Maps are cached per class and shared between threads; do not modify them.
 */
public class ClassFieldMap {

	private static final ConcurrentHashMap<Class<?>, HashMap<String, FieldWrapper>> sCache = new ConcurrentHashMap<Class<?>, HashMap<String, FieldWrapper>>();

	public static HashMap<String, FieldWrapper> getFieldMap(Class<?> clazz) {
		HashMap<String, FieldWrapper> map = sCache.get(clazz);
		if (map == null) {
			map = new HashMap<String, FieldWrapper>();
			Field[] fields = ReflectionUtils.getAllFields(clazz);
			// Walk from Object down so a subclass field wins over a superclass field of the same name.
			for (int i = fields.length - 1; i >= 0; i--) {
				Field field = fields[i];
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					map.put(field.getName(), new FieldWrapper(field));
				}
			}
			sCache.put(clazz, map);
		}
		return map;
	}
}
