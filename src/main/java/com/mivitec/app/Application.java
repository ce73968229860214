/*
 * Keeps the application context in a static field, set once in onCreate.
 */
package com.mivitec.app;

import android.content.Context;

public class Application extends android.app.Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
