/*
 * Calls a static method found by class name and method name through reflection, and returns its
 * result, or null when the lookup or the invocation throws.
 */
package com.beldanex.fans.biz.photo.avatar.common;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.lang.reflect.Method;

public class ReflectUtils {
	private static final String TAG = "ReflectUtils";

	public static Object invokeStaticMethod(String className, String name) {
		try {
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getDeclaredMethod(name);
			// Lets non-public methods be called; getDeclaredMethod finds only methods declared on
			// that class itself, not inherited ones.
			method.setAccessible(true);
			return method.invoke(null);
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().warn(TAG, e);
		}
		return null;
	}

	public static Object invokeStaticMethod(String className, String name,
			Class<?>[] argtypes, Object[] args) {
		try {
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getDeclaredMethod(name, argtypes);
			method.setAccessible(true);
			return method.invoke(null, args);
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().warn(TAG, e);
		}
		return null;
	}
}
