/*
 * Stand-in for Umeng's PushAgent (a push service, not rebuilt): the device is never registered with
 * the push service, so its registration id stays empty, as the SDK's is before registering.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
    }

    public String getRegistrationId() {
        return "";
    }

    public void onAppStart() {
    }
}
