/*
 * Keeps one lazily created shared instance holding the activity the SDK attaches its views to and
 * a logged-in flag. The activity starts null, so it must be set before anything reads it.
 */
package com.pridanix.sdk;

import android.app.Activity;

/**
 * The host's game activity, on which the SDK shows its dialogs and float view, and whether a
 * user is logged in.
 */
public class User {
    private static User instance;
    private Activity activity;
    private boolean hasLogined;

    /**
     * Synchronized so that two threads asking at the same time cannot each build their own
     * instance.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isHasLogined() {
        return hasLogined;
    }

    public void setHasLogined(boolean hasLogined) {
        this.hasLogined = hasLogined;
    }
}
