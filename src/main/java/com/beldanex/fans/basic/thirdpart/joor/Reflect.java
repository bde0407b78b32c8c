/*
 * Wraps either a Class, for construction and static calls, or an instance, for instance calls,
 * together with the type to search. create and call scan the declared constructors or methods for
 * the first whose parameter count and types accept the arguments, make it accessible and invoke
 * it. The result is wrapped again so calls can be chained, and get unwraps the value. Every
 * reflective failure surfaces as an unchecked ReflectException.
 */
package com.beldanex.fans.basic.thirdpart.joor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Fluent reflection over a class or an object: create an instance with the constructor that
 * takes the given arguments, call a method by name, and read back the wrapped value.
 */
public class Reflect {
    private final Class<?> type;
    private final Object object;

    private Reflect(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static Reflect on(String name) {
        return on(name, Reflect.class.getClassLoader());
    }

    public static Reflect on(String name, ClassLoader classLoader) {
        try {
            // Passing true to forName runs the class's static initializers when it loads.
            return on(Class.forName(name, true, classLoader));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static Reflect on(Class<?> clazz) {
        // For a class, the wrapped object is the Class itself, so call can invoke only static
        // methods through it.
        return new Reflect(clazz, clazz);
    }

    public static Reflect on(Object object) {
        // A null object is typed as Object, so a later create or call searches Object's members.
        return new Reflect(object == null ? Object.class : object.getClass(), object);
    }

    public Reflect create(Object... args) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (matches(constructor.getParameterTypes(), args)) {
                try {
                    // The first matching constructor wins, in the order getDeclaredConstructors
                    // returns them, which is not fixed; the new instance is wrapped as an object.
                    return on(accessible(constructor).newInstance(args));
                } catch (Exception e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException("No constructor of " + type.getName() + " takes these arguments");
    }

    public Reflect call(String name, Object... args) {
        // Walks from the type up through its superclasses, subclass first, so inherited private
        // and protected methods are found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                    try {
                        Object result = accessible(method).invoke(object, args);
                        // A void method returns this same wrapper so chaining stays on the object;
                        // any other result, null included, is wrapped anew, e.g. call("toString")
                        // yields a Reflect over the String.
                        return method.getReturnType() == void.class ? this : on(result);
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException("No method " + name + " on " + type.getName());
    }

    public Class<?> type() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static <T extends AccessibleObject> T accessible(T member) {
        member.setAccessible(true);
        return member;
    }

    private static boolean matches(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // A null argument matches any parameter. Primitive parameters are compared through
            // their wrapper class, so an Integer argument fits an int parameter.
            if (args[i] != null && !wrap(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        // Only char is left once the other seven primitives are handled.
        return Character.class;
    }
}
