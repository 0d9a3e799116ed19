/*
 * Keeps one process-wide Android Context behind a lazily created singleton. Only the first context
 * passed to init is stored and later calls are ignored, so get returns null until init has run.
 */
package com.bridatro.goalus;

import android.content.Context;

public class ApplicationContext {

    private Context appContext;
    private static ApplicationContext instance;

    private ApplicationContext() {
    }

    public void init(Context appContext) {
        if (this.appContext == null) {
            this.appContext = appContext;
        }
    }

    private Context getContext() {
        return this.appContext;
    }

    public static Context get() {
        return getInstance().getContext();
    }

    public static ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

}
