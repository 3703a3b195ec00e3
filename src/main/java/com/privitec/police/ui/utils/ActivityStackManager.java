/*
 * Process-wide singleton that keeps activities in a stack in the order they are added; each add
 * holds a strong reference to the activity.
 */
package com.privitec.police.ui.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity堆栈管理
 */
public class ActivityStackManager {
    private static final ActivityStackManager instance = new ActivityStackManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityStackManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }
}
