/*
 * Reflection helpers for rule actions and the generated privacy maps: fields and no-argument
 * methods are looked up along the class hierarchy; a Class target means a static member.
 */
package com.ant.mobile.aspect.runtime.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Walks from the target's class up to Object and calls the first declared no-argument method
     * of that name, so private and inherited methods are found and a subclass override wins over
     * its parent's version. For a Class target the walk starts at that class and the call has no
     * receiver, so an instance method found there throws NullPointerException; exceptions thrown
     * by the method itself arrive wrapped in InvocationTargetException.
     */
    public static Object invokeMethod(Object target, String methodName) throws Exception {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName);
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }

    public static void setFieldValue(Object target, String fieldName, Object value) throws Exception {
        findField(target, fieldName).set(target instanceof Class ? null : target, value);
    }

    public static Object getFieldValue(Object target, String fieldName) throws Exception {
        return findField(target, fieldName).get(target instanceof Class ? null : target);
    }

    /**
     * Same walk for fields: when a subclass hides a parent's field, the most derived declaration
     * wins, and a null target throws NullPointerException.
     */
    private static Field findField(Object target, String fieldName) throws NoSuchFieldException {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + fieldName);
    }
}
