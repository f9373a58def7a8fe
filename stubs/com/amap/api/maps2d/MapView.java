/*
 * Stand-in for the AMap 2D SDK's MapView (a map renderer, not rebuilt): a plain FrameLayout that draws
 * no map; while resumed, its map's my-location layer takes fixes from the map's location source.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        map.activateLocation();
    }

    public void onPause() {
        map.deactivateLocation();
    }

    // Nothing is drawn and no state is kept beyond the map object.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
