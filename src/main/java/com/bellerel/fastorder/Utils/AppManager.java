/*
 * Keeps one process-wide stack of live Activities so screens can be found or finished from
 * anywhere; an Activity stays listed until finishActivity removes it, which also finishes it.
 */
package com.bellerel.fastorder.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理：BaseActivity 创建时入栈，销毁时出栈
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    /**
     * Holds strong references, so a listed Activity is not released until it is removed here.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 出栈并结束该 Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Skips finish() on an Activity that is already closing, so calling this during its
            // own teardown doesn't finish it twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束除 cls 以外的所有 Activity
     */
    public void finishOtherActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from activityStack, which would break
        // iteration over the stack itself.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 栈中最近的一个 cls 类的 Activity，没有则为 null
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Exact class match: a subclass of cls is not returned.
            if (activityStack.get(i).getClass().equals(cls)) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    /**
     * 退出应用：结束所有 Activity
     */
    public void AppExit() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
    }
}
