/*
 * Both accessors look up the field by class name on every call and make it accessible. Any lookup
 * or access failure is printed and swallowed.
 */
package com.vivo.upgradelibrary.utils;

import java.lang.reflect.Field;

/**
 * Reads and writes a field that a class declares, public or not, on an object of that class or a subclass.
 */
public class ReflectHelperUtils {
    private static Field getField(String className, String fieldName) throws Exception {
        // getDeclaredField sees only fields declared by that exact class, not inherited ones; for
        // a static field the owner argument is ignored.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public static Object getProperty(Object owner, String className, String fieldName) {
        try {
            return getField(className, fieldName).get(owner);
        } catch (Exception e) {
            e.printStackTrace();
            // null here also stands for a failed lookup, so it cannot be told apart from a field
            // that really holds null.
            return null;
        }
    }

    public static void setProperty(Object owner, String className, String fieldName, Object value) {
        try {
            getField(className, fieldName).set(owner, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
