/*
 * Sets up process-wide state when the app starts. It stores the static application reference
 * behind getAppContext, starts the loyalty reporter and opens one greenDAO session over the
 * "funmoney-db" database, which getDaoSession shares. The analytics tracker is created only on its
 * first request.
 */
package com.fenlemex.funmoney.application;

import android.app.Application;
import android.content.Context;

import com.dorvono.Loyalty.LoyaltyReporter;
import com.fenlemex.funmoney.dao.DaoMaster;
import com.fenlemex.funmoney.dao.DaoSession;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app: holds the application context and starts the loyalty reporter.
 */
public class MyApplication extends Application {

    private static MyApplication application;
    private static DaoSession daoSession;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getAppContext returns null until this line has run.
        application = this;
        LoyaltyReporter.init(this, getPackageName());
        // DevOpenHelper drops and re-creates the PUSH_BEAN table on any schema version change, so
        // stored messages do not survive such an upgrade.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "funmoney-db").getWritableDb()).newSession();
    }

    public static Context getAppContext() {
        return application;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return tracker;
    }
}
