/*
 * Keeps a static reference to the running Application, set in onCreate and returned by
 * getInstance.
 */
package com.app.thinkxgsm;

import android.app.Application;

public class ThinkXApp extends Application {
    private static ThinkXApp instance;

    public static synchronized ThinkXApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
