/*
 * Turns activity start and stop callbacks into app-wide foreground and background events. Started
 * activities are kept in a set: onActivityStarted reports foreground only when that set was empty,
 * and onActivityStopped reports background once it empties again; the other callbacks do nothing.
 */
package com.jalteren.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppForegroundListener implements Application.ActivityLifecycleCallbacks {

    public interface IForegroundListener {
        void onAppForegrounded();

        void onAppBackgrounded();
    }

    public IForegroundListener listener;

    /**
     * Weak keys let a started activity be garbage collected without this set keeping it alive, and
     * a second start of an activity already in the set adds nothing.
     */
    public final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public AppForegroundListener(IForegroundListener listener) {
        setListener(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        final boolean wasNotStarted = activities.isEmpty();

        if (wasNotStarted && listener != null) {
            listener.onAppForegrounded();
        }

        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When one activity opens another, the platform starts the new one before it stops the old
        // one, so the set does not empty in between and no background event fires.
        activities.remove(activity);

        if (activities.isEmpty() && listener != null) {
            listener.onAppBackgrounded();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void setListener(IForegroundListener listener) {
        this.listener = listener;
    }
}
