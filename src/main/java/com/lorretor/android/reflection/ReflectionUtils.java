/*
 * Collects fields by walking a class's superclass chain, and answers annotation and interface
 * questions about fields. getAllFields lists the class's own declared fields first, then those of
 * each superclass in turn, and getFieldsWithAnnotation filters that same list. The interface check
 * recurses through implemented interfaces as well as superclasses.
 */
package com.lorretor.android.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers. Field lookups walk the class and all of its superclasses, Object included.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * Every level's fields are kept, so two levels that each declare a field with the same name
	 * both appear, subclass first.
	 */
	public static Field[] getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields.toArray(new Field[fields.size()]);
	}

	public static boolean fieldHasAnnotation(Field f, Class<? extends Annotation> a) {
		return f.isAnnotationPresent(a);
	}

	public static List<Field> getFieldsWithAnnotation(Class<?> clazz, Class<? extends Annotation> a) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : getAllFields(clazz)) {
			if (f.isAnnotationPresent(a)) {
				fields.add(f);
			}
		}
		return fields;
	}

	/**
	 * True if the field's type is the named interface or implements it.
	 */
	public static boolean implementsInterface(Field f, String interfaceName) {
		return implementsInterface(f.getType(), interfaceName);
	}

	/**
	 * Depth first: the type itself, then each of its interfaces and their superinterfaces, then
	 * the superclass. A null superclass, past Object or above an interface, ends that branch with
	 * false.
	 */
	private static boolean implementsInterface(Class<?> type, String interfaceName) {
		if (type == null) {
			return false;
		}
		if (type.getName().equals(interfaceName)) {
			return true;
		}
		for (Class<?> i : type.getInterfaces()) {
			if (implementsInterface(i, interfaceName)) {
				return true;
			}
		}
		return implementsInterface(type.getSuperclass(), interfaceName);
	}
}
