/*
 * Stand-in for Google Analytics' Tracker (an analytics service, not served): the screen name and the
 * hits sent are dropped instead of being uploaded.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
