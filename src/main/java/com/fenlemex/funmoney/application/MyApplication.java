package com.fenlemex.funmoney.application;

import android.app.Application;
import android.content.Context;

import com.dorvono.Loyalty.LoyaltyReporter;

/**
 * The app: holds the application context and starts the loyalty reporter.
 */
public class MyApplication extends Application {

    private static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        LoyaltyReporter.init(this, getPackageName());
    }

    public static Context getAppContext() {
        return application;
    }
}
