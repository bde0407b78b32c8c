/*
 * Static forwarders through which a proxy activity drives a plugin activity's methods. Each one
 * resolves the method on Activity by name and exact parameter types in call, then invokes it on
 * the plugin instance. Reflective invocation dispatches virtually, so the plugin's override runs.
 * An exception the plugin throws reaches the proxy unwrapped if it is a runtime exception, and
 * otherwise wrapped in IllegalStateException.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a plugin activity's lifecycle and callback methods for its proxy: most of them are
 * protected in Activity, so they are looked up there and invoked on the plugin's instance (which
 * runs the plugin's override).
 */
public class ActivityImpl {
    /**
     * Looks the method up on Activity.class rather than the plugin class, because
     * getDeclaredMethod finds protected members only on the class declaring them; the lookup is
     * repeated on every call.
     */
    private static Object call(Activity activity, String name, Class<?>[] types, Object... args) {
        try {
            Method method = Activity.class.getDeclaredMethod(name, types);
            // Needed because Activity's protected methods cannot be invoked reflectively from this
            // package otherwise.
            method.setAccessible(true);
            return method.invoke(activity, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A plugin onCreate that throws NullPointerException reaches the caller as that
            // NullPointerException. A cause that is a checked exception or an Error is wrapped
            // instead, with the method name in the message.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(name + " of " + activity, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name + " of " + activity, e);
        }
    }

    /**
     * Shared type arrays for the no-argument and Bundle signatures used by most forwarders.
     */
    private static final Class<?>[] NONE = new Class<?>[0];
    private static final Class<?>[] BUNDLE = {Bundle.class};

    public static void setThemeResource(Activity activity, int resid) {
        // 0 is not a resource id, so the activity keeps its current theme.
        if (resid != 0) {
            activity.setTheme(resid);
        }
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        call(activity, "onCreate", BUNDLE, savedInstanceState);
    }

    public static void onPostCreate(Activity activity, Bundle savedInstanceState) {
        call(activity, "onPostCreate", BUNDLE, savedInstanceState);
    }

    public static void onStart(Activity activity) {
        call(activity, "onStart", NONE);
    }

    public static void onRestart(Activity activity) {
        call(activity, "onRestart", NONE);
    }

    public static void onResume(Activity activity) {
        call(activity, "onResume", NONE);
    }

    public static void onPostResume(Activity activity) {
        call(activity, "onPostResume", NONE);
    }

    public static void onPause(Activity activity) {
        call(activity, "onPause", NONE);
    }

    public static void onStop(Activity activity) {
        call(activity, "onStop", NONE);
    }

    public static void onDestroy(Activity activity) {
        call(activity, "onDestroy", NONE);
    }

    public static void onUserLeaveHint(Activity activity) {
        call(activity, "onUserLeaveHint", NONE);
    }

    public static void onStateNotSaved(Activity activity) {
        activity.onStateNotSaved();
    }

    public static void onRestoreInstanceState(Activity activity, Bundle state) {
        call(activity, "onRestoreInstanceState", BUNDLE, state);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        call(activity, "onSaveInstanceState", BUNDLE, outState);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        call(activity, "onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The types list int.class while the arguments arrive boxed as Integer; Method.invoke
        // unboxes them to match.
        call(activity, "onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public static void onTitleChanged(Activity activity, CharSequence title, int color) {
        call(activity, "onTitleChanged", new Class<?>[]{CharSequence.class, int.class}, title, color);
    }

    public static void onChildTitleChanged(Activity activity, Activity child, CharSequence title) {
        call(activity, "onChildTitleChanged", new Class<?>[]{Activity.class, CharSequence.class}, child, title);
    }

    public static void onApplyThemeResource(Activity activity, Resources.Theme theme, int resid, boolean first) {
        call(activity, "onApplyThemeResource", new Class<?>[]{Resources.Theme.class, int.class, boolean.class}, theme, resid, first);
    }

    public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
        // dispatchKeyEvent is public, so a plain virtual call reaches the plugin's override, and
        // its boolean (whether the event was consumed) goes back to the proxy.
        return activity.dispatchKeyEvent(event);
    }

    public static Dialog onCreateDialog(Activity activity, int id) {
        // Whatever the plugin's onCreateDialog builds is returned; a null result stays null
        // through the cast.
        return (Dialog) call(activity, "onCreateDialog", new Class<?>[]{int.class}, id);
    }

    public static Dialog onCreateDialog(Activity activity, int id, Bundle args) {
        return (Dialog) call(activity, "onCreateDialog", new Class<?>[]{int.class, Bundle.class}, id, args);
    }

    public static void onPrepareDialog(Activity activity, int id, Dialog dialog) {
        call(activity, "onPrepareDialog", new Class<?>[]{int.class, Dialog.class}, id, dialog);
    }
}
