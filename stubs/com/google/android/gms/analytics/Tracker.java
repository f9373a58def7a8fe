/*
 * Stand-in for Google Analytics' Tracker (an analytics service, not served): each hit sent, with the
 * tracker's own fields (tracking id, screen name), is kept in getHits() instead of being uploaded.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
