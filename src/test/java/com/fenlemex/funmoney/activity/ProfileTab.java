package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;

import com.fenlemex.funmoney.application.MyApplication;

import org.robolectric.Robolectric;

/** Test helper: Profile rows' screens started as the rows start them. */
final class ProfileTab {

    private ProfileTab() {
    }

    /** Starts the screen with the intent a Profile row builds (no extras). */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(MyApplication.getAppContext(), screen)).setup().get();
    }
}
