package com.beldanex.fans.basic;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created (the last is the top), kept by
 * ForegroundMonitor from the activity lifecycle callbacks.
 */
public class ActivityStackManager {

    private static final ActivityStackManager sInstance = new ActivityStackManager();

    private final List<Activity> stack = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    public synchronized void push(Activity activity) {
        stack.remove(activity);
        stack.add(activity);
    }

    public synchronized void remove(Activity activity) {
        stack.remove(activity);
    }

    @Nullable
    public synchronized Activity getTopActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public synchronized int getStackSize() {
        return stack.size();
    }

    /**
     * The topmost live activity of this class, or null.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <T extends Activity> T findActivity(Class<T> clazz) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            if (activity.getClass() == clazz) {
                return (T) activity;
            }
        }
        return null;
    }

    @Nullable
    public Activity getActivity(Class<? extends Activity> clazz) {
        return findActivity(clazz);
    }

    public boolean contains(Class<? extends Activity> clazz) {
        return findActivity(clazz) != null;
    }

    /**
     * Nothing but the caller is left on the stack, so leaving it would leave the app: the home page
     * has to be opened first.
     */
    public synchronized boolean shouldOpenHome() {
        return stack.size() <= 1;
    }

    /**
     * Finishes every activity created after the topmost one of this class; does nothing when the
     * class is not on the stack.
     */
    public void finishActivitiesAbove(Class<? extends Activity> clazz) {
        List<Activity> above = new ArrayList<>();
        synchronized (this) {
            Activity anchor = findActivity(clazz);
            if (anchor == null) {
                return;
            }
            above.addAll(stack.subList(stack.indexOf(anchor) + 1, stack.size()));
        }
        for (Activity activity : above) {
            activity.finish();
        }
    }

    /**
     * Finishes every live activity of this class; without animation the exit transition is
     * skipped.
     */
    public void finishActivity(Class<? extends Activity> clazz, boolean withAnimation) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() == clazz) {
                activity.finish();
                if (!withAnimation) {
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(stack);
    }
}
