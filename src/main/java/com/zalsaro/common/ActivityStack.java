/*
 * Tracks activities through the lifecycle callbacks, which HSApplication registers in onCreate.
 * Every created activity is kept until it is destroyed, so finishAll can close them all.
 * Activities added with push form a separate group that clear finishes together. Destruction
 * removes an activity from both lists, so neither list keeps a destroyed activity.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * push 的页面由 clear() 一起关闭；finishAll() 关闭所有打开的页面
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final List<Activity> pushed = new ArrayList<>();
    private static final List<Activity> created = new ArrayList<>();

    public static void push(Activity activity) {
        pushed.add(activity);
    }

    public static void clear() {
        for (Activity activity : pushed) {
            activity.finish();
        }
        // The group is emptied at once, so a second clear finishes nothing again.
        pushed.clear();
    }

    public static void finishAll() {
        // Iterates over a copy, because finishing can lead to onActivityDestroyed removing entries
        // from created.
        for (Activity activity : new ArrayList<>(created)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created.remove(activity);
        pushed.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
