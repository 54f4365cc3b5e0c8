/*
 * Reflection helpers that turn lookup and invocation failures into a null result plus a debug log
 * line, so callers test for null instead of catching exceptions. findMethod and invokeMethod pair
 * up: a failed lookup passes null on, which invokeMethod also maps to null.
 */
package com.vivo.tel.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
  private static final TelLogger LOG = new TelLogger(ReflectUtils.class.getSimpleName());

  public static Class findClass(String className) {
    Class foundClass = null;
    try {
      foundClass = Class.forName(className);
    } catch (ClassNotFoundException e) {
      LOG.logDebug(className + "is not found!");
    }
    return foundClass;
  }

  /**
   * Tries getField first, which sees public fields including inherited ones, then getDeclaredField
   * for non-public fields declared on classObject itself; pass null as object for static fields.
   */
  public static Object getFieldValue(Class classObject, Object object, String FieldName) {
    Object obj = null;
    try {
      Field field = null;
      try {
        field = classObject.getField(FieldName);
      } catch (NoSuchFieldException e) {
        LOG.logDebug(e.toString());
      }
      if (field == null) {
        field = classObject.getDeclaredField(FieldName);
      }
      field.setAccessible(true);
      return field.get(object);
    } catch (NoSuchFieldException e) {
      LOG.logDebug(e.toString());
    } catch (IllegalAccessException e) {
      LOG.logDebug(e.toString());
    } catch (IllegalArgumentException e) {
      LOG.logDebug(e.toString());
    }
    return obj;

  }

  /**
   * A null return can mean the call failed or that the method itself returned null or void.
   */
  public static Object invokeMethod(Object obj, Method method, Object... args) {
    if (method != null) {
      try {
        method.setAccessible(true);
        return method.invoke(obj, args);
      } catch (IllegalAccessException e) {
        LOG.logDebug(e.toString());
      } catch (IllegalArgumentException e) {
        LOG.logDebug(e.toString());
      } catch (InvocationTargetException e) {
        LOG.logDebug(e.toString());
      }
    }

    return null;
  }

  /**
   * Same public-then-declared order as getFieldValue, so a non-public method inherited from a
   * superclass is not found.
   */
  public static Method findMethod(Class Class, String methodName, Class[] args) {
    if (Class != null) {
      try {
        return Class.getMethod(methodName, args);
      } catch (NoSuchMethodException e) {
        LOG.logDebug(e.toString());
        try {
          return Class.getDeclaredMethod(methodName, args);
        } catch (NoSuchMethodException e1) {
          LOG.logDebug(e1.toString());
        }
      }
    }
    return null;
  }

}
