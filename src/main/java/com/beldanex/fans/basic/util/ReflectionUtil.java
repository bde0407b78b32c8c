/*
 * Wraps Java reflection and the bundled jOOR Reflect helper so that most failed class,
 * constructor, field and method lookups come back as null instead of checked exceptions. Class
 * lookup by bundle first asks a framework class, reached by name through Reflect, for a per-bundle
 * class loader. When that fails, it falls back to the plain name lookup. A few private helpers
 * turn failures into unchecked exceptions instead.
 */
package com.beldanex.fans.basic.util;

import android.text.TextUtils;

import com.beldanex.fans.basic.thirdpart.joor.Reflect;
import com.beldanex.fans.basic.thirdpart.joor.ReflectException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射帮助类
 */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static Class<?> tryGetClassForName(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Any failure to resolve the name, including a missing class or no name, comes back as null
            // rather than an exception.
            return Reflect.on(className).type();
        } catch (ReflectException e) {
            return null;
        }
    }

    /**
     * Only ClassNotFoundException is absorbed; with shouldInitialize true, errors thrown by the
     * class's static initializer still propagate.
     */
    public static Class<?> tryGetClassForName(String className, boolean shouldInitialize, ClassLoader classLoader) {
        try {
            return Class.forName(className, shouldInitialize, classLoader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Tries the bundle class loader first and, if it is missing or cannot find the class, resolves
     * the name through the default Reflect lookup.
     */
    public static Class<?> tryGetClassForName(String cName, String bundleName) throws InvocationTargetException, IllegalAccessException {
        ClassLoader cl;
        try {
            cl = tryGetClassLoader(bundleName);
        } catch (ReflectException e) {
            // tryGetClassLoader throws ReflectException when the framework class or its methods
            // are absent, and that case is treated as having no bundle loader.
            cl = null;
        }
        if (cl != null) {
            try {
                return Class.forName(cName, true, cl);
            } catch (ClassNotFoundException e) {
                // 回退到默认方式加载
            }
        }

        return tryGetClassForName(cName);
    }

    public static ClassLoader tryGetClassLoader(String bundleName) {
        ClassLoader cl = (ClassLoader) Reflect.on("android.taobao.atlas.framework.Atlas")
                .call("getInstance")
                .call("getBundleClassLoader", bundleName)
                .get();
        // A null loader from the framework is replaced with this class's own loader.
        return cl == null ? ReflectionUtil.class.getClassLoader() : cl;
    }


    /**
     * getConstructor finds public constructors only; a missing one becomes an unchecked
     * IllegalArgumentException wrapping the cause.
     */
    private static Constructor<?> tryGetConstructor(Class<?> clazz, Class... parameterTypes) {
        try {
            return clazz.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object newInstance(Class<?> clz, Object... initargs) {
        try {
            // With null or no arguments nothing is created and null is returned; the no-argument
            // case is handled by newInstance(Class).
            if (initargs != null && initargs.length > 0) {
                return Reflect.on(clz).create(initargs).get();
            }
        } catch (ReflectException e) {
        }
        return null;
    }

    public static Object newInstance(Class<?> clz) {
        try {
            return Reflect.on(clz).create().get();
        } catch (ReflectException e) {
            return null;
        }
    }

    public static Object newInstance(String cName) {
        try {
            // This returns the created object, unwrapped from Reflect by get().
            return Reflect.on(cName).create().get();
        } catch (ReflectException e) {
            return null;
        }
    }

    public static Object newInstance(String cName, ClassLoader cl) {
        try {
            // As above, the result is the new instance itself.
            return Reflect.on(cName, cl).create().get();
        } catch (ReflectException e) {
            return null;
        }
    }

    /**
     * getDeclaredField sees only fields declared on clazz itself, not inherited ones.
     */
    private static Field tryGetDeclaredField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * getMethod sees public methods, inherited ones included.
     */
    public static Method tryGetMethod(Class<?> clazz, String name, Class... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Method tryGetMethod(Class<?> clazz, String name) {
        try {
            return clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Null comes back for a null method, a void method and a method that threw, so callers cannot
     * tell these apart; an IllegalArgumentException for wrong argument types is not caught and
     * still propagates.
     */
    public static Object tryInvokeMethod(Object invoker, Method method, Object... params) {
        if (method != null) {
            try {
                return method.invoke(invoker, params);
            } catch (InvocationTargetException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    private static Object tryInvokeMethod(Object invoker, String name, Object... params) {
        try {
            // An empty or null name skips the call and returns null, as does any ReflectException
            // raised by Reflect.
            if (!TextUtils.isEmpty(name)) {
                return Reflect.on(invoker).call(name, params).get();
            }
        } catch (ReflectException e) {
        }
        return null;

    }

    private static Object getFieldValue(Field field, Object invoker) {
        try {
            // invoker may be null for a static field; an access failure is rethrown as an
            // unchecked RuntimeException.
            return field.get(invoker);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
